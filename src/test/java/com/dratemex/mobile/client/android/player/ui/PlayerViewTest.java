package com.dratemex.mobile.client.android.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultMediaItem;
import com.dratemex.mobile.client.android.player.LocalHls;
import com.dratemex.mobile.client.android.player.PlayerConfig;
import com.dratemex.mobile.client.android.player.VDMSPlayerImpl;
import com.dratemex.mobile.client.android.player.VideoCacheManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The embedded player view bound to a player: its controls follow a local stream to its end. */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    private LocalHls server;
    private PlayerView view;
    private PlayOrbControlView orb;
    private SeekBarControlView seekBar;
    private LiveBadgeControlView liveBadge;
    private ReplayControlView replay;
    private VDMSPlayerImpl player;

    @Before
    public void setUp() throws IOException {
        server = new LocalHls();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PlayerView(activity);
        orb = new PlayOrbControlView(activity);
        seekBar = new SeekBarControlView(activity);
        liveBadge = new LiveBadgeControlView(activity);
        replay = new ReplayControlView(activity);
        view.addView(orb);
        view.addView(seekBar);
        view.addView(liveBadge);
        view.addView(replay);
        activity.setContentView(view);
        player = new VDMSPlayerImpl(RuntimeEnvironment.getApplication(), null, PlayerConfig.DEFAULT,
                new VideoCacheManager(RuntimeEnvironment.getApplication()), new OkHttpClient());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the loader thread fetch the stream and the main thread take its answer. */
    private void awaitLoad() throws InterruptedException {
        for (int i = 0; i < 250 && player.getDurationMs() <= 0 && !player.getEngineState().inErrorState(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void boundControlsFollowPlaybackAndReplayRestartsIt() throws InterruptedException {
        view.bind(player);
        player.setSource(new DefaultMediaItem(server.url("/video.m3u8"), "vod"));
        assertEquals("Play", orb.getText().toString());

        orb.performClick();
        awaitLoad();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(player.getEngineState().inPlayingState());
        assertEquals("Pause", orb.getText().toString());
        assertEquals(3500, seekBar.getMax());
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(View.GONE, liveBadge.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, replay.getVisibility());
        assertEquals("Play", orb.getText().toString());

        replay.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, replay.getVisibility());
        assertTrue(player.getEngineState().inPlayingState());
    }
}
