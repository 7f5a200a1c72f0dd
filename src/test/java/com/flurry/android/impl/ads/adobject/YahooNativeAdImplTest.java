/*
 * Tests native ad fetching and ad unit parsing against a local AdStandIn server, which answers
 * with a fixed JSON body and records beacon requests. The fetch helper starts a request and polls
 * until the listener writes a result. Each test then checks the error code or the units grouped by
 * section. The ad module is initialized before every test and destroyed after it, and the server
 * is stopped if one was started.
 */
package com.flurry.android.impl.ads.adobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.impl.ads.controller.AdUnitData;
import com.flurry.android.impl.ads.enums.AdActionType;
import com.flurry.android.impl.ads.internal.YahooNativeAdUnitImpl;
import com.flurry.android.internal.AdParams;
import com.flurry.android.internal.FlurryInternal;
import com.flurry.android.internal.YahooNativeAd;
import com.flurry.android.internal.YahooNativeAdUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AdRoutes;
import server.AdStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YahooNativeAdImplTest {
    /**
     * Fetch outcome written by the listener: -1 while pending, 0 on success, otherwise the error
     * code. JUnit builds a new test instance for each test, so every test starts at -1.
     */
    private final int[] result = {-1};
    private AdStandIn server;

    @Before
    public void setUp() {
        FlurryAdModuleInternal.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        FlurryAdModuleInternal.destroy();
        // The unit-parsing test starts no server, so server can still be null here.
        if (server != null) {
            server.stop();
        }
    }

    private YahooNativeAdImpl fetch(List<String> sections) throws InterruptedException {
        YahooNativeAdImpl ad = new YahooNativeAdImpl(RuntimeEnvironment.getApplication());
        ad.setAdUnitSections(sections);
        ad.setFetchListener(new YahooNativeAd.FetchListener() {
            @Override
            public void onFetched(YahooNativeAd yahooNativeAd) {
                result[0] = 0;
            }

            @Override
            public void onError(YahooNativeAd yahooNativeAd, int errorCode) {
                result[0] = errorCode;
            }
        });
        ad.fetchAd();
        // Waits up to 200 rounds of 10 ms, about two seconds, for the listener, idling the main
        // looper each round so callbacks posted there run; on timeout the ad is returned with
        // result still -1.
        for (int i = 0; i < 200 && result[0] == -1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ad;
    }

    @Test
    public void fetchedAdsComeBySectionAndReportImpressionOnceAndClicks() throws Exception {
        // The body holds two sections, and only "stream" is requested below, so "other" must not
        // appear in the result.
        server = new AdStandIn("{\"stream\":[{\"id\":\"a1\",\"creativeId\":\"c1\",\"headline\":\"Shoes\","
                + "\"interactionType\":\"CPC\",\"displayType\":1,\"layoutType\":6,"
                + "\"clickUrl\":\"https://shop.example/shoes\","
                + "\"images\":{\"appIcon\":{\"url\":\"https://img.example/i.png\",\"width\":82,\"height\":82}},"
                + "\"callToAction\":{\"type\":\"url\",\"text\":\"Shop\"},"
                + "\"assets\":[{\"name\":\"adView\",\"type\":\"json\",\"value\":\"{}\"}],"
                + "\"callbacks\":{\"clicked\":[{\"action\":\"AC_PROCESS_REDIRECT\",\"params\":{\"url\":\"https://r.example\"}}]},"
                + "\"beacons\":{\"impression\":\"$BASE/ads/beacon/i\",\"click\":\"$BASE/ads/beacon/c\"}},"
                // filtered out: an install ad that names no app, and an ad with no interaction type
                + "{\"id\":\"a2\",\"interactionType\":\"CPI\"},{\"id\":\"a3\"},"
                + "{\"id\":\"a4\",\"interactionType\":\"CPI\",\"packageName\":\"com.game\"}],"
                + "\"other\":[{\"id\":\"x\"}]}");

        // "missing" is requested but absent from the body, so it gets no map key; "stream" keeps
        // a1 and a4 in body order, since a2 and a3 are filtered out.
        YahooNativeAdImpl ad = fetch(Arrays.asList("stream", "missing"));

        assertEquals(0, result[0]);
        assertEquals(Collections.singleton("stream"), ad.getAdUnitsMap().keySet());
        assertEquals(2, ad.getAdUnitsMap().get("stream").size());
        assertEquals("a4", ad.getAdUnitsMap().get("stream").get(1).getId());
        YahooNativeAdUnit unit = ad.getAdUnitsMap().get("stream").get(0);
        assertEquals("stream", unit.getAdUnitSection());
        assertEquals("Shoes", unit.getHeadline());
        assertEquals(1, unit.getInteractionTypeVal());
        assertEquals(82, unit.getAppIcon().getWidth());
        assertEquals("Shop", unit.getCallToActionSection().getCallToActionText());
        assertEquals("adView", unit.getAsset("adView").getName());
        // The current frame's clicked callback keeps the AC_PROCESS_REDIRECT command parsed from
        // the body.
        AdUnitData.Command command = unit.getAdUnitData().getCurrentAdFrame().callbacks.get("clicked").commands.get(0);
        assertEquals(AdActionType.AC_PROCESS_REDIRECT, command.adAction.actionType);

        // Two identical impressions and one click yield exactly two beacons: the impression is
        // sent once with pos=3 from buildStreamImpression(3), and the click carries present=false
        // from buildDoNotPresentParams.
        unit.notifyShown(AdParams.buildStreamImpression(3), null);
        unit.notifyShown(AdParams.buildStreamImpression(3), null);
        unit.notifyClicked(AdParams.buildDoNotPresentParams());
        assertEquals(Arrays.asList("/ads/beacon/i?pos=3", "/ads/beacon/c?present=false"), server.beacons(2));
        Application app = RuntimeEnvironment.getApplication();
        // With do-not-present params the click opens nothing, so no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRequestWithoutSectionsGetsTheServersError() throws Exception {
        server = new AdStandIn("{}");
        // With no sections the server answers with ERROR_NO_SECTIONS, which reaches onError, and
        // no units are stored.
        YahooNativeAdImpl ad = fetch(Collections.<String>emptyList());
        assertEquals(AdRoutes.ERROR_NO_SECTIONS, result[0]);
        assertTrue(ad.getAdUnitsMap().isEmpty());
    }

    @Test
    public void anAdWithAnUnknownCallbackActionIsStillBuilt() throws Exception {
        // Built straight from JSON without a fetch: the unknown AC_NEW_KIND action is dropped and
        // the known command after it is kept, leaving one command.
        YahooNativeAdUnit unit = new YahooNativeAdUnitImpl("stream", new JSONObject("{\"id\":\"a1\",\"interactionType\":\"CPC\","
                + "\"callbacks\":{\"clicked\":[{\"action\":\"AC_NEW_KIND\"},{\"action\":\"AC_PROCESS_REDIRECT\"}]}}"));
        List<AdUnitData.Command> commands = unit.getAdUnitData().getCurrentAdFrame().callbacks.get("clicked").commands;
        assertEquals(1, commands.size());
        assertEquals(AdActionType.AC_PROCESS_REDIRECT, commands.get(0).adAction.actionType);
    }
}
