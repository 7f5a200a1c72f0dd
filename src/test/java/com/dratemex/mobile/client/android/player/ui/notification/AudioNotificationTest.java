/*
 * Drives the audio and unified audio player views under Robolectric, checking the media
 * notification, its broadcast buttons and the error bar. Each test builds a throwaway Activity,
 * wraps a player view around it, registers that view with the shared PlayerRepository and reads
 * the player back from the view. Because the main looper is paused, every dispatched action or
 * broadcast is followed by idling that looper before asserting. Tests that need real media serve
 * it from a LocalHls instance, poll with real sleeps so its background loading can progress, and
 * stop the server in a finally block.
 */
package com.dratemex.mobile.client.android.player.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultMediaItem;
import com.dratemex.mobile.client.android.player.LocalHls;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.PlaybackUseCase;
import com.dratemex.mobile.client.android.player.ui.PlayerRepository;
import com.dratemex.mobile.client.android.player.ui.audio.AudioPlayerView;
import com.dratemex.mobile.client.android.unifiedplayer.ui.UnifiedAudioPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * An audio player that starts playing shows the media notification through the notification service;
 * the stop action takes it down and releases the audio player.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioNotificationTest {

    @Test
    public void playingAudioShowsTheNotificationAndStopRemovesIt() {
        // Creating the service through Robolectric's controller runs its onCreate, so it is live
        // before any notification action is dispatched to it.
        Robolectric.buildService(PlayerViewNotificationService.class).create().get();
        AudioPlayerView view = new AudioPlayerView(Robolectric.buildActivity(Activity.class).setup().get());
        // No media items are passed, because this test needs only the player and its notification,
        // not a source.
        PlayerRepository.INSTANCE.register(view, null, Collections.emptyList());
        VDMSPlayer player = view.getPlayer();
        // Robolectric's shadow of this manager records every posted notification, and the counts
        // below are read from it.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A playing event is logged directly instead of playing media, and the test expects this
        // event alone to post the notification.
        player.logEvent(new PlayingEvent(null, null));
        // Runs the tasks the event queued on the paused main looper; without this the notification
        // would not yet be posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertFalse(player.isReleased());

        // Stop goes through the audio use case, the route the notification's stop button would
        // take, and the test expects it to cancel the notification and release the player.
        PlaybackUseCase.AUDIO.dispatchNotificationServiceAction(RuntimeEnvironment.getApplication(),
                NotificationServiceAction.StopService.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertTrue(player.isReleased());
    }

    /** The notification's pause, forward, rewind, play and stop buttons drive the audio player. */
    @Test
    public void notificationActionsDriveTheAudioPlayer() throws Exception {
        LocalHls server = new LocalHls();
        try {
            Robolectric.buildService(PlayerViewNotificationService.class).create().get();
            AudioPlayerView view = new AudioPlayerView(Robolectric.buildActivity(Activity.class).setup().get());
            PlayerRepository.INSTANCE.register(view, null, Collections.emptyList());
            VDMSPlayer player = view.getPlayer();
            player.logEvent(new PlayingEvent(null, null));
            // A real HLS source gives the player a duration, which the seek buttons below need.
            player.setSource(new DefaultMediaItem(server.url("/video.m3u8"), "vod"));
            player.play();
            // Waits for the stream to load for at most 250 rounds. Each round sleeps 20 ms of real
            // time for the loader threads, about 5 seconds in all, and advances the looper's clock
            // by 100 ms, 25 seconds in all.
            for (int i = 0; i < 250 && player.getDurationMs() <= 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }

            // Another half second of looper time lets the tasks queued by the load finish before
            // the duration is checked.
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            assertTrue("loaded", player.getDurationMs() > 0);

            // Each button is a broadcast of its action string, and the helper also idles, so the
            // player's state has settled when it is asserted.
            action(PlayerNotificationManager.ACTION_PAUSE);
            assertTrue("paused", player.getEngineState().inPausedState());
            action(PlayerNotificationManager.ACTION_FAST_FORWARD);
            // The test expects fast-forward to leave the position exactly at the duration, and
            // rewind to move it back below.
            assertEquals(player.getDurationMs(), player.getCurrentPositionMs());
            action(PlayerNotificationManager.ACTION_REWIND);
            assertTrue(player.getCurrentPositionMs() < player.getDurationMs());
            // Play is broadcast inline and idled without advancing the clock, which is enough to
            // reach the playing state.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PlayerNotificationManager.ACTION_PLAY));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("playing", player.getEngineState().inPlayingState());
            action(PlayerNotificationManager.ACTION_STOP);
            assertTrue(player.getEngineState().inIdleState());
        } finally {
            // Runs even when an assertion fails, so the local server does not outlive the test.
            server.stop();
        }
    }

    /** The unified audio player answers a stream that cannot be loaded with an error bar that offers a retry. */
    @Test
    public void anUnloadableStreamInTheUnifiedAudioPlayerShowsTheErrorBarWithRetry() throws Exception {
        LocalHls server = new LocalHls();
        try {
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
            // The theme is set before setup so the Activity is created with an AppCompat theme,
            // which the Material snackbar needs when it inflates.
            controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            Activity activity = controller.setup().get();
            UnifiedAudioPlayerView view = new UnifiedAudioPlayerView(activity);
            // Attaching the view to the window gives the snackbar a parent; isShown below is true
            // only for a view that is attached and visible.
            activity.setContentView(view);
            PlayerRepository.INSTANCE.register(view, null, Collections.emptyList());
            VDMSPlayer player = view.getPlayer();
            // With the server marked down the source cannot be loaded, so the player should reach
            // its error state.
            server.down = true;
            player.setSource(new DefaultMediaItem(server.url("/video.m3u8"), "vod"));
            player.play();
            // Uses the same budget as the loading wait: up to 250 rounds of a 20 ms sleep and 100
            // ms of looper time, ending early once the engine reports an error.
            for (int i = 0; i < 250 && !player.getEngineState().inErrorState(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            shadowOf(Looper.getMainLooper()).idle();

            // The retry is the action button of the Material snackbar, looked up by that library's
            // id.
            TextView retry = activity.findViewById(com.google.android.material.R.id.snackbar_action);
            assertNotNull(retry);
            assertTrue(retry.isShown());
        } finally {
            server.stop();
        }
    }

    /** A plain (not SAPI) item that fails is no SAPI error to the unified audio player. */
    @Test
    public void aPlainItemIsNoSapiErrorInTheUnifiedAudioPlayer() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        UnifiedAudioPlayerView view = new UnifiedAudioPlayerView(controller.setup().get());
        // No server is needed, because the item is only handed to the error check, and the test
        // expects false for this plain item.
        assertFalse(view.handleMediaItemError(new DefaultMediaItem("http://localhost/video.m3u8", "vod")));
    }

    /** A notification taken down while its player stays (video) shows again when it is asked for again. */
    @Test
    public void aRemovedNotificationShowsAgainForTheSamePlayer() {
        Robolectric.buildService(PlayerViewNotificationService.class).create().get();
        AudioPlayerView view = new AudioPlayerView(Robolectric.buildActivity(Activity.class).setup().get());
        PlayerRepository.INSTANCE.register(view, null, Collections.emptyList());
        // The same show action is dispatched twice, and both times it names this player by id and
        // uses the video use case.
        NotificationServiceAction show = new NotificationServiceAction.ShowNotification(view.getPlayer().getPlayerId(),
                android.R.drawable.ic_media_play, PlaybackUseCase.VIDEO);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        PlaybackUseCase.VIDEO.dispatchNotificationServiceAction(RuntimeEnvironment.getApplication(), show);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Removing the notification leaves the player in place, unlike the stop action in the
        // first test.
        PlaybackUseCase.VIDEO.dispatchNotificationServiceAction(RuntimeEnvironment.getApplication(),
                NotificationServiceAction.RemoveNotification.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Sending the same show action again must post a new notification, so the count goes from
        // 0 back to 1.
        PlaybackUseCase.VIDEO.dispatchNotificationServiceAction(RuntimeEnvironment.getApplication(), show);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * Broadcasts an action string to the application, then advances the paused main looper by 300
     * ms so the receiver and any delayed work it posts have run.
     */
    private static void action(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }
}
