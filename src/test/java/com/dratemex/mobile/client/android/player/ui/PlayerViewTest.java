/*
 * Tests a PlayerView with four control children (play orb, seek bar, live badge, replay) against a
 * local stream. Players come either straight from the VDMSPlayerImpl constructor in setUp or from
 * PlayerRepository, which binds one to the view. Most tests share one pattern: sleep briefly so
 * loader threads make progress, then advance the Robolectric main looper so player callbacks and
 * UI updates run. One test also serves a live DASH manifest and asks a local JSON server for the
 * item. PlayerRepository is a shared singleton, so a test that changes its settings restores them
 * afterwards.
 */
package com.dratemex.mobile.client.android.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultMediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultSource;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.SyncConfig;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Id3MessageCue;
import com.dratemex.mobile.client.android.player.listeners.CueListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.ui.behaviors.BasicPlayerViewBehavior;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMetaData;
import com.dratemex.mobile.client.android.player.LocalHls;
import com.dratemex.mobile.client.android.player.PlayerConfig;
import com.dratemex.mobile.client.android.player.data.StreamSyncData;
import com.dratemex.mobile.client.android.player.VDMSPlayerImpl;
import com.dratemex.mobile.client.android.player.VideoCacheManager;

import com.dratemex.mobile.client.android.analytics.TelemetryListener;
import com.dratemex.mobile.client.android.analytics.events.corevideo.PlaybackState;
import com.dratemex.mobile.client.android.analytics.events.corevideo.PlaybackStateChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoSyncEvent;
import com.dratemex.mobile.client.android.player.VDMSPlayer;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdkStartTest;

import java.io.IOException;
import java.util.TreeSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.NewsStandInServer;

/** The embedded player view bound to a player: its controls follow a local stream to its end. */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    /**
     * A new local server for every test, stopped in tearDown.
     */
    private LocalHls server;
    private PlayerView view;
    private PlayOrbControlView orb;
    private SeekBarControlView seekBar;
    private LiveBadgeControlView liveBadge;
    private ReplayControlView replay;
    /**
     * Built in setUp; tests that register through PlayerRepository replace it with the player the
     * repository bound to the view.
     */
    private VDMSPlayer player;

    @Before
    public void setUp() throws IOException {
        server = new LocalHls();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PlayerView(activity);
        orb = new PlayOrbControlView(activity);
        seekBar = new SeekBarControlView(activity);
        liveBadge = new LiveBadgeControlView(activity);
        replay = new ReplayControlView(activity);
        // The controls are children of the player view before it is bound or registered, so
        // binding reaches them.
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
        // Up to 250 rounds of 20 ms real sleep and 100 ms of looper time; the wait ends once a
        // duration is known, meaning the stream loaded, or the engine is in error, so a failed
        // load returns quickly.
        for (int i = 0; i < 250 && player.getDurationMs() <= 0 && !player.getEngineState().inErrorState(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void registeredPlayerPlaysSeeksMutesPausesAndReportsItsPlaybackState() throws InterruptedException {
        // A null player id makes the repository create a player for the view from the given items.
        PlayerRepository.INSTANCE.register(view, null,
                Collections.singletonList(new DefaultMediaItem(server.url("/video.m3u8"), "vod")));
        // The listener goes on after registration, so the first state recorded is the one play
        // causes.
        player = view.getPlayer();
        List<PlaybackState> states = new ArrayList<>();
        player.addTelemetryListener(new TelemetryListener() {
            @Override
            public void onEvent(TelemetryEvent event) {
                if (event instanceof PlaybackStateChangedEvent) {
                    states.add(((PlaybackStateChangedEvent) event).getPlaybackState());
                }
            }
        });

        player.play();
        awaitLoad();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(player.getEngineState().inPlayingState());

        // 2500 ms lies inside the stream, and 300 ms of looper time lets the seek settle before
        // the position is read.
        player.seek(2500);
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertTrue("position " + player.getCurrentPositionMs(), player.getCurrentPositionMs() >= 2500);
        // Level 0 is what makes isMuted report true.
        player.setAudioLevel(0f);
        assertTrue(player.isMuted());

        // Clicking the orb while playing toggles to pause.
        orb.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(player.getEngineState().inPausedState());
        assertEquals(PlaybackState.PLAYING, states.get(0));
    }

    @Test
    public void anUnloadableStreamShowsTheErrorViewAndItsRetryPlays() throws InterruptedException {
        ErrorHandlingView error = new ErrorHandlingView(view.getContext());
        view.addView(error);
        view.bind(player);
        // With the server down, the load fails and awaitLoad returns on the error state instead of
        // waiting all its rounds.
        server.down = true;
        player.setSource(new DefaultMediaItem(server.url("/video.m3u8"), "vod"));
        player.play();
        awaitLoad();
        assertTrue(player.getEngineState().inErrorState());
        assertEquals(View.VISIBLE, error.getVisibility());

        // The server is up again before the retry, so the retried load can succeed.
        server.down = false;
        error.getRetryButton().performClick();
        // retry() leaves the engine's error state as it is, so this waits for the retried load itself.
        for (int i = 0; i < 250 && player.getDurationMs() <= 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(player.getEngineState().inPlayingState());
        assertEquals(View.GONE, error.getVisibility());
    }

    /** The player's cue manager hands the item's cues on, and enters one when a play-time tick (every second) falls in it. */
    @Test
    public void aCueOfTheMediaItemIsReceivedAndEnteredWhenPlaybackReachesIt() throws InterruptedException {
        // The cue covers 500 to 3000 ms; with one-second ticks, the tick at 1000 ms falls inside
        // it.
        Cue cue = Id3MessageCue.builder().type("ID3").underlyingType("ID3").startTimeMS(500).durationMS(2500)
                .cueIndex(0).build();
        String url = server.url("/video.m3u8");
        // The cue list is a mutable copy handed to the metadata the item carries.
        DefaultMediaItem item = new DefaultMediaItem(url, new DefaultSource(url, "vod"), null,
                SapiMetaData.builder().cues(new ArrayList<>(List.of(cue))).build());
        List<Cue> received = new ArrayList<>();
        List<Cue> entered = new ArrayList<>();
        ((VDMSPlayerImpl) player).addCueListener(new CueListener() {
            @Override
            public void onCueReceived(List<Cue> cues) {
                received.addAll(cues);
            }

            @Override
            public void onCueEnter(List<Cue> cues, long positionMs, int index) {
                entered.addAll(cues);
            }
        });
        player.setSource(item);
        player.play();
        awaitLoad();
        // Two seconds of looper time after the load passes at least one tick inside the cue; the
        // cue must be received and entered once each.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(List.of(cue), received);
        assertEquals(List.of(cue), entered);
    }

    /** The behaviour named by the view's attribute loads the media, autoplays it and keeps the screen on. */
    @Test
    public void theBehaviourAttributeAutoPlaysTheMediaAndKeepsTheScreenOn() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The behaviour class is named by its class name, so the view builds that behaviour itself
        // from the attribute.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.behavior, BasicPlayerViewBehavior.class.getName())
                .addAttribute(R.attr.autoPlay, "2").build();
        PlayerView auto = new PlayerView(activity, attrs);
        activity.setContentView(auto);
        auto.setMediaSource(new DefaultMediaItem(server.url("/video.m3u8"), "vod"));
        // The view may not have a player yet right after setMediaSource, so the loop checks for
        // null before asking for the duration.
        for (int i = 0; i < 250 && (auto.getPlayer() == null || auto.getPlayer().getDurationMs() <= 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(auto.getPlayer().getEngineState().inPlayingState());
        // The keep-screen-on bit must be set in the activity's window flags while playing.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /** A live DASH item whose sync config is on is steered toward its target behind the live edge: the watch-together
     *  event of its period gives the period's program date-time, 30 s before now, so the stream plays about 20 s
     *  further behind than its target (10 s) and the player moves at the faster speed. */
    @Test
    public void aSyncEnabledLiveDashItemIsSteeredTowardItsTargetBehindTheLiveEdge() throws Exception {
        // The program date-time is 30 s before now; the JSON is HTML-escaped below so it can sit
        // as the text of the XML Event element.
        String sync = "{\"programDataTime\":" + (System.currentTimeMillis() - 30_000) + ",\"segmentTs\":0,\"extra\":0}";
        server.mpd = "<MPD type=\"dynamic\" timeShiftBufferDepth=\"PT60S\"><Period id=\"p1\" start=\"PT0S\">"
                + "<EventStream schemeIdUri=\"urn:uplynk:content-data:watchtogether\" timescale=\"1000\"><Event"
                + " presentationTime=\"0\" duration=\"60000\" id=\"1\">" + sync.replace("\"", "&quot;") + "</Event>"
                + "</EventStream><AdaptationSet><Representation bandwidth=\"800000\" width=\"640\" height=\"360\"/>"
                + "</AdaptationSet></Period></MPD>";
        // One video with a DASH stream on the local HLS server, as the JSON server returns it for
        // id live1.
        JSONObject video = new JSONObject().put("id", "live1").put("status", new JSONObject().put("code", "100"))
                .put("streams", new JSONArray().put(new JSONObject().put("host", server.url(""))
                        .put("path", "/live.mpd").put("mime_type", "application/dash+xml")));
        // Port 0 lets the system choose a free port, which is read back with getPort.
        NewsStandInServer news = NewsStandInServer.start(0, new JSONObject().put("videos", new JSONArray().put(video)));
        try {
            YVideoSdkStartTest.startSdk();
            // Points the app's libraries at the JSON server so the media item request below goes
            // to it.
            ServerScreenTestBase.pointLibrariesAt(RuntimeEnvironment.getApplication(), news.getPort());
            SyncConfig config = new SyncConfig();
            config.setSyncEnabled(true);
            // Target 10 s behind the live edge; the stream starts about 30 s behind, about 20 s
            // too far, so the player is expected to speed up at 1.5.
            config.setBehindLiveEdgeMs(10_000);
            config.setSlowDownRate(0.8f);
            config.setFastForwardRate(1.5f);
            SapiMediaItem asked = new SapiMediaItem();
            asked.setMediaItemIdentifier(SapiMediaItemIdentifier.builder().id("live1").build());
            asked.setSyncConfig(config);
            List<MediaItem> items = new ArrayList<>();
            // The item comes back asynchronously through the callback, which is why the loop below
            // idles the main looper until the list fills.
            YVideoSdk.getInstance().getMediaItemDelegate().getMediaItem(null, asked, items::addAll);
            for (int i = 0; i < 500 && items.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            PlayerRepository.INSTANCE.register(view, null, items);
            player = view.getPlayer();
            // the period's sync data is parsed on a thread of its own; the stand-in is ready as soon as the MPD is
            // read (a real player buffers first), so the item is prepared and played once the player has loaded it
            List<StreamSyncData> loaded = new CopyOnWriteArrayList<>();
            // Copy-on-write lists because the callbacks may run on another thread while the test
            // thread reads them.
            player.addPlaybackEventListener(new PlaybackEventListener() {
                @Override
                public void onStreamSyncDataLoaded(StreamSyncData data) {
                    if (data != null) {
                        loaded.add(data);
                    }
                }
            });
            player.prepareToPlay(0);
            for (int i = 0; i < 250 && loaded.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            assertTrue("sync data loaded", !loaded.isEmpty());
            List<VideoSyncEvent> steps = new CopyOnWriteArrayList<>();
            player.addTelemetryListener(new TelemetryListener() {
                @Override
                public void onEvent(TelemetryEvent event) {
                    // Events with strategy "none" are left out, so the first step kept is the
                    // first real correction.
                    if (event instanceof VideoSyncEvent && !"none".equals(((VideoSyncEvent) event).getSyncStrategy())) {
                        steps.add((VideoSyncEvent) event);
                    }
                }
            });
            player.play();
            for (int i = 0; i < 250 && steps.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            assertEquals("pr", steps.get(0).getSyncStrategy());
            assertEquals(1.5f, steps.get(0).getPlaybackRate(), 0f);
            long from = player.getCurrentPositionMs();
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            // Two seconds of looper time at rate 1.5 moves about 3000 ms; 2900 leaves 100 ms of
            // slack.
            assertTrue("moved " + (player.getCurrentPositionMs() - from), player.getCurrentPositionMs() - from >= 2900);
            player.release();
        } finally {
            news.stop();
        }
    }

    @Test
    public void audioLanguagePickerSetsThePlayersPreferredLanguage() {
        MultiAudioControlView audio = new MultiAudioControlView(view.getContext());
        view.addView(audio);
        view.bind(player);
        // The picker stays hidden until the player reports more than one audio language.
        assertEquals(View.GONE, audio.getVisibility());
        // The TreeSet orders the languages as en, es, so item 1 in the dialog is es.
        audio.languageListener.onMultiAudioLanguageAvailable(new TreeSet<>(List.of("es", "en")), "en");
        assertEquals(View.VISIBLE, audio.getVisibility());

        audio.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(1);
        // The choice ends up as the preferred audio language in the track selector's parameters.
        assertEquals("es", ((DefaultTrackSelector) ((VDMSPlayerImpl) player).getTrackSelector())
                .getParameters().preferredAudioLanguage);
    }

    @Test
    public void boundControlsFollowPlaybackAndReplayRestartsIt() throws InterruptedException {
        view.bind(player);
        player.setSource(new DefaultMediaItem(server.url("/video.m3u8"), "vod"));
        // Before playback, the orb offers Play.
        assertEquals("Play", orb.getText().toString());

        orb.performClick();
        awaitLoad();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(player.getEngineState().inPlayingState());
        assertEquals("Pause", orb.getText().toString());
        // The seek bar's maximum comes from the loaded stream, 3500 for this one; the live badge
        // stays hidden for a VOD item.
        assertEquals(3500, seekBar.getMax());
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        assertEquals(View.GONE, liveBadge.getVisibility());

        // Three more seconds after the earlier one run past the end of the 3500 ms stream, so
        // replay shows and the orb returns to Play.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, replay.getVisibility());
        assertEquals("Play", orb.getText().toString());

        replay.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, replay.getVisibility());
        assertTrue(player.getEngineState().inPlayingState());
    }

    /** A scrub on a video seeks to the chosen milliseconds, whatever event start a live item bound before left. */
    @Test
    public void scrubOnAVideoIgnoresAnEarlierLiveEventStart() throws InterruptedException {
        // If the stale event start were added to the scrub, progress 500 would seek to 2500; the
        // check below requires under 1500.
        seekBar.eventStart = 2000; // as a bind of a live-scrubbing item leaves it
        view.bind(player);
        player.setSource(new DefaultMediaItem(server.url("/video.m3u8"), "vod"));
        player.play();
        awaitLoad();
        // Paused so the position read after the scrub reflects the seek, not ongoing playback.
        player.pause();
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);

        // The seek bar's listener is read through its shadow so touch start, progress and touch
        // stop can be replayed in order.
        SeekBar.OnSeekBarChangeListener scrub = shadowOf(seekBar).getOnSeekBarChangeListener();
        scrub.onStartTrackingTouch(seekBar);
        seekBar.setProgress(500);
        scrub.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertTrue("position " + player.getCurrentPositionMs(), player.getCurrentPositionMs() < 1500);
    }

    /** A second view registered with a live player's id shows that player, also when no config factory is set. */
    @Test
    public void aViewRegisteredByALivePlayersIdShowsThatPlayer() {
        // The repository is a shared singleton, so its config factory is saved and put back in the
        // finally block for the other tests.
        PlayerRepository.PlayerConfigFactory factory = PlayerRepository.INSTANCE.playerConfigFactory;
        PlayerRepository.INSTANCE.setPlayerConfigFactory(null);
        try {
            PlayerRepository.INSTANCE.register(view, null,
                    Collections.singletonList(new DefaultMediaItem(server.url("/video.m3u8"), "vod")));
            VDMSPlayer shown = view.getPlayer();
            PlayerView other = new PlayerView(view.getContext());
            // Registering with an existing player's id and no items reuses that player rather than
            // creating a new one.
            PlayerRepository.INSTANCE.register(other, shown.getPlayerId(), null);
            assertSame(shown, other.getPlayer());
        } finally {
            PlayerRepository.INSTANCE.setPlayerConfigFactory(factory);
        }
    }

    /** A player destroyed by its id is not handed out again: registering that id builds a new one. */
    @Test
    public void aPlayerDestroyedByIdIsNotBoundAgain() {
        List<MediaItem> items = Collections.<MediaItem>singletonList(new DefaultMediaItem(server.url("/video.m3u8"), "vod"));
        PlayerRepository.INSTANCE.register(view, null, items);
        String id = view.getPlayer().getPlayerId();
        // After destruction, the same id must not bring back the released player.
        PlayerRepository.INSTANCE.destroyPlayerById(id);

        PlayerView other = new PlayerView(view.getContext());
        PlayerRepository.INSTANCE.register(other, id, items);
        // The view gets a usable player: registering the destroyed id builds a new one from the
        // items.
        assertFalse(other.getPlayer().isReleased());
    }
}
