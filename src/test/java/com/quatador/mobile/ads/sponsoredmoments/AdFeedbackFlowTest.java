/*
 * Drives AdFeedbackManager against an AdStandIn server through the ad feedback flows: negative
 * votes, the list of reasons, a tap on the feedback icon, a like, and an ad without feedback
 * addresses. Each test builds a YahooNativeAdUnitImpl whose adView asset carries the feedback
 * config URL and beacon template, calls submitFeedback, then pumps the main looper so background
 * fetches and posted UI work finish. Results are read from the dialogs Robolectric records and
 * from the beacon paths the server received, whose al= parameter carries the feedback type and
 * codes. Flurry's ad module is set up before each test and destroyed after it.
 */
package com.quatador.mobile.ads.sponsoredmoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.impl.ads.internal.YahooNativeAdUnitImpl;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedback;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackConfig;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackManager;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackMenuItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.yahoo.mobile.client.share.android.ads.AdFetchAndViewTest;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import server.AdStandIn;

/** Ad feedback: a negative vote hides the ad, then the reasons the feedback service lists can be given. */
@RunWith(RobolectricTestRunner.class)
public class AdFeedbackFlowTest {
    /**
     * Every test assigns this first with its own server answers, and tearDown stops it.
     */
    private AdStandIn server;

    @Before
    public void setUp() {
        // Initialises only when no instance exists, so a module already present in the process is
        // reused rather than initialised twice; tearDown destroys it after each test.
        if (FlurryAdModuleInternal.getInstance() == null) {
            FlurryAdModuleInternal.init(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void tearDown() {
        FlurryAdModuleInternal.destroy();
        server.stop();
    }

    /**
     * Builds a native ad unit for moments1 whose single asset, named adView of type json, holds
     * the feedback settings as JSON nested inside strings: the tag object is serialised into the
     * asset value, which is itself serialised. configUrl is where the manager fetches the feedback
     * config; an empty string gives an ad with no config address, as in the last test.
     */
    private YahooNativeAdUnitImpl adWithFeedback(String configUrl) throws Exception {
        JSONObject tag = new JSONObject().put("afb_cfg_url", configUrl)
                .put("ad_feedback_beacon", server.base() + "/ads/beacon/fb?x=1&al=$(AD_FEEDBACK)");
        JSONObject asset = new JSONObject().put("name", "adView").put("type", "json")
                .put("value", new JSONObject().put("tag", tag.toString()).toString());
        return new YahooNativeAdUnitImpl("moments1", new JSONObject().put("id", "f1").put("creativeId", "cf1")
                .put("interactionType", "CPC").put("assets", new JSONArray().put(asset)));
    }

    /**
     * Runs 50 rounds of a 10 ms real sleep followed by draining the paused main looper, about half
     * a second in all: the sleep lets network work on background threads finish, and the idle then
     * runs whatever they posted back to the main thread.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aNegativeVoteThenAGivenReasonSendTheirBeacons() throws Exception {
        // The second JSON is the config the feedback fetch reads: bucket b1 and two negative
        // options with ids 1 and 2.
        server = new AdStandIn("{}", "{\"feedbackConfig\":{\"bucketId\":\"b1\",\"config\":{\"negOptions\":["
                + "{\"id\":1,\"value\":\"Not relevant\"},{\"id\":2,\"value\":\"Seen too often\"}]}}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdFeedbackManager manager = new AdFeedbackManager(activity);

        // submitFeedback returns true once the negative vote is accepted; settle then lets the
        // submit beacon go out.
        assertTrue(manager.submitFeedback(adWithFeedback(server.base() + "/ads/feedback/config"),
                AdFeedback.FeedbackType.FEEDBACK_TYPE_NEGATIVE));
        settle();
        // Only the al prefix is matched, so the rest of the parenthesised list is left unchecked.
        assertTrue(server.beacons(1).get(0).contains("al=(type$fdb_submit,subo$10,"));

        // the thanks note offers to give a reason: the reasons are the feedback service's options
        ShadowDialog.getLatestDialog().findViewById(R.id.fb_button_give_feedback).performClick();
        // Lets the config fetch finish and the reasons dialog open before its list is read.
        settle();
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.listView_options_list);
        // One row per negOptions entry in the config's order, so index 1 is Seen too often.
        assertEquals(2, reasons.getAdapter().getCount());
        assertEquals("Seen too often", reasons.getAdapter().getItem(1));
        // Clicking row 1 picks Seen too often, whose config id is 2; the second beacon carries
        // that id as subo$2 and bucket b1, after the first beacon for the give-feedback tap
        // (fdb_cta).
        shadowOf(reasons).performItemClick(1);
        List<String> sent = server.beacons(2);
        assertTrue(sent.get(0).contains("al=(type$fdb_cta"));
        assertTrue(sent.get(1).contains("al=(type$fdb_submit,subo$2,"));
        assertTrue(sent.get(1).contains(",bucket$b1)"));
    }

    @Test
    public void aNegativeVoteShowsOneThanksNoteOrTheReasonsOnceListed() throws Exception {
        server = new AdStandIn("{}", "{\"feedbackConfig\":{\"bucketId\":\"b1\",\"config\":{\"negOptions\":["
                + "{\"id\":1,\"value\":\"Not relevant\"}]}}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new AdFeedbackManager(activity).submitFeedback(adWithFeedback(server.base() + "/ads/feedback/config"),
                AdFeedback.FeedbackType.FEEDBACK_TYPE_NEGATIVE));
        settle();
        // Without a config enabling negative options, the vote shows exactly one dialog: the
        // thanks note.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // with negative options on, the reasons open as soon as the feedback service has listed them
        AdFeedbackManager manager = new AdFeedbackManager(activity);
        // A second manager on the same activity, this time with negative options on, so the flow
        // moves past the thanks note to the reasons.
        manager.setAdFeedbackConfig(new AdFeedbackConfig.Builder().setEnableNegativeFeedbackOptions(true).createAdFeedbackConfig());
        assertTrue(manager.submitFeedback(adWithFeedback(server.base() + "/ads/feedback/config"),
                AdFeedback.FeedbackType.FEEDBACK_TYPE_NEGATIVE));
        // idleFor advances the main looper's clock by ADFEEDBACK_FLOW_MILLIS each round, so tasks
        // the manager posts with that delay run as well; a plain idle would leave them queued.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdFeedbackManager.ADFEEDBACK_FLOW_MILLIS));
        }
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.listView_options_list);
        assertEquals("Not relevant", reasons.getAdapter().getItem(0));
    }

    @Test
    public void reasonsThatNeverComeEndTheWaitWithTheFailureNote() throws Exception {
        // An empty negOptions list leaves no reasons to show.
        server = new AdStandIn("{}", "{\"feedbackConfig\":{\"bucketId\":\"b1\",\"config\":{\"negOptions\":[]}}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdFeedbackManager manager = new AdFeedbackManager(activity);
        manager.setAdFeedbackConfig(new AdFeedbackConfig.Builder().setEnableNegativeFeedbackOptions(true).createAdFeedbackConfig());
        assertTrue(manager.submitFeedback(adWithFeedback(server.base() + "/ads/feedback/config"),
                AdFeedback.FeedbackType.FEEDBACK_TYPE_NEGATIVE));
        // Polls up to 1500 rounds, about 15 seconds of real sleep, stopping as soon as any dialog
        // exists; each round also advances the looper clock so delayed steps fire.
        for (int i = 0; i < 1500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdFeedbackManager.ADFEEDBACK_FLOW_MILLIS));
        }
        // The null check comes first, so a run that never shows a dialog fails this assertion
        // rather than throwing.
        assertTrue(ShadowDialog.getLatestDialog() != null && AdFetchAndViewTest.texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains(activity.getString(R.string.fb_ad_generic_failure_message)));
    }

    @Test
    public void menuItemsSetWithoutAConfigAreShownInTheMenu() throws Exception {
        server = new AdStandIn("{}", "{\"feedbackConfig\":{\"bucketId\":\"b1\",\"config\":{\"negOptions\":[]}}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdFeedbackManager manager = new AdFeedbackManager(activity);
        // menuItems is set directly instead of through an AdFeedbackConfig; the test checks that
        // its entry still reaches the menu.
        manager.menuItems = Collections.singletonList(new AdFeedbackMenuItem("later", 0, "Remind me later"));

        // With FEEDBACK_INTENT_UNKNOWN the menu dialog is read straight after the call with no
        // settle, so it has to be shown synchronously.
        assertTrue(manager.submitFeedback(adWithFeedback(server.base() + "/ads/feedback/config"),
                AdFeedback.FeedbackIntent.FEEDBACK_INTENT_UNKNOWN));
        assertTrue(AdFetchAndViewTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Remind me later"));
    }

    @Test
    public void aTappedFeedbackIconOpensTheMenuAndALikeIsSent() throws Exception {
        server = new AdStandIn("{}", "{\"feedbackConfig\":{\"bucketId\":\"b1\",\"config\":{\"negOptions\":[]}}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(new AdFeedbackManager(activity).submitFeedback(adWithFeedback(server.base() + "/ads/feedback/config"),
                AdFeedback.FeedbackIntent.FEEDBACK_INTENT_TAP));
        // The tap itself sends a submit beacon, checked before the menu is touched.
        assertTrue(server.beacons(1).get(0).contains("al=(type$fdb_submit,subo$200,"));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // Liking from the menu closes it, sends a further submit beacon with its own code and
        // opens the thanks note.
        menu.findViewById(R.id.fragment_ad_like).performClick();
        settle();

        assertFalse(menu.isShowing());
        assertTrue(server.beacons(1).get(0).contains("al=(type$fdb_submit,subo$100,"));
        assertTrue(AdFetchAndViewTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.fb_ad_feedback_thanks)));
    }

    @Test
    public void anAdWithoutFeedbackAddressesShowsTheFailureNote() throws Exception {
        server = new AdStandIn("{}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With no config address submitFeedback returns false, no beacon reaches the server and
        // the failure note is shown instead.
        assertFalse(new AdFeedbackManager(activity).submitFeedback(adWithFeedback(""),
                AdFeedback.FeedbackIntent.FEEDBACK_INTENT_TAP));
        assertTrue(server.beacons(0).isEmpty());
        assertTrue(AdFetchAndViewTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.fb_ad_generic_failure_message)));
    }
}
