/*
 * Runs AbuAdsManager and VerizonAdsManager under Robolectric against an AdStandIn server, which is
 * given a JSON map from ad unit name to the ads that unit returns. setUp initialises the ad
 * modules and clears the AbuAdsManager singleton. tearDown clears the singleton again, destroys
 * the Flurry module, sets YahooAdModuleInternal.initialized to true and stops any server, so each
 * test starts from a fresh manager. Ads arrive asynchronously, so the tests poll: sleep, drain the
 * main looper, then ask again.
 */
package com.yahoo.mobile.client.android.newsabu.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.ymadlite.ad.impl.YahooAdModuleInternal;
import com.yahoo.mobile.client.android.newsabu.ads.vads.VerizonAdsManager;
import com.yahoo.mobile.client.share.android.ads.Ad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AdStandIn;

/** The app's ad glue: the article ads its manager keeps filled from the ad server; the Verizon ads behind their switch. */
@RunWith(RobolectricTestRunner.class)
public class AdsGlueTest {
    /**
     * One ad in the form the server's JSON map holds. ad(n) derives copies of it with distinct
     * ids.
     */
    private static final String AD = "{\"id\":\"a1\",\"creativeId\":\"c1\",\"headline\":\"Shoes for rain\","
            + "\"summary\":\"Light shoes\",\"sponsor\":\"Shop\",\"interactionType\":\"CPC\",\"displayType\":1,"
            + "\"layoutType\":6,\"clickUrl\":\"https://shop.example/shoes\","
            + "\"images\":{\"appIcon\":{\"url\":\"$BASE/ads/img/i.png\",\"width\":82,\"height\":82}},"
            + "\"beacons\":{\"impression\":\"$BASE/ads/beacon/i\"}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private AdStandIn server;

    @Before
    public void setUp() {
        AdStandIn.initAdModules(app);
        AbuAdsManager.setInstance(null);
    }

    @After
    public void tearDown() {
        AbuAdsManager.setInstance(null);
        FlurryAdModuleInternal.destroy();
        YahooAdModuleInternal.initialized = true;
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void articleAdsComeFromTheAdServerOneAtATime() throws Exception {
        server = new AdStandIn("{\"7NewsContentAdUnit1\":[" + AD + "]}");
        AbuAdsManager ads = AbuAdsManager.getInstance(app);
        ads.init();
        Ad ad = null;
        // Polls up to 300 times at 10 ms, about 3 seconds in all. Each pass idles the main looper
        // so that posted callbacks run, and the loop stops once an ad comes back.
        for (int i = 0; i < 300 && ad == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            ad = ads.getArticleAdsSingle();
        }
        assertNotNull(ad);
        assertEquals("Shoes for rain", ad.getHeadline());
        // the ad is taken out of its batch: the emptied batch is dropped on the next ask
        assertNull(ads.getArticleAdsSingle());
    }

    /**
     * Replaces a1 and c1, so ad(4) has id a4 and creativeId c4. Nothing else in AD contains either
     * substring.
     */
    private static String ad(int n) {
        return AD.replace("a1", "a" + n).replace("c1", "c" + n);
    }

    /**
     * Runs the same 300-try polling loop for a batch and returns null if none arrived in time.
     */
    private static BatchedAD await(java.util.function.Supplier<BatchedAD> ask) throws InterruptedException {
        BatchedAD batch = null;
        for (int i = 0; i < 300 && batch == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            batch = ask.get();
        }
        return batch;
    }

    @Test
    public void streamAdsComeInBatchesForTheUpperAndLowerHalfAndHomeAdsInOne() throws Exception {
        // each unit of a stream half is asked for 4 times (sections unit+1..4), a home unit once (unit+1)
        server = new AdStandIn("{\"7NewsCardAdUnit11\":[" + ad(2) + "],\"7NewsCardAdUnit21\":[" + ad(3) + "],"
                + "\"7NewsCardAdUnit61\":[" + ad(4) + "],\"StreamHomeTabAdUnit11\":[" + ad(5) + "],"
                + "\"StreamHomeTabAdUnit21\":[" + ad(6) + "]}");
        AbuAdsManager ads = AbuAdsManager.getInstance(app);
        ads.init();
        BatchedAD upper = await(() -> ads.getStreamAds(true));
        assertNotNull(upper);
        assertEquals(2, upper.size()); // the first ad of units 1 and 2
        BatchedAD lower = await(() -> ads.getStreamAds(false));
        assertNotNull(lower);
        // Only unit 6 of the lower half has an ad, so this batch holds one.
        assertEquals(1, lower.size());
        BatchedAD home = await(ads::getHomeAds);
        assertNotNull(home);
        // Units 1 and 2 of the home tab each give one ad, so the home batch holds two.
        assertEquals(2, home.size());
    }

    @Test
    public void verizonAdsAreNotAskedForWhileTheConfigLeavesThemOff() {
        VerizonAdsManager.init(app, "site");
        VerizonAdsManager.InlineAdLoadedListener listener = new VerizonAdsManager.InlineAdLoadedListener() {
            @Override
            public void onInlineAdLoaded(View inlineAdView) {
            }

            @Override
            public void onInlineAdError() {
            }
        };
        // init ran without enable_MMSDK being set, so both requests are expected to return null
        // instead of an ad view.
        assertNull(VerizonAdsManager.getRectangleAd(app, "p1", listener));
        assertNull(VerizonAdsManager.getBannerAd(app, "p1", listener));
    }
}
