/*
 * Loads a video into a FrameLayout through YVideoSdk's builder chain under Robolectric and checks
 * what the player puts in the view tree. setUp initialises the SDK and gives each test a fresh
 * activity and container; load() supplies input options, an overlay provider built from two
 * recording overlays, control options that show the full-screen toggle, and a listener that
 * appends each playback status to a list the test reads. The first test follows the inline view,
 * the toolbox lookup by container and the overlay swap on pause; the second presses the
 * full-screen toggle twice and checks the view moves out and back, with push and pop reported to a
 * presentation listener.
 */
package com.yahoo.mobile.client.android.yvideosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.video.ContentOverlayProvider;
import com.yahoo.mobile.client.android.newsabu.view.video.AbuVideoViewImpl;
import com.yahoo.mobile.client.android.yvideosdk.api.data.InputOptions;
import com.yahoo.mobile.client.android.yvideosdk.callback.YVideoListener;
import com.yahoo.mobile.client.android.yvideosdk.ui.YCustomOverlay;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.FullscreenPresentation;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.PresentationListener;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.VideoPresentation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A video loaded into a container shows the player view there, reports its statuses and shows the
 * app's overlay for each; its full-screen button takes the view over full screen and gives it back.
 */
@RunWith(RobolectricTestRunner.class)
public class YVideoPlayerTest {

    private Activity activity;
    private FrameLayout container;
    /**
     * Passed as the provider's first two overlays; whether an overlay's view has a parent tells
     * which one is on screen.
     */
    private final Overlay preOverlay = new Overlay();
    private final Overlay pausedOverlay = new Overlay();
    /**
     * Filled by Listener in the order statuses are reported.
     */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() {
        // The SDK's start: builds its component (feature config, cache, OkHttp) once per process.
        YVideoSdk.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private YVideoPlayer load() {
        YVideoPlayer player = YVideoSdk.getInstance()
                .loadVideoWithInputOptions(InputOptions.builder().videoUrl("http://localhost/video.mp4")
                        .mimeType(0).experienceName("test").build())
                .withOverlayProvider(new ContentOverlayProvider(preOverlay, pausedOverlay, null, null))
                .withPlayerControlOptions(YVideoPlayerControlOptions.builder().withFullScreenToggleVisible(true).build())
                .into(container);
        // Set after into(), so statuses reported before this line are not recorded; the first test
        // looks for PREPARING only after loadVideo().
        player.setVideoListener(new Listener());
        return player;
    }

    @Test
    public void intoContainerPlaysThereWithStatusesAndOverlays() {
        YVideoPlayer player = load();

        assertTrue(container.getChildAt(0) instanceof AbuVideoViewImpl);
        assertTrue(player.getPresentation().isPresenting());
        // For this container the SDK hands back the same toolbox instance the player uses.
        assertSame(player.getToolbox(), YVideoSdk.getInstance().getContainerToolbox(container));
        assertNotNull(preOverlay.view.getParent());

        player.loadVideo();
        // Setting the status on the toolbox makes the player report PAUSED to the listener and
        // swap overlays.
        player.getToolbox().setPlaybackStatus(YVideoPlayer.STATUS_PAUSED);

        assertTrue(statuses.contains(YVideoPlayer.STATUS_PREPARING));
        assertEquals(YVideoPlayer.STATUS_PAUSED, (int) statuses.get(statuses.size() - 1));
        assertEquals(YVideoPlayer.STATUS_PAUSED, player.getPlaybackStatus());
        // Moving to paused detaches the pre overlay and attaches the paused one.
        assertNull(preOverlay.view.getParent());
        assertNotNull(pausedOverlay.view.getParent());
    }

    @Test
    public void fullscreenTakesThePlayerAndPopGivesItBack() {
        YVideoPlayer player = load();
        // Kept to check below that popping restores this very instance.
        VideoPresentation inline = player.getPresentation();
        List<String> events = new ArrayList<>();
        inline.addPresentationListener(new Events(events));

        // the player's full-screen button
        View toggle = container.findViewById(R.id.yahoo_videosdk_chrome_toggle_full_screen);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        // The cast fails unless pressing the toggle put a FullscreenPresentation in charge.
        FullscreenPresentation fullscreen = (FullscreenPresentation) player.getPresentation();

        assertEquals(YVideoPlayer.WindowState.FULLSCREEN, player.getWindowState());
        assertFalse(inline.isPresenting());
        // The player view has left the inline container while full screen shows it.
        assertEquals(0, container.getChildCount());
        assertTrue(fullscreen.isShowing());
        assertTrue(events.contains("pushed"));

        // The toggle is now looked up inside the full-screen container, where the view moved;
        // pressing it again pops back.
        fullscreen.getContainer().findViewById(R.id.yahoo_videosdk_chrome_toggle_full_screen).performClick();

        assertSame(inline, player.getPresentation());
        assertEquals(YVideoPlayer.WindowState.WINDOWED, player.getWindowState());
        assertTrue(container.getChildAt(0) instanceof AbuVideoViewImpl);
        assertFalse(fullscreen.isShowing());
        assertTrue(events.contains("popped"));
    }

    private static class Overlay implements YCustomOverlay {
        View view;

        @Override
        public void inflate(LayoutInflater inflater, ViewGroup parent) {
            // Only creates a bare view; it gets a parent when the player adds it, which is what
            // the tests check.
            view = new View(inflater.getContext());
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onLoadComplete(boolean success) {
        }
    }

    /**
     * Non-static so it can append to the test's statuses list.
     */
    private class Listener implements YVideoListener {
        @Override
        public void onPlaybackPositionChanged(YVideoPlayer player, long positionMillis, String videoId) {
        }

        @Override
        public void onPlaybackStatusChanged(YVideoPlayer player, int status, String videoId, String... extras) {
            statuses.add(status);
        }

        @Override
        public void onVideoMetadataAvailable(YVideoPlayer player, Map<String, Object> metadata) {
        }

        @Override
        public void onWindowStateChanged(YVideoPlayer player, YVideoPlayer.WindowState windowState) {
        }

        @Override
        public void onWindowStateChanging(YVideoPlayer player, YVideoPlayer.WindowState windowState) {
        }
    }

    private static class Events implements PresentationListener {
        private final List<String> events;

        Events(List<String> events) {
            this.events = events;
        }

        @Override
        public void onPushing(VideoPresentation videoPresentation, VideoPresentation top) {
        }

        @Override
        public void onPushed(VideoPresentation videoPresentation, VideoPresentation top) {
            events.add("pushed");
        }

        @Override
        public void onPopping(VideoPresentation videoPresentation, VideoPresentation top) {
        }

        @Override
        public void onPopped(VideoPresentation videoPresentation, VideoPresentation top) {
            events.add("popped");
        }

        @Override
        public void onPushingFrom(VideoPresentation videoPresentation, VideoPresentation from) {
            // Also listens to the presentation being pushed from, so its events are recorded too;
            // the test only checks contains(), so a name recorded twice does no harm.
            from.addPresentationListener(this);
        }

        @Override
        public void onPoppedTo(VideoPresentation videoPresentation, VideoPresentation to) {
        }

        @Override
        public void onTransitioningTo(VideoPresentation videoPresentation, VideoPresentation from) {
        }

        @Override
        public void onTransitioningFrom(VideoPresentation videoPresentation, VideoPresentation to) {
        }

        @Override
        public void onTransitionedTo(VideoPresentation videoPresentation, VideoPresentation from) {
        }

        @Override
        public void onTransitionedFrom(VideoPresentation videoPresentation, VideoPresentation to) {
        }

        @Override
        public void onContentStateChanged(VideoPresentation videoPresentation, int newState, int oldState) {
        }
    }
}
