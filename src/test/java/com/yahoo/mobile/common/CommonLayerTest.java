/*
 * Checks the common layer's helpers under Robolectric by what they store, print or start. Most of
 * them keep their state in SharedStore, which setUp initializes with the application context
 * before each test. Background work is checked two ways: the shared thread pool through a latch,
 * and CallbackTask by waiting for the task and then idling the main looper so its callbacks have
 * run. Network-dependent rules are driven by setting the active network on the shadow
 * ConnectivityManager, and intents are read back from the shadow activity.
 */
package com.yahoo.mobile.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.mobile.common.callbacktask.CallbackTask;
import com.yahoo.mobile.common.callbacktask.Result;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.AppManager;
import com.yahoo.mobile.common.util.ConnectivityUtil;
import com.yahoo.mobile.common.util.SmartRatingManager;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.StreamStyleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The common layer's jobs: preferences, logging, background work, stream style, auto-play. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // HomerunApplication is not in the build yet
public class CommonLayerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Must run before any helper below reads or writes preferences.
        SharedStore.getInstance().init(context);
    }

    @Test
    public void sharedStoreKeepsValuesAndSpaceIdsComeFromIt() {
        // Before anything is saved, the list space id falls back to DEFAULT_LIST_SPACE_ID; after
        // saveSpaceIds(11, 22) the first value is the list id and the second is kept under
        // KEY_CONTENT_SPACE_ID.
        assertEquals(SpaceID.DEFAULT_LIST_SPACE_ID, SpaceID.getListSpaceId());
        SpaceID.saveSpaceIds(11L, 22L);
        assertEquals(11L, SpaceID.getListSpaceId());
        assertEquals(22L, SharedStore.getInstance().getLong(SharedStore.KEY_CONTENT_SPACE_ID, 0L));
    }

    @Test
    public void logKeepsWhatItPrintsAndDropsWhatIsBelowItsLevel() {
        // With the level at INFO, the debug line is dropped while the error line and its
        // throwable's "IllegalStateException: boom" text reach the buffer that readLogs returns;
        // sLogLevel is static, so the level stays set after this test.
        Log.sLogLevel = Log.INFO;
        Log.d("CommonLayerTest", "hidden-debug-line");
        Log.e("CommonLayerTest", "shown-error-line", new IllegalStateException("boom"));
        String logs = Log.getLogBuffer().readLogs();
        assertTrue(logs.contains("shown-error-line"));
        assertTrue(logs.contains("IllegalStateException: boom"));
        assertFalse(logs.contains("hidden-debug-line"));
    }

    @Test
    public void threadPoolRunsTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // countDown runs on a pool thread; the five-second await fails the test if the pool never
        // runs it.
        ThreadPoolExecutorSingleton.getInstance().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void callbackTaskHandsResultOrFailureToMainThread() throws Exception {
        AtomicReference<Result<String>> ok = new AtomicReference<>();
        AtomicReference<Result<String>> failed = new AtomicReference<>();
        // get waits for the task itself; the callbacks are read only after the main looper is
        // idled below.
        new CallbackTask<String>("ok", ok::set) {
            @Override
            public Result<String> doInBackground() {
                return resultSuccess("data");
            }
        }.execute().get(5, TimeUnit.SECONDS);
        // An exception thrown in doInBackground is expected to come back as a failed Result with
        // null data, so get here must not throw.
        new CallbackTask<String>("failing", failed::set) {
            @Override
            public Result<String> doInBackground() throws Throwable {
                throw new java.io.IOException("offline");
            }
        }.execute().get(5, TimeUnit.SECONDS);
        // Runs the queued main-thread work so ok and failed are set before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ok.get().isSuccess());
        assertEquals("data", ok.get().getData());
        assertFalse(failed.get().isSuccess());
        assertNull(failed.get().getData());
    }

    @Test
    public void streamStyleIsKeptAsTheUserPicksIt() {
        // Card view is off until the user picks it; picking the card menu item stores
        // STREAM_LAYOUT_CARD under KEY_PREF_STREAM_LAYOUT.
        assertFalse(StreamStyleManager.isOpenCardView());
        StreamStyleManager.setStyleByUserChange(R.id.menu_item_stream_style_card);
        assertTrue(StreamStyleManager.isOpenCardView());
        assertEquals(R.id.menu_item_stream_style_card, StreamStyleManager.getCurrentStyle());
        assertEquals(SharedStore.STREAM_LAYOUT_CARD,
                SharedStore.getInstance().getString(SharedStore.KEY_PREF_STREAM_LAYOUT, null));
    }

    @Test
    public void autoPlayFollowsTheSettingAndTheNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On a mobile connection WIFI_ONLY blocks content video, ALWAYS allows it and NEVER blocks
        // live video; on Wi-Fi, WIFI_ONLY allows live video.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ConnectivityUtil.setAutoPlaySetting(ConnectivityUtil.AUTOPLAY_WIFI_ONLY);
        assertFalse(ConnectivityUtil.isContentVideoPlay());
        ConnectivityUtil.setAutoPlaySetting(ConnectivityUtil.AUTOPLAY_ALWAYS);
        assertTrue(ConnectivityUtil.isContentVideoPlay());
        ConnectivityUtil.setAutoPlaySetting(ConnectivityUtil.AUTOPLAY_NEVER);
        assertFalse(ConnectivityUtil.isLiveTodayPlay());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ConnectivityUtil.setAutoPlaySetting(ConnectivityUtil.AUTOPLAY_WIFI_ONLY);
        assertTrue(ConnectivityUtil.isLiveTodayPlay());
    }

    @Test
    public void appStoreOpensTheWebStoreWhenNoStoreAppHandlesTheLink() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Nothing in the test package manager resolves a store link for this package, so a plain
        // ACTION_VIEW intent with a web URL is expected instead.
        AppManager.getInstance().openAppStore(activity, "com.example.notinstalled");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notinstalled",
                started.getDataString());
    }

    @Test
    public void ratingPromptWaitsAndStopsOnceAnswered() {
        SmartRatingManager rating = SmartRatingManager.getInstance(context);
        assertFalse(rating.shouldShow()); // first check only starts the wait
        // After postpone(-1) the prompt is due; once the answer is set to canceled or rated,
        // shouldShow stays false, even after a further postpone.
        rating.postpone(-1);
        assertTrue(rating.shouldShow());
        rating.setRatingType(SmartRatingManager.RATING_TYPE_CANCELED);
        assertFalse(rating.shouldShow());
        rating.postpone(-1);
        rating.setRatingType(SmartRatingManager.RATING_TYPE_RATED);
        assertFalse(rating.shouldShow());
    }
}
