/*
 * Plays streams from the LocalHls server through a SimpleVDMSPlayer and its underlying player, and
 * tests Clock listener handling. prepare builds the player, records every state change and error
 * into the lists, and prepares it with a media source built from a proxy item. awaitLoad then
 * alternates real sleeps with shadow main-looper time until loading ends. Each test gets its own
 * server on a free port, stopped afterward.
 */
package com.dratemex.mobile.client.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Source;
import com.dratemex.mobile.client.android.player.extensions.MediaSourceProvider;
import com.dratemex.mobile.client.android.player.util.Clock;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleVDMSPlayerTest {
    private LocalHls server;
    private final List<Integer> states = new ArrayList<>();
    private final List<ExoPlaybackException> errors = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = new LocalHls();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A media item whose source streams from the given path of the test server. */
    private MediaItem item(String path) {
        String url = server.url(path);
        // Both objects are dynamic proxies that answer only the one named method and null for
        // every other call; a method with a primitive return type would throw on that null.
        Source source = (Source) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Source.class},
                (proxy, method, args) -> method.getName().equals("getStreamingUrl") ? url : null);
        return (MediaItem) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MediaItem.class},
                (proxy, method, args) -> method.getName().equals("getSource") ? source : null);
    }

    private SimpleVDMSPlayer prepare(String path) {
        SimpleVDMSPlayer player = new SimpleVDMSPlayer(RuntimeEnvironment.getApplication(), null,
                PlayerConfig.DEFAULT, 0, 0, 0, null, new OkHttpClient());
        // Added before prepare so the first BUFFERING state is recorded as well.
        player.player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                states.add(playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                errors.add(error);
            }
        });
        MediaSourceProvider provider = new MediaSourceProvider(player.createDataSourceFactoryProvider(),
                new Handler(Looper.getMainLooper()), player);
        player.player.prepare(provider.createMediaSource(item(path)));
        return player;
    }

    /** Lets the loader thread fetch the stream and the main thread take its answer. */
    private void awaitLoad(SimpleVDMSPlayer player) throws InterruptedException {
        // At most 250 rounds of 20 ms real sleep, for the loader thread, and 100 ms of main-looper
        // time, for taking its answer: about 5 s of real time before giving up.
        for (int i = 0; i < 250 && player.player.getPlaybackState() == Player.STATE_BUFFERING; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void playsAnHlsItemThroughToItsEnd() throws InterruptedException {
        SimpleVDMSPlayer player = prepare("/video.m3u8");
        awaitLoad(player);

        assertEquals(Player.STATE_READY, player.player.getPlaybackState());
        // 3500 ms is the playlist's 2.0 s and 1.5 s segments added together.
        assertEquals(3500, player.player.getDuration());
        assertNotNull(player.getTrackSelector().getCurrentMappedTrackInfo());

        player.player.setPlayWhenReady(true);
        // Two seconds of main-looper time should put the position near 2000 ms; the test allows
        // 100 ms either side.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        long position = player.player.getCurrentPosition();
        assertTrue("position " + position, position >= 1900 && position <= 2100);

        // Two more seconds reach 4 s, past the 3500 ms end, so the player has ended and the
        // position rests at the duration.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(Player.STATE_ENDED, player.player.getPlaybackState());
        assertEquals(3500, player.player.getCurrentPosition());
        player.releasePlayer();
    }

    @Test
    public void aStreamThatCannotBeLoadedEndsInAPlayerError() throws InterruptedException {
        // No such path on the server, so the playlist request gets a 404.
        SimpleVDMSPlayer player = prepare("/gone.m3u8");
        awaitLoad(player);

        // The load error leaves the player IDLE with a single source error, after it had passed
        // through BUFFERING.
        assertEquals(Player.STATE_IDLE, player.player.getPlaybackState());
        assertEquals(1, errors.size());
        assertEquals(ExoPlaybackException.TYPE_SOURCE, errors.get(0).type);
        assertTrue(states.contains(Player.STATE_BUFFERING));
        player.releasePlayer();
    }

    @Test
    public void theMediaClockKeepsTickingWhenAListenerLeavesAndStopsWhenStoppedFromATick() {
        Clock clock = new Clock("MediaClock", 100L);
        int[] ticks = new int[2];
        clock.addClockEventListener(new Clock.ClockEventListener() {
            @Override
            public void onTick(String name) {
                // Removes itself during its own tick; the counting listener added after it must
                // still be called on every tick.
                clock.removeClockEventListener(this);
            }
        });
        clock.addClockEventListener(name -> ticks[0]++);
        clock.addClockEventListener(name -> { });
        clock.start(0);
        shadowOf(Looper.getMainLooper()).idleFor(350, TimeUnit.MILLISECONDS);
        // Four ticks in 350 ms match a tick at start and one every 100 ms after, so the removal
        // during dispatch skipped none.
        assertEquals(4, ticks[0]);
        clock.stop();

        Clock stopped = new Clock("MediaClock", 100L);
        stopped.addClockEventListener(name -> {
            ticks[1]++;
            // Stopping from inside the first tick must end the ticks, leaving a count of one.
            stopped.stop();
        });
        stopped.start(0);
        shadowOf(Looper.getMainLooper()).idleFor(350, TimeUnit.MILLISECONDS);
        assertEquals(1, ticks[1]);
        assertFalse(stopped.isRunning());
    }
}
