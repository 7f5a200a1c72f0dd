/*
 * Drives the full-screen activity with a player taken from an inline PlayerView in a plain host
 * activity. The intent from FullscreenVideoActivity.create carries the player and, in its longer
 * forms, a behaviour class, a network rule type and an engine state. The tests check that the
 * activity shows that same player, orientation handling, that the behaviour is carried over, and
 * that a pause survives a pause/resume of the activity.
 */
package com.dratemex.mobile.client.android.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.analytics.TelemetryListener;
import com.dratemex.mobile.client.android.analytics.events.playerui.FullScreenToggleEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultMediaItem;
import com.dratemex.mobile.client.android.player.LocalHls;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.behaviors.BasicPlayerViewBehavior;
import com.dratemex.mobile.client.android.player.ui.behaviors.NetworkAutoPlayConnectionRule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A player handed to the full-screen screen plays there in landscape; turning back to portrait exits. The caller's
 *  behaviour, with its network rule, is the full-screen player's. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoActivityTest {

    @Test
    public void takesThePlayerAndExitsOnPortraitWithAToggleEvent() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView inline = new PlayerView(host);
        host.setContentView(inline);
        // The source only gives the inline view a player to hand over; this test never waits for
        // it to load.
        inline.setMediaSource(new DefaultMediaItem("http://127.0.0.1:9/video.m3u8", "vod"));
        VDMSPlayer player = inline.getPlayer();
        List<String> events = new ArrayList<>();
        // The listener is added before the full-screen activity starts, so events raised while it
        // is shown are recorded.
        player.addTelemetryListener(new TelemetryListener() {
            @Override
            public void onEvent(TelemetryEvent event) {
                events.add(event.type());
            }
        });

        FullscreenVideoActivity activity = Robolectric.buildActivity(FullscreenVideoActivity.class,
                FullscreenVideoActivity.create(host, player, true)).setup().get();

        assertSame(player, activity.playerView.getPlayer());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The activity's orientation listener is private and is read by reflection so angles can
        // be fed to it without a sensor.
        Field field = FullscreenVideoActivity.class.getDeclaredField("orientationListener");
        field.setAccessible(true);
        OrientationEventListener sensor = (OrientationEventListener) field.get(activity);
        // Only the event's type string is compared, so the constructor arguments here just produce
        // a toggle event to take the type from.
        String toggle = new FullScreenToggleEvent(false, 0, FullScreenToggleEvent.FullScreenToggleAction.GES).type();
        // 270 degrees is a landscape angle: the activity keeps running and sends no toggle.
        sensor.onOrientationChanged(270);
        // Idling runs whatever the listener posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(events.contains(toggle));

        // 0 degrees is portrait: the activity finishes and a full-screen toggle event is reported.
        sensor.onOrientationChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(events.contains(toggle));
    }

    @Test
    public void theCallersBehaviourIsTheFullScreenPlayers() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView inline = new PlayerView(host);
        host.setContentView(inline);
        // Here the inline player is only a source for create; the behaviour class and rule type
        // are what is checked.
        inline.setMediaSource(new DefaultMediaItem("http://127.0.0.1:9/video.m3u8", "vod"));

        FullscreenVideoActivity activity = Robolectric.buildActivity(FullscreenVideoActivity.class,
                FullscreenVideoActivity.create(host, inline.getPlayer(), true, BasicPlayerViewBehavior.class,
                        NetworkAutoPlayConnectionRule.Type.AUTO_PLAY_ALWAYS)).setup().get();

        PlayerViewBehavior behavior = activity.playerView.getPlayerViewBehavior();
        assertEquals(BasicPlayerViewBehavior.class, behavior.getClass());
        assertEquals(NetworkAutoPlayConnectionRule.Type.AUTO_PLAY_ALWAYS,
                ((BasicPlayerViewBehavior) behavior).getNetworkConnectionRuleType());
    }

    /** The playing state handed to the full-screen screen starts it once: a pause there holds over a later resume. */
    @Test
    public void aPauseInFullScreenHoldsOverAResume() throws Exception {
        // This test makes its own server and stops it in the finally block, because no other test
        // in the class needs one.
        LocalHls server = new LocalHls();
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            PlayerView inline = new PlayerView(host);
            host.setContentView(inline);
            inline.setMediaSource(new DefaultMediaItem(server.url("/video.m3u8"), "vod"));
            VDMSPlayer player = inline.getPlayer();
            player.play();
            // Up to 250 rounds of 20 ms real sleep plus 100 ms of looper time wait for the engine
            // to reach its playing state before it is handed over.
            for (int i = 0; i < 250 && !player.getEngineState().inPlayingState(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            ActivityController<FullscreenVideoActivity> controller = Robolectric.buildActivity(FullscreenVideoActivity.class,
                    FullscreenVideoActivity.create(host, player, true, null, null, player.getEngineState())).setup();

            // The pause happens after setup has already started the activity, so the resume that
            // follows must not play again.
            player.pause();
            // Pausing and resuming the activity's lifecycle is what would restart playback if the
            // handed-in playing state were applied on every resume.
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(player.getEngineState().inPausedState());
        } finally {
            server.stop();
        }
    }
}
