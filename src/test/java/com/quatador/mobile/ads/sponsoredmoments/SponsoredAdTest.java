/*
 * Runs the sponsored moments pipeline in Robolectric: SMAdConfigManager sets up the ad manager and
 * fetcher for the app, the fetcher fills a queue per ad unit from the AdStandIn server, and an
 * SMAdPlacement takes ads from that queue into a container view, reporting through a callback that
 * logs into events. Other tests build collection, dynamic moments, carousel and panorama ads from
 * local YahooNativeAdUnitImpl objects, bind them to a placement, then inspect the views, started
 * activities and click beacons. setUp replaces the fetcher and shared store singletons so each
 * test starts with empty queues; tearDown destroys the Flurry ad module and stops the server.
 */
package com.quatador.mobile.ads.sponsoredmoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import android.widget.ImageView;

import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.impl.ads.internal.YahooNativeAdUnitImpl;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.fetcher.SMAdFetcher;
import com.quatador.mobile.ads.sponsoredmoments.manager.SMAdManager;
import com.quatador.mobile.ads.sponsoredmoments.store.SMAdSharedStore;
import com.quatador.mobile.ads.sponsoredmoments.models.CollectionsMomentsAd;
import com.quatador.mobile.ads.sponsoredmoments.models.GraphicalLargeCardAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMPanoramaAd;
import com.quatador.mobile.ads.sponsoredmoments.panorama.SMTouchPointImageView;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMDynamicMomentsAd;
import com.quatador.mobile.ads.sponsoredmoments.models.SMVideoAd;
import com.quatador.mobile.ads.sponsoredmoments.models.asset.MultiImageAsset;
import com.quatador.mobile.ads.sponsoredmoments.ui.component.CollectionPostTapActivity;
import com.quatador.mobile.ads.sponsoredmoments.ui.SMAdPlacement;
import com.yahoo.mobile.client.android.newsabu.ads.SMAdConfigManager;
import com.yahoo.mobile.client.share.android.ads.AdFetchAndViewTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.AdStandIn;

/** The sponsored-moments set-up, fetch queue and in-feed placement, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class SponsoredAdTest {
    /**
     * The unit the set-up queues ads under, as the isNextAdAvailable and adQueues lookups show;
     * server answers key their ads under UNIT with a suffix 1 or 2.
     */
    static final String UNIT = "aunewsapp-mobile-app-production-Android-moments";
    /**
     * %s is filled once and each %<s reuses that argument, so format(IMAGE_AD, m1) gives id m1,
     * creativeId cr-m1, headline Trip m1 and image path /ads/img/m1.png. $BASE stays in served
     * ads, while locally built units replace it with server.base() before formatting.
     */
    static final String IMAGE_AD = "{\"id\":\"%s\",\"creativeId\":\"cr-%<s\",\"headline\":\"Trip %<s\",\"summary\":\"Fly away\","
            + "\"sponsor\":\"Airline\",\"interactionType\":\"CPC\",\"displayType\":1,\"layoutType\":17,"
            + "\"clickUrl\":\"https://air.example/trip\",\"landingPageUrl\":\"https://air.example/trip\","
            + "\"images\":{\"portraitImage\":{\"url\":\"$BASE/ads/img/%<s.png\",\"width\":1080,\"height\":1920}},"
            + "\"beacons\":{\"impression\":\"$BASE/ads/beacon/i\",\"click\":\"$BASE/ads/beacon/c\"}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private AdStandIn server;
    /**
     * Callback events in arrival order; tests compare the whole list, so any extra event fails
     * them.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        AdStandIn.initAdModules(app);
        // Both are static singletons, so a new fetcher and a null shared store drop queues and ads
        // left by earlier tests.
        SMAdFetcher.instance = new SMAdFetcher();
        SMAdSharedStore.instance = null;
    }

    @After
    public void tearDown() {
        FlurryAdModuleInternal.destroy();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Each callback appends one label, errors with their code appended, such as error followed by
     * the MAX_AD_FETCH_RETRY_DONE value.
     */
    private final SMAdPlacementConfig.ISMAdPlacementCallback callback = new SMAdPlacementConfig.ISMAdPlacementCallback() {
        @Override public void onAdReady() { events.add("ready"); }
        @Override public void onAdError(int errorCode) { events.add("error " + errorCode); }
        @Override public void onGoAdFree() { events.add("adfree"); }
        @Override public void onGoPremium() { events.add("premium"); }
        @Override public void onAdHide() { events.add("hide"); }
    };

    /**
     * Each round sleeps 10 ms of real time for background fetches and then drains the paused main
     * looper; settle(20) is about 200 ms.
     */
    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void setUpFetchesTheQueueAndThePlacementShowsTheAd() throws Exception {
        // Two answers, keyed UNIT1 and UNIT2, with one image ad each, m1 and m2.
        server = new AdStandIn("{\"" + UNIT + "1\":[" + String.format(IMAGE_AD, "m1") + "],"
                + "\"" + UNIT + "2\":[" + String.format(IMAGE_AD, "m2") + "]}");
        // a manager that was never set up shows no ads
        assertFalse(new SMAdManager().canAdBeShown());

        SMAdConfigManager.getInstance().setupSMAdConfig(app);
        // Polls up to 300 rounds, about three seconds, until the set-up's fetch has queued an ad
        // for UNIT.
        for (int i = 0; i < 300 && !SMAdFetcher.getInstance().isNextAdAvailable(UNIT); i++) {
            settle(1);
        }
        assertTrue(SMAdManager.getInstance().canAdBeShown());
        assertTrue(SMAdFetcher.getInstance().isNextAdAvailable(UNIT));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMAdPlacement placement = SMAdConfigManager.getInstance().getPlacementConfig(activity, callback);
        assertNotNull(placement);
        FrameLayout container = new FrameLayout(activity);
        // Getting the ad for the container fires onAdReady once, and that is the only event.
        View view = placement.getAdForContainer(container);
        assertNotNull(view);
        assertEquals(List.of("ready"), events);
        // once shown, the unit rests for the app's throttling time
        assertFalse(SMAdManager.getInstance().canAdBeShown());
        List<String> texts = AdFetchAndViewTest.texts(view);
        // Either m1 or m2 may come from the queue, so only the Trip m prefix is checked; the
        // second text is the sponsor from the template.
        assertTrue(texts.get(0).startsWith("Trip m"));
        assertEquals("Airline", texts.get(1));
        // The impression beacon is the only one so far and carries the position query
        // pos=0&AD_PS=0.
        assertEquals(List.of("/ads/beacon/i?pos=0&AD_PS=0"), server.beacons(1));

        // a tap on the ad's image is the ad's click
        AdFetchAndViewTest.find(view, ImageView.class).performClick();
        // Only the /ads/beacon/c prefix is checked, leaving any query the click adds unchecked.
        assertTrue(server.beacons(1).get(0).startsWith("/ads/beacon/c"));
    }

    @Test
    public void videoAdsGetAPlayerSurfaceAndAdsWithoutNativeLayoutAreDropped() throws Exception {
        // Inserts a videoUrl asset just before the beacons key, turning the template into video ad
        // v1.
        String video = String.format(IMAGE_AD, "v1").replace("\"beacons\":",
                "\"assets\":[{\"name\":\"videoUrl\",\"type\":\"url\",\"value\":\"$BASE/ads/video/v1.mp4\"}],\"beacons\":");
        // Changing layoutType from 17 to 6 gives ad n1, which is expected not to be queued.
        String notNative = String.format(IMAGE_AD, "n1").replace("\"layoutType\":17", "\"layoutType\":6");
        server = new AdStandIn("{\"" + UNIT + "1\":[" + video + "],\"" + UNIT + "2\":[" + notNative + "]}");
        SMAdConfigManager.getInstance().setupSMAdConfig(app);
        // two ads: the placement's start takes one, its container the next
        for (int i = 0; i < 300 && SMAdFetcher.getInstance().adQueues.get(UNIT).size() < 2; i++) {
            settle(1);
        }
        settle(20);

        // the queue refills from the same answer: only the video ad is ever taken in
        for (SMAd ad : SMAdFetcher.getInstance().adQueues.get(UNIT)) {
            assertTrue(ad instanceof SMVideoAd);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMAdPlacement placement = SMAdConfigManager.getInstance().getPlacementConfig(activity, callback);
        // The video ad's view is expected to hold a TextureView for playback.
        assertNotNull(AdFetchAndViewTest.find(placement.getAdForContainer(new FrameLayout(activity)), TextureView.class));
    }

    @Test
    public void anEmptyAnswerReachesThePlacementAsAnErrorAndNoAdIsShown() throws Exception {
        // An empty answer gives no ads for any unit.
        server = new AdStandIn("{}");
        SMAdConfigManager.getInstance().setupSMAdConfig(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMAdPlacement placement = SMAdConfigManager.getInstance().getPlacementConfig(activity, callback);

        // Waits for the first callback event; the only one expected is the error carrying
        // MAX_AD_FETCH_RETRY_DONE.
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            settle(1);
        }
        assertEquals(List.of("error " + SMAdFetcher.ErrorCodes.MAX_AD_FETCH_RETRY_DONE), events);
        // With nothing queued, getAdForContainer returns null.
        assertNull(placement.getAdForContainer(new FrameLayout(activity)));
    }

    @Test
    public void aCollectionAdsButtonOpensThePostTapGridOfItsItems() throws Exception {
        server = new AdStandIn("{}");
        // Five items, each with its index, click URLs and server image paths, paired with five
        // native units built from the template with $BASE already replaced.
        ArrayList<MultiImageAsset> assets = new ArrayList<>();
        List<YahooNativeAdUnit> units = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            assets.add(new MultiImageAsset(i, "Buy", "https://shop.example/" + i, "Item " + i,
                    "https://shop.example/" + i, "", server.base() + "/ads/img/hq" + i, server.base() + "/ads/img/" + i));
            units.add(new YahooNativeAdUnitImpl(UNIT + "1", new JSONObject(String.format(IMAGE_AD.replace("$BASE", server.base()), "c" + i))));
        }
        CollectionsMomentsAd ad = new CollectionsMomentsAd(assets, units, false, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Created and initialised directly rather than through SMAdConfigManager, so the ad is
        // bound by hand with bindAd.
        SMAdPlacement placement = new SMAdPlacement(activity);
        placement.init(new SMAdPlacementConfig.Builder().setAdUnitString(UNIT).setAdPlacementCallback(callback)
                .createAdPlacementConfig());

        View view = placement.bindAd(ad);
        // The collection CTA starts CollectionPostTapActivity; the test then rebuilds that
        // activity from the captured intent.
        view.findViewById(R.id.portrait_collection_cta_btn).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectionPostTapActivity.class.getName(), intent.getComponent().getClassName());
        CollectionPostTapActivity postTap = Robolectric.buildActivity(CollectionPostTapActivity.class, intent).setup().get();
        // The sponsor Airline comes from the units' template, and the grid holds one cell per
        // asset, five in all.
        assertEquals("Airline", ((TextView) postTap.findViewById(R.id.tv_collections_sponsor)).getText().toString());
        assertEquals(5, ((GridView) postTap.findViewById(R.id.gv_collection_posttap)).getAdapter().getCount());
    }

    @Test
    public void aDynamicMomentsAdShowsItsCardsInAPagerWithADotEach() throws Exception {
        server = new AdStandIn("{}");
        List<YahooNativeAdUnit> units = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Moves the image under the 627By627Image key for each of the three units.
            units.add(new YahooNativeAdUnitImpl(UNIT + "1", new JSONObject(String.format(IMAGE_AD.replace("$BASE", server.base())
                    .replace("\"portraitImage\"", "\"627By627Image\""), "d" + i))));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMAdPlacement placement = new SMAdPlacement(activity);
        placement.init(new SMAdPlacementConfig.Builder().setAdUnitString(UNIT).setAdPlacementCallback(callback)
                .createAdPlacementConfig());

        // A background image URL and a hex colour string go in alongside the three units.
        View view = placement.bindAd(new SMDynamicMomentsAd(units, server.base() + "/ads/img/bg.png", "00AAFF"));

        ViewPager pager = view.findViewById(R.id.dynamic_moments_dynamic_ad_view_pager);
        // One pager page and one indicator tab per unit, three of each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((TabLayout) view.findViewById(R.id.vpi)).getTabCount());
    }

    @Test
    public void aCarouselAdShowsAPagePerItemAndATapIsThatItemsClick() throws Exception {
        server = new AdStandIn("{}");
        ArrayList<MultiImageAsset> assets = new ArrayList<>();
        List<YahooNativeAdUnit> units = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            assets.add(new MultiImageAsset(i, "Buy", "https://shop.example/" + i, "Item " + i,
                    "https://shop.example/" + i, "", server.base() + "/ads/img/hq" + i, server.base() + "/ads/img/" + i));
            // Replacing beacon/c with beacon/c0, c1 or c2 gives each unit its own click path, so
            // the asserted beacon shows which item was clicked.
            units.add(new YahooNativeAdUnitImpl(UNIT + "1", new JSONObject(String.format(IMAGE_AD.replace("$BASE", server.base())
                    .replace("beacon/c", "beacon/c" + i), "k" + i))));
        }
        GraphicalLargeCardAd ad = new GraphicalLargeCardAd(assets, units);
        // Marks the ad as a carousel so bindAd builds the carousel pager.
        ad.setIsCarousel(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMAdPlacement placement = new SMAdPlacement(activity);
        placement.init(new SMAdPlacementConfig.Builder().setAdUnitString(UNIT).setAdPlacementCallback(callback)
                .createAdPlacementConfig());
        // Setting the bound view as content attaches it to the window so the pager lays out its
        // pages.
        activity.setContentView(placement.bindAd(ad));

        ViewPager pager = placement.findViewById(R.id.sponsored_moments_carousel_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the third item without smooth scrolling; settle(2) lets the pager create and
        // lay out that page.
        pager.setCurrentItem(2, false);
        settle(2);
        // ViewPager children are not in adapter order, so the page holding Item 2 is found by its
        // text before it is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (AdFetchAndViewTest.texts(pager.getChildAt(i)).contains("Item 2")) {
                pager.getChildAt(i).performClick();
            }
        }
        // Among two recorded beacons, one must be item 2's click path, /ads/beacon/c2.
        assertTrue(server.beacons(2).stream().anyMatch(b -> b.startsWith("/ads/beacon/c2")));
    }

    @Test
    public void aPanoramaAdShowsItsImageInAScrollerWhoseGyroPausesWhileTheFeedMoves() throws Exception {
        server = new AdStandIn("{}");
        YahooNativeAdUnit unit = new YahooNativeAdUnitImpl(UNIT + "1", new JSONObject(String.format(IMAGE_AD.replace("$BASE", server.base()), "p1")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMAdPlacement placement = new SMAdPlacement(activity);
        placement.init(new SMAdPlacementConfig.Builder().setAdUnitString(UNIT).setAdPlacementCallback(callback)
                .createAdPlacementConfig());
        // The panorama ad takes the unit, an empty map, a landing URL and the panorama image URL.
        activity.setContentView(placement.bindAd(new SMPanoramaAd(unit, new java.util.HashMap<>(), "https://air.example/trip",
                server.base() + "/ads/img/pano.png")));

        // The panorama view's first child is the touch-point image view holding the image.
        assertTrue(placement.panorama.getChildAt(0) instanceof SMTouchPointImageView);
        // After 500 ms of looper time with the placement still, the gyro listener is running.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertFalse(placement.panorama.getGyroListener().paused);
        // Shifting the placement by 100 pixels, as a scrolling feed would, must leave the listener
        // paused 200 ms later.
        placement.setTranslationY(100);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(placement.panorama.getGyroListener().paused);
    }
}
