/*
 * Tests that a player built straight on a local HLS server passes cues to the listeners added with
 * addCueListener. The first test plays an item whose metadata holds one annotation cue. It records
 * what the listener hears until the cue is left or the engine errors. The second test skips
 * playback and pushes an ID3 text frame straight into the engine's metadata outputs. JUnit makes a
 * fresh instance for each test, so each test gets its own server, and tearDown stops it.
 */
package com.dratemex.mobile.client.android.player.cue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Id3MessageCue;
import com.dratemex.mobile.client.android.player.LocalHls;
import com.dratemex.mobile.client.android.player.PlayerConfig;
import com.dratemex.mobile.client.android.player.VDMSPlayerImpl;
import com.dratemex.mobile.client.android.player.VideoCacheManager;
import com.dratemex.mobile.client.android.player.listeners.CueListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiCue;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMetaData;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiSource;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The cues of a media item reach the player's cue listeners: all of them when the item starts, each as the play
 *  head enters and leaves its time span. */
@RunWith(RobolectricTestRunner.class)
public class CueManagerTest {
    private final LocalHls server = new LocalHls();

    /**
     * The explicit constructor declares IOException so the initializer of the server field may
     * throw that checked exception.
     */
    public CueManagerTest() throws IOException {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cuesAreReceivedThenEnteredAndLeftAtTheirPlayTimes() throws InterruptedException {
        // The cue covers play time 1000 to 2000 ms, and the listener below is expected to report
        // index 0 for it on enter and on exit.
        Cue cue = SapiCue.builder().startTimeMS(1000).durationMS(1000).cueIndex(0).type("annotation")
                .underlyingType("annotation").build();
        SapiMediaItem item = new SapiMediaItem();
        item.setType("vod");
        item.setSource(SapiSource.builder().streamingUrl(server.url("/video.m3u8")).build());
        item.setMetaData(SapiMetaData.builder().title("Harbour at dawn").cues(Collections.singletonList(cue)).build());
        // Events go in as strings in arrival order, so the final equality checks their order and
        // count as well as their kind.
        List<String> heard = new ArrayList<>();
        // A one-element array lets the anonymous listener write the entry position; -1 remains if
        // the cue is never entered, and the second assertion then fails with that value in its
        // message.
        long[] enteredAt = {-1};
        Application app = RuntimeEnvironment.getApplication();
        VDMSPlayerImpl player = new VDMSPlayerImpl(app, null, PlayerConfig.DEFAULT, new VideoCacheManager(app),
                new OkHttpClient());
        player.addCueListener(new CueListener.Base() {
            @Override
            public void onCueReceived(List<Cue> cues) {
                heard.add("received " + cues.size());
            }

            @Override
            public void onCueEnter(List<Cue> cues, long positionMs, int index) {
                heard.add("enter " + index);
                enteredAt[0] = positionMs;
            }

            @Override
            public void onCueExit(List<Cue> cues, int index) {
                heard.add("exit " + index);
            }
        });

        player.setSource(item);
        player.play();
        // At most 300 rounds, each sleeping 10 ms of real time for the loader threads and then
        // advancing the main looper by 50 ms, so up to 15 s of looper time; the loop ends early
        // once "exit 0" is heard or the engine is in error.
        for (int i = 0; i < 300 && !heard.contains("exit 0") && !player.getEngineState().inErrorState(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }

        // A duplicate receive, enter or exit, or any other order, makes this list differ and fails
        // the test.
        assertEquals(List.of("received 1", "enter 0", "exit 0"), heard);
        // Entry must fall inside the cue's own span, 1000 to 2000 ms.
        assertTrue("entered at " + enteredAt[0], enteredAt[0] >= 1000 && enteredAt[0] <= 2000);
    }

    /** Timed ID3 metadata of the stream, as the engine hands it to the outputs registered with it, reaches the
     *  player's cue listeners as a metadata cue. */
    @Test
    public void id3FrameOfTheStreamBecomesAMetadataCue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VDMSPlayerImpl player = new VDMSPlayerImpl(app, null, PlayerConfig.DEFAULT, new VideoCacheManager(app),
                new OkHttpClient());
        List<Cue> heard = new ArrayList<>();
        player.addCueListener(new CueListener.Base() {
            @Override
            public void onCueEnter(List<Cue> cues, long positionMs) {
                heard.addAll(cues);
            }
        });

        // The engine's list of metadata outputs is a private field, read by reflection so the
        // frame can be delivered without a stream carrying it.
        Field outputs = SimpleExoPlayer.class.getDeclaredField("metadataOutputs");
        outputs.setAccessible(true);
        // A TXXX frame with description "segment" and value "slate-on"; the value is expected back
        // in the cue's parsed content under "value".
        Metadata metadata = new Metadata(new TextInformationFrame("TXXX", "segment", "slate-on"));
        // Each registered output gets the frame directly, as the engine would deliver it during
        // playback.
        for (Object output : (Iterable<?>) outputs.get(player.player)) {
            ((MetadataOutput) output).onMetadata(metadata);
        }

        assertEquals(1, heard.size());
        Id3MessageCue cue = (Id3MessageCue) heard.get(0);
        assertEquals("metadata", cue.getType());
        assertEquals("textInformationMessage", cue.getUnderlyingType());
        assertEquals("slate-on", cue.getParsedContent().get("value").getAsString());
        // Only this test releases its player; the first test leaves its player as it is.
        player.release();
    }
}
