/*
 * Runs the ad UI manager end to end against the local AdStandIn server. Each test builds the
 * server's JSON from the CARD_AD template, fetches through fetch(), which stores the listener's
 * map or error in result, and then inspects the units or the views they create. Clicks and bound
 * views send beacon requests, which the server records and returns through beacons(). Tests share
 * module state, so setUp starts the ad modules and tearDown destroys them, restores the
 * initialized flag and stops the server.
 */
package com.yahoo.mobile.client.share.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.internal.EventBus;
import com.flurry.android.internal.FeedbackEvent;
import com.flurry.android.internal.YahooNativeAd;
import com.flurry.android.internal.YmadEvent;
import com.flurry.android.ymadlite.ad.YahooNativeAdManager;
import com.flurry.android.ymadlite.ad.impl.YahooAdModuleInternal;
import com.yahoo.mobile.client.share.android.ads.core.feedback.FeedbackActivity;
import com.yahoo.mobile.client.share.android.ads.core.feedback.FeedbackStaticData;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdCarouselContainerView;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.AdViewBase;
import com.yahoo.mobile.client.share.android.ads.core.views.ads.ExpandableAdView;
import com.yahoo.mobile.client.share.android.ads.core.views.managers.AdViewManager;
import com.yahoo.mobile.client.share.android.ads.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.AdStandIn;

/** The ad fetch, placement and in-feed view jobs, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdFetchAndViewTest {
    /**
     * Each argument to String.format fills two slots: the first %s takes the id, and the second %s
     * and the %<s both take the second argument. For example, ("a1", "1") gives id a1 and headline
     * and richHeadline "Shoes 1". The $BASE marks are not format specifiers, so they pass through
     * unchanged.
     */
    static final String CARD_AD = "{\"id\":\"%s\",\"creativeId\":\"c1\",\"headline\":\"Shoes %s\",\"richHeadline\":\"Shoes %<s\",\"summary\":\"Light shoes\","
            + "\"sponsor\":\"Shop\",\"interactionType\":\"CPC\",\"displayType\":1,\"layoutType\":6,"
            + "\"clickUrl\":\"https://shop.example/shoes\","
            + "\"images\":{\"appIcon\":{\"url\":\"$BASE/ads/img/i.png\",\"width\":82,\"height\":82},"
            + "\"1200By627Image\":{\"url\":\"$BASE/ads/img/m.png\",\"width\":1200,\"height\":627}},"
            + "\"beacons\":{\"impression\":\"$BASE/ads/beacon/i\"}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private AdStandIn server;
    /**
     * Holds the fetch listener's map on success or its message string on failure; it is null while
     * a fetch is pending.
     */
    private Object result;

    @Before
    public void setUp() {
        AdStandIn.initAdModules(app);
    }

    @After
    public void tearDown() {
        // The module is torn down after each test so that the next setUp starts fresh.
        FlurryAdModuleInternal.destroy();
        // This is set back to true because one test sets it to false, and that value would
        // otherwise carry into later tests.
        YahooAdModuleInternal.initialized = true;
        // The server is null when a test fails before assigning it.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls up to 300 times at 10 ms each, about 3 s in total, and idles the main looper on every
     * pass so that callbacks posted there can run. On timeout it returns with result still null,
     * and the caller's cast then fails.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 300 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void fetch(AdUIManager manager, AdSpace... spaces) throws InterruptedException {
        // Cleared first so that an answer left over from an earlier fetch is not taken for this
        // one.
        result = null;
        List<AdSpace> list = new ArrayList<>();
        Collections.addAll(list, spaces);
        manager.fetchAds(list, new YahooAdOptions(null), new AdUIManager.AdFetchListener() {
            @Override
            public void onAdFetched(Map<String, List<YahooAdUnit>> adUnitsMap) {
                result = adUnitsMap;
            }

            @Override
            public void onAdFetchFailure(String errorMessage) {
                result = errorMessage;
            }
        });
        await();
    }

    @Test
    public void fetchedUnitsComeBySpaceWithPoliciesAndBindIntoAFeedView() throws Exception {
        // The server's keys are the space name followed by 1 and 2, and the test expects both ads
        // back under the plain name "stream" as a list of two.
        server = new AdStandIn("{\"stream1\":[" + String.format(CARD_AD, "a1", "1") + "],"
                + "\"stream2\":[" + String.format(CARD_AD, "a2", "2") + "]}");
        AdUIManager manager = YahooAdUIManagerFactory.createUIManager("KEY", app);

        fetch(manager, new AdSpace("stream", 2));

        @SuppressWarnings("unchecked")
        List<YahooAdUnit> units = ((Map<String, List<YahooAdUnit>>) result).get("stream");
        assertEquals(2, units.size());
        YahooAdUnit unit = units.get(0);
        assertEquals("stream", unit.getAdSpaceName());
        assertEquals(YahooAdUnit.DISPLAY_TYPE_SINGLE, unit.getDisplayType());
        assertTrue(unit.getAd().getHeadline().startsWith("Shoes "));
        // The manager returns a placement policy even when given a null argument.
        assertNotNull(manager.getPlacementPolicy(null));

        View view = manager.createViewForRecyclerView(app);
        // The unit is bound at position 0, so the impression beacon must carry pos=0.
        unit.bindViewForRecyclerView(0, app, view);
        assertTrue(texts(view).contains(unit.getAd().getHeadline()));
        assertEquals(Collections.singletonList("/ads/beacon/i?pos=0"), server.beacons(1));
    }

    @Test
    public void eachDisplayAndLayoutTypeGetsItsViewAndAClickSendsTheBeacon() throws Exception {
        // Changes the layout type and inserts a click beacon as the first entry of the beacons
        // object, so a click can be observed on the server.
        String expandable = String.format(CARD_AD, "e1", "e").replace("\"layoutType\":6", "\"layoutType\":1")
                .replace("\"beacons\":{", "\"beacons\":{\"click\":\"$BASE/ads/beacon/c\",");
        String carousel = String.format(CARD_AD, "k1", "k").replace("\"displayType\":1", "\"displayType\":2");
        // Three ads arrive over two keys, but the assert below expects only two units for the
        // space.
        server = new AdStandIn("{\"feed1\":[" + expandable + "],\"feed2\":[" + carousel + "," + carousel.replace("k1", "k2") + "]}");
        AdUIManager manager = YahooAdUIManagerFactory.createUIManager("KEY", app);
        fetch(manager, new AdSpace("feed", 2));
        @SuppressWarnings("unchecked")
        List<YahooAdUnit> units = ((Map<String, List<YahooAdUnit>>) result).get("feed");
        assertEquals(2, units.size());
        for (YahooAdUnit unit : units) {
            View view = unit.createView(0, app, null);
            if (unit.getDisplayType() == YahooAdUnit.DISPLAY_TYPE_CAROUSEL) {
                assertNotNull(find(view, AdCarouselContainerView.class));
            } else {
                ExpandableAdView ad = find(view, ExpandableAdView.class);
                assertTrue(texts(ad).contains("Shoes e"));
                // The click's effect is posted to the main looper, and idling runs it before the
                // beacons are read.
                ad.findViewById(R.id.tvLearnMore).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // both units' impressions and the click
        assertTrue(server.beacons(3).contains("/ads/beacon/c?pos=0"));
    }

    @Test
    public void anInstallAdShowsItsRatingAsARowOfStarsInTheCard() throws Exception {
        // Turns the card into a CPI ad that has an app name, a package and a rating of 0.85.
        String install = String.format(CARD_AD, "i1", "i").replace("\"interactionType\":\"CPC\"",
                "\"interactionType\":\"CPI\",\"appName\":\"Shoes\",\"packageName\":\"com.example.shoes\",\"ratingPercent\":0.85");
        server = new AdStandIn("{\"stream1\":[" + install + "]}");
        fetch(YahooAdUIManagerFactory.createUIManager("KEY", app), new AdSpace("stream", 1));
        @SuppressWarnings("unchecked")
        YahooAdUnit unit = ((Map<String, List<YahooAdUnit>>) result).get("stream").get(0);
        View card = unit.createView(0, app, null);
        // The card is measured at an exact width of 1080 and a height of at most 1920, so the
        // rating bar gets a real measured size.
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        View stars = card.findViewWithTag("ads_ivRatingBar");
        assertEquals(View.VISIBLE, stars.getVisibility());
        // A height above zero but below the whole bound shows the bar is laid out as one row, not
        // as an empty or stretched view.
        assertTrue(stars.getMeasuredHeight() > 0 && stars.getMeasuredHeight() < 1920);
    }

    @Test
    public void aSpaceWhoseNameStartsAnothersGetsOnlyItsOwnAds() throws Exception {
        // "stream" is a prefix of "streamTop", so matching server keys by prefix alone would give
        // the stream space both ads.
        server = new AdStandIn("{\"stream1\":[" + String.format(CARD_AD, "a1", "1") + "],"
                + "\"streamTop1\":[" + String.format(CARD_AD, "t1", "top") + "]}");
        fetch(YahooAdUIManagerFactory.createUIManager("KEY", app), new AdSpace("stream", 1), new AdSpace("streamTop", 1));
        @SuppressWarnings("unchecked")
        Map<String, List<YahooAdUnit>> units = (Map<String, List<YahooAdUnit>>) result;
        assertEquals(1, units.get("stream").size());
        assertEquals("Shoes top", units.get("streamTop").get(0).getAd().getHeadline());
    }

    @Test
    public void aCardReusedForAnInstallAdWithAnIconShowsTheIcon() throws Exception {
        String install = String.format(CARD_AD, "i1", "i").replace("\"interactionType\":\"CPC\"",
                "\"interactionType\":\"CPI\",\"appName\":\"Shoes\",\"packageName\":\"com.example.shoes\"");
        // Every i1 and "Shoes i" becomes n1 and "Shoes n", and the regex removes the whole appIcon
        // object along with its trailing comma, leaving only the main image.
        String noIcon = install.replace("i1", "n1").replace("Shoes i", "Shoes n").replaceFirst("\"appIcon\":\\{[^}]*\\},", "");
        server = new AdStandIn("{\"stream1\":[" + noIcon + "],\"stream2\":[" + install + "]}");
        fetch(YahooAdUIManagerFactory.createUIManager("KEY", app), new AdSpace("stream", 2));
        @SuppressWarnings("unchecked")
        List<YahooAdUnit> units = new ArrayList<>(((Map<String, List<YahooAdUnit>>) result).get("stream"));
        // The order of the fetched units is not fixed, so the list is reversed when needed to put
        // the icon-less ad first.
        if (units.get(0).getAd().getHeadline().equals("Shoes i")) {
            Collections.reverse(units);
        }
        View card = units.get(0).createView(0, app, null);
        assertEquals(View.INVISIBLE, card.findViewWithTag("ads_ivAppIcon").getVisibility());

        // The first card is passed back as the view to reuse, so the same instance must be
        // returned, and its icon, hidden by the first bind, must be shown again.
        assertTrue(card == units.get(1).createView(0, app, card));
        assertEquals(View.VISIBLE, card.findViewWithTag("ads_ivAppIcon").getVisibility());
    }

    @Test
    public void theFeedbackScreenListsReasonsAndSubmitsTheChosenOne() throws Exception {
        server = new AdStandIn("{\"stream1\":[" + String.format(CARD_AD, "a1", "1") + "]}");
        AdUIManager manager = YahooAdUIManagerFactory.createUIManager("KEY", app);
        fetch(manager, new AdSpace("stream", 1));
        @SuppressWarnings("unchecked")
        YahooAdUnit unit = ((Map<String, List<YahooAdUnit>>) result).get("stream").get(0);
        View view = manager.createViewForRecyclerView(app);
        unit.bindViewForRecyclerView(0, app, view);
        List<FeedbackEvent> submitted = new ArrayList<>();
        EventBus.EventListener listener = new EventBus.EventListener() {
            @Override public void onMessage(int id, Object target, YmadEvent event) { submitted.add((FeedbackEvent) event); }
            @Override public int getPriority() { return 0; }
        };
        // The listener is registered under id 1, and the submit below is expected to post a
        // FeedbackEvent that it can see.
        EventBus.getInstance().registerListener(1, listener);

        // the ad's view manager opens the screen as the card's feedback menu does
        AdViewManager.createViewManager((YahooAdUIManager) manager, unit.getAd()).onShowFeedback(find(view, AdViewBase.class), null);
        // Robolectric only records the intent that was started, so the feedback activity is built
        // from that intent by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        RadioGroup reasons = screen.findViewById(R.id.rgFeedbackGroup);
        // One radio button is expected for each entry of the options array.
        assertEquals(app.getResources().getStringArray(R.array.ymad_feedback_options).length, reasons.getChildCount());
        TextView submit = screen.findViewById(R.id.tvFeedbackActivitySubmit);
        // Submitting with no reason chosen must post no event.
        submit.performClick();
        assertTrue(submitted.isEmpty());
        reasons.check(reasons.getChildAt(1).getId());
        submit.performClick();
        // The listener is unregistered before the asserts, so a failing assert cannot leave it on
        // the shared bus.
        EventBus.getInstance().unregisterListener(1, listener);

        assertEquals(1, submitted.size());
        assertEquals("fdb_submit", submitted.get(0).eventName);
        // The posted value is taken from the values array at the same index as the chosen button,
        // here 1.
        assertEquals(app.getResources().getStringArray(R.array.ymad_feedback_option_values)[1], submitted.get(0).value);
        assertTrue(screen.isFinishing());

        // without an ad to give feedback on, the screen closes at once
        FeedbackStaticData.getShared().adViewManager = null;
        assertTrue(Robolectric.buildActivity(FeedbackActivity.class).setup().get().isFinishing());
    }

    @Test
    public void fetchesAreRefusedUntilTheAdModuleIsStarted() throws Exception {
        server = new AdStandIn("{}");
        // Marks the module as not started, after the setUp call has already started it.
        YahooAdModuleInternal.initialized = false;

        fetch(YahooAdUIManagerFactory.createUIManager("KEY", app), new AdSpace("stream", 1));
        // The failure reaches the listener as a message that begins with an error code.
        assertTrue(((String) result).startsWith("Flurry Error code: 106015"));
        YahooNativeAd ad = new YahooNativeAdManager.YahooNativeAdBuilder(app)
                .setAdUnitSections(Collections.singletonList("stream1")).build();
        // The native ad manager also refuses the fetch, returning false.
        assertFalse(YahooNativeAdManager.getInstance().fetchAd(ad));
    }

    /**
     * Does a depth-first, pre-order search that checks the view itself before its children and
     * returns the first match. It returns null when nothing in the tree matches.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects the text of every TextView in the tree in child order; views that are neither
     * TextViews nor groups add nothing.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
