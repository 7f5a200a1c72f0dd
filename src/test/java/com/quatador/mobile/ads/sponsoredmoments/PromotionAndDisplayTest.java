/*
 * Exercises promotion and display ad placements against an AdStandIn server: fetched promotions
 * become cards or overlay banners, display ads load their markup into an SMDisplayAdWebView, and a
 * request with SSL pinning enabled ends in an error. Tests configure PromotionConfig or
 * DisplayAdConfig with the server's base as the API URL, start the fetch, then poll with await
 * until the placement returns a view. PromotionManager.INSTANCE is a process-wide singleton, so
 * its config and suppressed offers are shared by everything that uses it.
 */
package com.quatador.mobile.ads.sponsoredmoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quatador.mobile.ads.sponsoredmoments.display.config.DisplayAdConfig;
import com.quatador.mobile.ads.sponsoredmoments.display.model.DisplayAd;
import com.quatador.mobile.ads.sponsoredmoments.display.model.response.AdResponse;
import com.quatador.mobile.ads.sponsoredmoments.display.placement.DisplayPlacement;
import com.quatador.mobile.ads.sponsoredmoments.promotions.client.PromotionsRequest;
import com.quatador.mobile.ads.sponsoredmoments.promotions.config.PlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.promotions.config.PromotionConfig;
import com.quatador.mobile.ads.sponsoredmoments.promotions.manager.PromotionManager;
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Monalixa;
import com.quatador.mobile.ads.sponsoredmoments.promotions.placement.PromotionPlacement;
import com.quatador.mobile.ads.sponsoredmoments.promotions.status.PromotionServiceError;
import com.quatador.mobile.ads.sponsoredmoments.promotions.webview.PromotionsWebView;
import com.quatador.mobile.ads.sponsoredmoments.ui.component.SMDisplayAdWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import server.AdStandIn;

/** Promotions and display ads, fetched from the stand-in ad services. */
@RunWith(RobolectricTestRunner.class)
public class PromotionAndDisplayTest {
    /**
     * Left null by the test that builds its display ad locally, hence the null check in tearDown.
     */
    private AdStandIn server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls the supplier up to 300 times, sleeping 10 ms and draining the main looper between
     * polls, roughly three seconds of real time; returns the first non-null value or, on timeout,
     * whatever the last call gives, which may be null and then fails the caller's assertion.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300 && value.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }

    @Test
    public void aFetchedPromotionShowsAsACardThatOpensItsLandingPage() throws Exception {
        // A single native-apps-card promotion under placement home; its impression URL uses $BASE,
        // and the asserted beacon path /ads/beacon/promo shows it reaches this server.
        server = new AdStandIn("{}", "{\"promotions\":{\"home\":[{\"renderType\":\"native-apps-card\",\"experienceId\":\"e1\","
                + "\"images\":[{\"url\":\"$BASE/ads/img/logo.png\",\"width\":\"80\",\"height\":\"20\",\"name\":\"small_logo\"}],"
                + "\"headline\":\"Go Plus\",\"summary\":\"No ads\",\"cta\":{\"text\":\"Try it\"},"
                + "\"landingPageUrl\":\"https://plus.example/\",\"clickUrl\":\"https://plus.example/\","
                + "\"impressionUrl\":\"$BASE/ads/beacon/promo\"}]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Pinning is off so the request can reach the local server, and launchLandingPage is on so
        // a click starts an activity the test can observe.
        PromotionConfig config = new PromotionConfig.Builder().applicationContext(activity.getApplicationContext())
                .applicationId("news").bundleId(activity.getPackageName()).placement(new String[]{"home"})
                .appVersion("1.0").apiUrl(server.base() + "/ads/").enableSSLPinning(false)
                .initSSLPinningProvider(false).launchLandingPage(true).enableOfferSuppression(true).build();

        // The manager singleton is given the config before the placement is initialised with it.
        PromotionManager.INSTANCE.initWithConfig(config);
        PromotionPlacement placement = new PromotionPlacement(activity);
        placement.initWithConfig(config);
        FrameLayout container = new FrameLayout(activity);
        // getSubscriptionForContainer gives null until the promotion has been fetched, which is
        // what await waits on.
        View view = await(() -> placement.getSubscriptionForContainer(container));

        assertNotNull(view);
        assertEquals("Go Plus", ((TextView) view.findViewById(R.id.tv_promotion_headline)).getText().toString());
        assertEquals("Try it", ((TextView) view.findViewById(R.id.tv_promotion_cta)).getText().toString());
        // The impression beacon is already sent once the card exists.
        assertEquals("/ads/beacon/promo", server.beacons(1).get(0));
        view.performClick();
        // Reads the intent the click started; its component must be PromotionsWebView.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromotionsWebView.class.getName(), opened.getComponent().getClassName());
    }

    /** A request with pinning on goes out only over TrustKit's pinned client: with no pins set up in this process,
     *  TrustKit refuses and the request reports an error, instead of fetching over a plain client. */
    @Test
    public void aRequestWithPinningOnIsNotSentOverAPlainClient() throws Exception {
        server = new AdStandIn("{}", "{\"promotions\":{\"home\":[{\"renderType\":\"native-apps-card\",\"headline\":\"Go Plus\"}]}}");
        AtomicReference<Object> result = new AtomicReference<>();
        // The listener stores whichever callback arrives in result, so await ends on the first
        // response or error.
        new PromotionsRequest("", "news", "news.app", "ua", "home", "1.0", server.base() + "/ads/", "1.0", "smartphone",
                "android", "", new HashMap<>(), true, false, "", null, new PromotionsRequest.IPromotionsClientResponseListener() {
                    @Override
                    public void onResponse(Monalixa response) {
                        result.set(response);
                    }

                    @Override
                    public void onError(PromotionServiceError error) {
                        result.set(error);
                    }
                }).makePromotionsServiceRequest();

        // Passes only if that first outcome is an error rather than a parsed Monalixa response.
        assertTrue(await(result::get) instanceof PromotionServiceError);
    }

    @Test
    public void closingABannerHidesItAndSuppressesItsOffer() throws Exception {
        // The offer id travels URL-encoded inside actionData; closing the banner is expected to
        // decode it to offer-9.
        String actionData = URLEncoder.encode("{\"a_oi\":\"offer-9\"}", "UTF-8");
        server = new AdStandIn("{}", "{\"promotions\":{\"banner\":[{\"renderType\":\"native-apps-promo-banner\","
                + "\"images\":[{\"url\":\"$BASE/ads/img/b.png\"}],\"actionData\":\"" + actionData + "\","
                + "\"headline\":\"Banner\",\"clickUrl\":\"https://b.example/\"}]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromotionConfig config = new PromotionConfig.Builder().applicationContext(activity.getApplicationContext())
                .applicationId("news").bundleId(activity.getPackageName()).placement(new String[]{"banner"})
                .appVersion("1.0").apiUrl(server.base() + "/ads/").enableSSLPinning(false)
                .initSSLPinningProvider(false).enableOfferSuppression(true).build();
        PromotionPlacement placement = new PromotionPlacement(activity);
        // Unlike the card test, the placement also gets a PlacementConfig for banner, and
        // PromotionManager is not initialised with the config here.
        placement.initWithConfig(config, new PlacementConfig.Builder().context(activity).placement("banner").build());
        FrameLayout adContainer = new FrameLayout(activity);
        FrameLayout layoutContainer = new FrameLayout(activity);

        // Each poll asks again for the overlay banner and drains the looper, returning the first
        // child added to layoutContainer; the call is repeated because the banner can be placed
        // only once the promotion has arrived.
        View banner = await(() -> {
            placement.getOverlayBannerPromotion(adContainer, layoutContainer);
            shadowOf(Looper.getMainLooper()).idle();
            return layoutContainer.getChildAt(0);
        });
        banner.findViewById(R.id.feedback_close_button).performClick();

        // Closing sets the banner GONE and adds its offer id to the manager's suppressed offers.
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(PromotionManager.INSTANCE.getSuppressedOffers().contains("offer-9"));
    }

    @Test
    public void aRequestedDisplayAdShowsItsMarkup() throws Exception {
        server = new AdStandIn("{}", "{\"displayAds\":{\"top\":[{\"type\":\"html\","
                + "\"content\":[{\"content\":{\"markup\":\"<div>display</div>\"}}]}]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayAdConfig config = new DisplayAdConfig.Builder().applicationContext(activity.getApplicationContext())
                .spaceId("123").bundleId(activity.getPackageName()).placement(new String[]{"top"}).appVersion("1.0")
                .apiUrl(server.base() + "/ads/").enableCache(false).build();
        DisplayPlacement placement = new DisplayPlacement(activity);

        // requestAd starts the fetch for placement top; getDisplayAdForContainer gives null until
        // the ad is in, so await polls it.
        placement.requestAd(config);
        FrameLayout container = new FrameLayout(activity);
        View view = await(() -> placement.getDisplayAdForContainer(container));

        SMDisplayAdWebView webView = view.findViewById(R.id.display_ad_webview);
        assertEquals("<div>display</div>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aGivenDisplayAdIsTheOneShown() throws Exception {
        // No server is started here: the response is parsed locally, with a placement that has no
        // name.
        AdResponse response = new Gson().fromJson("{\"placements\":[{\"offers\":[{\"type\":\"html\","
                + "\"content\":[{\"content\":{\"markup\":\"<div>given</div>\"}}]}]}]}", AdResponse.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The DisplayAd passed in, named top, is bound directly, so no fetch takes place.
        View view = new DisplayPlacement(activity).getDisplayAdForContainer(new FrameLayout(activity), new DisplayAd("top", response));

        SMDisplayAdWebView webView = view.findViewById(R.id.display_ad_webview);
        assertEquals("<div>given</div>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }
}
