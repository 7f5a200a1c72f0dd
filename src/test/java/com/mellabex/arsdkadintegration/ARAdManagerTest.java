/*
 * Runs the ad integration end to end against an AdStandIn HTTPS server under Robolectric. setUp
 * pauses the choreographer, reports a camera and OpenGL ES 3.0 support, and initialises the ad
 * module. Each test then fetches a native ad, hands it to ARAdManager with a listener that logs
 * every callback as a string in events, and waits by idling the main looper. The tests check three
 * things: an ad whose view tag holds an AR_V1 creative is wrapped as an AR ad unit, its experience
 * is prefetched, and a click opens ExperienceActivity and fires both beacons; an ad without a tag
 * is passed on unchanged; and a sponsored-moments queue fetches the AR ad so that a tap on its
 * portrait opens the experience.
 */
package com.mellabex.arsdkadintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.impl.ads.adobject.YahooNativeAdImpl;
import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.YahooNativeAd;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.mellabex.arsdk.core.DebugLog;
import com.mellabex.arsdk.ui.ExperienceActivity;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdManagerConfig;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.fetcher.SMAdFetcher;
import com.quatador.mobile.ads.sponsoredmoments.manager.SMAdManager;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.panorama.SMTouchPointImageView;
import com.quatador.mobile.ads.sponsoredmoments.ui.SMAdPlacement;
import com.yahoo.mobile.client.share.android.ads.AdFetchAndViewTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.AdStandIn;
import server.CollectorRoutes;

/** An ad with an AR creative becomes an AR ad unit whose experience is prefetched; a click opens the experience. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF) // the JDK's own TLS on both ends
public class ARAdManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list lets the listener add entries from any thread while the test thread
     * reads the list and prints it in timeout messages.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private AdStandIn server;
    /**
     * Set by onFetched; the first test clicks this unit.
     */
    private YahooNativeAdUnit fetched;

    private final RyotNativeARAdUnit.FetchListener listener = new RyotNativeARAdUnit.FetchListener() {
        @Override public void onFetched(YahooNativeAdUnit ad) {
            fetched = ad;
            // The simple class name shows whether the ad came back wrapped as the AR unit or as it
            // was.
            events.add("fetched " + ad.getClass().getSimpleName());
        }
        @Override public void onAssetsFetched(YahooNativeAdUnit ad) { events.add("assets " + ad.getId()); }
        @Override public void onError(YahooNativeAdUnit ad, RyotNativeARAdUnit.FetchListenerError error) { events.add("error " + error); }
        @Override public void onAssetsFetchError(YahooNativeAdUnit ad, Throwable error) { events.add("assets error " + error); }
    };

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ConfigurationInfo gles3 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x30000 is ES 3.0.
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles3);
        FlurryAdModuleInternal.init(app);
    }

    @After
    public void tearDown() {
        FlurryAdModuleInternal.destroy();
        server.stop();
        DebugLog.INSTANCE.setServiceLocator(null);
    }

    /**
     * Polls up to 300 times, each round idling the main looper and then sleeping 10 ms so that
     * background work can progress, for roughly 3 s plus idle time in all. what is only the
     * failure message; passing the events list prints everything that happened.
     */
    private static void await(BooleanSupplier done, Object what) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out: " + what, done.getAsBoolean());
    }

    private YahooNativeAdUnit fetchAd() throws InterruptedException {
        YahooNativeAdImpl ad = new YahooNativeAdImpl(app);
        ad.setAdUnitSections(Collections.singletonList("stream"));
        // A one-element array lets the anonymous listener flip the flag, since a captured local
        // must be effectively final.
        boolean[] fetched = {false};
        ad.setFetchListener(new YahooNativeAd.FetchListener() {
            @Override public void onFetched(YahooNativeAd yahooNativeAd) { fetched[0] = true; }
            @Override public void onError(YahooNativeAd yahooNativeAd, int errorCode) { }
        });
        ad.fetchAd();
        await(() -> fetched[0], "ad fetch");
        // Returns the first unit of the "stream" section, so the server must serve its units under
        // that key, as arAds("stream") and the JSON at 375 do.
        return ad.getAdUnitsMap().get("stream").get(0);
    }

    /** The ads: a unit (in section) whose AR creative is the experience e1, served with it behind the stand-in server's
     *  TLS listener (the ad integration fetches over HTTPS only; the test run trusts it). */
    private AdStandIn arAds(String section) throws Exception {
        // Every $TLS placeholder is replaced with this base, both in the experience file and in
        // the served ads, so each URL points back at the same server's TLS port.
        String front = "https://localhost:" + CollectorRoutes.TLS_PORT;
        // The tag holds one AR_V1 asset whose media entry points at e1.json as generic JSON. It is
        // serialised to a string and then embedded as a string again inside the adView asset's
        // value, so it is encoded twice.
        String tag = new JSONObject().put("assets", new JSONArray().put(new JSONObject().put("usageType", "AR_V1")
                .put("mediaInfo", new JSONArray().put(new JSONObject().put("url", "$TLS/ar/e1.json").put("contentType", "application/json").put("contentLabel", "secGenericJson"))))).toString();
        // The experience e1 lists one object, o1, for BACK_PLACE, with its scene at o1.glb and its
        // marquee image at m.png.
        String experience = "{\"experience\":{\"uid\":\"e1\",\"marqueeImage\":\"$TLS/ar/m.png\","
                + "\"objects\":[{\"uid\":\"o1\",\"title\":\"Chair\",\"scene\":\"$TLS/ar/o1.glb\"}],\"modes\":{\"BACK_PLACE\":[\"o1\"]}}}";
        JSONObject unit = new JSONObject().put("id", "a1").put("creativeId", "c1").put("headline", "Chair").put("summary", "Sit")
                .put("interactionType", "CPC").put("clickUrl", "https://shop.example/chair").put("displayType", 1).put("layoutType", 17)
                .put("images", new JSONObject().put("portraitImage", new JSONObject().put("url", "$TLS/ar/m.png")))
                .put("assets", new JSONArray().put(new JSONObject().put("name", "adView").put("type", "json")
                        .put("value", new JSONObject().put("tag", tag).toString())))
                .put("callbacks", new JSONObject().put("clicked", new JSONArray().put(new JSONObject()
                        .put("action", "AC_PROCESS_REDIRECT").put("params", new JSONObject().put("url", "$TLS/ads/beacon/r")))))
                .put("beacons", new JSONObject().put("click", "$BASE/ads/beacon/c"));
        // The files are served under "ar"; the bodies of o1.glb and m.png are short placeholder
        // texts, not real model or image data.
        JSONObject files = new JSONObject().put("e1.json", experience.replace("$TLS", front)).put("o1.glb", "glTF").put("m.png", "png");
        // The first argument is the ad payload keyed by section name, and the second is the file
        // tree.
        return new AdStandIn(new JSONObject().put(section, new JSONArray().put(unit)).toString().replace("$TLS", front),
                new JSONObject().put("ar", files).toString());
    }

    @Test
    public void anArAdPrefetchesItsExperienceAndAClickOpensItAndFiresTheRedirect() throws Exception {
        server = arAds("stream");

        ARAdManager.getInstance().initialize(app);
        // fetchAd blocks until the native ad has loaded, and only then is the unit handed to
        // ARAdManager.
        ARAdManager.getInstance().fetchARAd(fetchAd(), app, listener);
        // "assets a1" comes from onAssetsFetched, so the wait ends once the experience prefetch
        // has finished.
        await(() -> events.contains("assets a1"), events);
        // The fetched callback must come first and name the AR unit class, which shows the ad was
        // wrapped.
        assertEquals("fetched RyotNativeARAdUnit", events.get(0));

        // the click opens the prefetched experience instead of the landing page
        fetched.notifyClicked(AdParams.buildStreamImpression(1));
        // The started intent is read right after the click, with no idling in between.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ExperienceActivity.class.getName(), opened.getComponent().getClassName());
        // Two beacon requests are expected: the redirect from the clicked callback and the click
        // beacon, which carries present=false.
        List<String> beacons = server.beacons(2);
        assertTrue(beacons.toString(), beacons.contains("/ads/beacon/r") && beacons.contains("/ads/beacon/c?present=false"));
    }

    @Test
    public void anAdWhoseViewHasNoTagIsPassedOnAsItIs() throws Exception {
        // The adView value is an empty JSON object, so there is no tag to parse; the unit also has
        // no images and no callbacks.
        JSONObject unit = new JSONObject().put("id", "a2").put("creativeId", "c2").put("headline", "Lamp").put("summary", "Light")
                .put("interactionType", "CPC").put("clickUrl", "https://shop.example/lamp").put("displayType", 1).put("layoutType", 17)
                .put("assets", new JSONArray().put(new JSONObject().put("name", "adView").put("type", "json").put("value", "{}")));
        // Only the ad payload is given, with no file tree.
        server = new AdStandIn(new JSONObject().put("stream", new JSONArray().put(unit)).toString());

        ARAdManager.getInstance().initialize(app);
        YahooNativeAdUnit ad = fetchAd();
        ARAdManager.getInstance().fetchARAd(ad, app, listener);
        // Waits for any event; the first must be "fetched" with the ad's own class, neither an
        // error nor an AR wrapper.
        await(() -> !events.isEmpty(), events);
        assertEquals("fetched " + ad.getClass().getSimpleName(), events.get(0));
    }

    @Test
    public void aSponsoredMomentsArAdIsFetchedWithItsExperienceAndATapOnItsPortraitOpensIt() throws Exception {
        String unitName = "ar-moments";
        // The ads are served under the unit name with "1" appended, while the queue below is
        // configured with the plain unit name.
        server = arAds(unitName + "1");
        AdStandIn.initAdModules(app);
        // Puts a new fetcher into the static slot, so no queue state from another test carries
        // over.
        SMAdFetcher.instance = new SMAdFetcher();
        // Asks for one ad for the AR unit.
        JSONObject queue = new JSONObject().put("sponsored_moments_ad_queue_configuration",
                new JSONArray().put(new JSONObject().put("adUnitName", unitName).put("adRequestCount", 1)));
        SMAdManager.getInstance().setupWithConfig(app, new SMAdManagerConfig.Builder(unitName).enableARAd(true)
                .setAdUnitQueueConfiguration(queue).createSMAdManagerConfig());
        // Waits both for a queued ad and for the AR ready status of a1, which is the unit id in
        // the served ad.
        await(() -> SMAdFetcher.getInstance().isNextAdAvailable(unitName) && SMAdFetcher.getInstance().getARAdReadyStatus("a1"), "AR ad");

        // peek reads the queued ad without taking it out of the queue.
        SMAd queued = SMAdFetcher.getInstance().adQueues.get(unitName).peek();
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SMAdPlacement placement = new SMAdPlacement(activity);
        placement.init(new SMAdPlacementConfig.Builder().setAdUnitString(unitName).createAdPlacementConfig());
        View ad = placement.bindAd(queued);
        // The portrait is the touch-point image view inside the bound ad view; clicking it is the
        // tap under test.
        AdFetchAndViewTest.find(ad, SMTouchPointImageView.class).performClick();
        // the experience opens, through its loading screen while the prefetch still runs
        String opened = shadowOf(app).getNextStartedActivity().getComponent().getClassName();
        // Either activity passes, because which one opens depends on whether the prefetch has
        // finished at the time of the tap.
        assertTrue(opened, opened.equals(ExperienceActivity.class.getName())
                || opened.equals(com.mellabex.arsdk.ui.DependentLoadingExperienceActivity.class.getName()));
    }
}
