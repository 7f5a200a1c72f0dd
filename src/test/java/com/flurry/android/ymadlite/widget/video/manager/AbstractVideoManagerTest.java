/*
 * Tests AbstractVideoManager's beacon, quartile and autoplay rules through Manager, a subclass
 * with no real player that only tracks whether play succeeded. Each test builds a
 * YahooNativeAdUnitImpl from JSON, attaches a VideoState and an overlay provider, and loads the
 * video view. It then feeds in playback positions or visibility changes. Video beacons go to the
 * AdStandIn server, are read back in order and are reduced to type and quartile strings by
 * videoEvents. The ad module and the server are set up before each test and torn down after it.
 */
package com.flurry.android.ymadlite.widget.video.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.FrameLayout;

import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.impl.ads.internal.YahooNativeAdUnitImpl;
import com.flurry.android.ymadlite.widget.video.overlay.VideoOverlayProvider;
import com.flurry.android.ymadlite.widget.video.state.VideoState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AdStandIn;

@RunWith(RobolectricTestRunner.class)
public class AbstractVideoManagerTest {

    /** A player-less manager: the quartile, beacon and autoplay rules are all AbstractVideoManager's. */
    private static final class Manager extends AbstractVideoManager {
        boolean mPlaying;
        /**
         * playing() reports what the base class's play() returned, so a refused play leaves it
         * false, and pause() clears it.
         */
        @Override public boolean play() {
            mPlaying = super.play();
            return mPlaying;
        }
        @Override public boolean playing() { return mPlaying; }
        @Override public boolean paused() { return false; }
        @Override public boolean completed() { return false; }
        @Override public boolean inError() { return false; }
        @Override public boolean inFullScreen() { return false; }
        @Override public void pause() { mPlaying = false; }
        @Override public void seekTo(long position) { }
        @Override public boolean isMuted() { return true; }
        @Override public void mute() { }
        @Override public void unMute() { }
        @Override public View fullScreenContainer() { return null; }
        @Override public View fullScreenVideoContainer() { return null; }
    }

    private AdStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new AdStandIn("{}");
        FlurryAdModuleInternal.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        FlurryAdModuleInternal.destroy();
        server.stop();
    }

    /**
     * Reads the next n beacons and reduces each one to its type query value, adding "/quartile"
     * when present, so type=6 with quartile=25 becomes "6/25".
     */
    private List<String> videoEvents(int n) throws Exception {
        List<String> events = new ArrayList<>();
        for (String beacon : server.beacons(n)) {
            Uri uri = Uri.parse(beacon);
            String quartile = uri.getQueryParameter("quartile");
            events.add(uri.getQueryParameter("type") + (quartile != null ? "/" + quartile : ""));
        }
        return events;
    }

    @Test
    public void playbackReportsEachQuartileOnceAndAReplayStartsThemAgain() throws Exception {
        YahooNativeAdUnitImpl unit = new YahooNativeAdUnitImpl("stream", new JSONObject(
                "{\"id\":\"v1\",\"interactionType\":\"CPC\",\"clickUrl\":\"https://shop.example\","
                        + "\"video\":{\"url\":\"https://cdn.example/ad.m3u8\",\"minPixelsPercent\":0},"
                        + "\"beacons\":{\"video\":\"" + server.base() + "/ads/beacon/v\"}}"));
        Manager manager = new Manager();
        // An array, so that the anonymous listener can change the count.
        final int[] completions = {0};
        manager.setOnVideoCompleteListener(new OnVideoCompleteListener() {
            @Override
            public void onVideoComplete() {
                completions[0]++;
            }
        });
        manager.setNativeVideoAd(unit);
        VideoState state = new VideoState();
        manager.setVideoState(state);
        assertTrue(unit.getVideoState() == state);
        manager.setOverlayProvider(new VideoOverlayProvider(null, null, null, null));
        manager.loadVideoAdView(new FrameLayout(RuntimeEnvironment.getApplication()), 2);

        // 7500 of 30000 ms is 25%, so the first update sends beacon 8, then 4, then the 25%
        // quartile.
        manager.onPlaybackPositionChanged(7500, 30000);
        assertEquals(List.of("8", "4", "6/25"), videoEvents(3));
        assertTrue(state.playbackStarted());

        // the same position again reports the position only
        manager.onPlaybackPositionChanged(7500, 30000);
        assertEquals(List.of("8"), videoEvents(1));

        // 30000 of 30000 is 100%: the 50, 75 and 100 quartiles all fire in order because none of
        // them was reported yet, and completion fires once.
        manager.onPlaybackPositionChanged(30000, 30000);
        assertEquals(List.of("8", "6/50", "6/75", "6/100"), videoEvents(4));
        assertTrue(state.playbackCompleted());
        assertEquals(1, completions[0]);

        // a replay after completion reports the replay and fires the quartiles again
        assertTrue(manager.replay());
        assertEquals(List.of("9"), videoEvents(1));
        // Back at position 0, beacons 8 and 4 come again but no quartile, since 0% reaches none,
        // and the state no longer counts as completed.
        manager.onPlaybackPositionChanged(0, 30000);
        assertEquals(List.of("8", "4"), videoEvents(2));
        assertFalse(state.playbackCompleted());
    }

    @Test
    public void anAutoplayVideoPlaysOnceVisibleEnoughAndPausesWhenHidden() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        // At 200 by 200 pixels the container has an on-screen area against which the 50%
        // minPixelsPercent can be met.
        activity.setContentView(container, new ViewGroup.LayoutParams(200, 200));
        YahooNativeAdUnitImpl unit = new YahooNativeAdUnitImpl("stream", new JSONObject(
                "{\"id\":\"v3\",\"video\":{\"url\":\"https://cdn.example/ad.mp4\",\"minPixelsPercent\":50}}"));
        unit.setTrackingViewForVideo(container);
        Manager manager = new Manager();
        manager.setNativeVideoAd(unit);
        manager.setVideoState(new VideoState());
        manager.setAutoPlayEnabled(true);
        manager.setOverlayProvider(new VideoOverlayProvider(null, null, null, null));
        // Window focus and an active network reporting internet access are set before the view
        // loads, so between the two checks below only visibility changes.
        controller.windowFocusChanged(true);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);

        manager.loadVideoAdView(container, 0);
        settle();
        assertTrue(manager.playing());

        // Hiding the container should make the manager call pause(), which turns playing() false.
        container.setVisibility(View.INVISIBLE);
        settle();
        assertFalse(manager.playing());
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of 20 ms real sleep plus 300 ms of main-looper time: about 3 simulated
        // seconds of scheduled tasks, with real pauses that give other threads time to post work.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    @Test
    public void aZeroDurationReportsThePositionButNoQuartile() throws Exception {
        YahooNativeAdUnitImpl unit = new YahooNativeAdUnitImpl("stream", new JSONObject(
                "{\"id\":\"v2\",\"video\":{\"url\":\"https://cdn.example/ad.mp4\"},"
                        + "\"beacons\":{\"video\":\"" + server.base() + "/ads/beacon/v\"}}"));
        Manager manager = new Manager();
        manager.setNativeVideoAd(unit);
        VideoState state = new VideoState();
        manager.setVideoState(state);
        manager.setOverlayProvider(new VideoOverlayProvider(null, null, null, null));
        manager.loadVideoAdView(new FrameLayout(RuntimeEnvironment.getApplication()), 0);

        // With zero duration no percentage is reached, so only beacon 8 is sent and playback does
        // not count as started.
        manager.onPlaybackPositionChanged(0, 0);
        assertEquals(List.of("8"), videoEvents(1));
        assertFalse(state.playbackStarted());
        assertEquals("mp4", manager.getFileExtensionFromUrl(unit.getVideoSection().getURL().toString()));
    }
}
