package com.yahoo.mobile.client.android.newsabu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.dratemex.mobile.client.android.player.LocalHls;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdkStartTest;
import com.yahoo.mobile.client.android.yvideosdk.YVideoToolbox;
import com.yahoo.mobile.client.android.yvideosdk.callback.application.YToolboxNetworkChangeReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.NewsStandInServer;

/** The app's inline player over the video SDK with the metadata stand-in and a local stream: a failed stream or an
 *  unknown video id turns the player to its error status and a reconnect reloads the video; captions show their button;
 *  a video with an ad config plays the preroll the breaks stand-in resolves, then the video, and its impression and
 *  quartile pixels and the playback beacons reach the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InlineVideoStreamTest {
    private LocalHls hls;
    private NewsStandInServer server;
    private FeatureManager features;
    private ImageView playButton;

    @Before
    public void setUp() throws Exception {
        hls = new LocalHls();
        JSONArray videos = new JSONArray();
        for (String path : new String[] {"/video.m3u8", "/captioned.m3u8"}) {
            videos.put(new JSONObject().put("id", path.substring(1, path.indexOf('.')))
                    .put("status", new JSONObject().put("code", "100")).put("meta", new JSONObject().put("title", "Harbour"))
                    .put("streams", new JSONArray().put(new JSONObject().put("host", hls.url(""))
                            .put("path", path).put("mime_type", "application/x-mpegURL"))));
        }
        videos.put(new JSONObject(videos.get(0).toString()).put("id", "preroll").put("vrm", new JSONObject().put("schema",
                new JSONObject().put("pods", new JSONArray().put(new JSONObject().put("type", "PREROLL").put("slots",
                        new JSONArray().put(new JSONObject().put("type", "PREROLL").put("aeg", new JSONArray().put(new JSONObject().put("id", "a1"))))))))));
        JSONObject ad = new JSONObject().put("id", "ad1").put("type", "vast")
                .put("mediaFiles", new JSONArray().put(new JSONObject().put("url", hls.url("/video.m3u8"))));
        JSONObject preroll = new JSONObject().put("offsets", new JSONArray().put("pre")).put("type", "linear")
                .put("resolved", true).put("pods", new JSONArray().put(new JSONObject().put("label", "preroll")
                        .put("resolved", true).put("ads", new JSONArray().put(ad))));
        server = NewsStandInServer.start(0, new JSONObject().put("videos", videos).put("adBreaks", new JSONObject()
                .put("status", new JSONObject().put("code", 200).put("msg", "OK")).put("breaks", new JSONArray().put(preroll)))
                // the remote config's host of the video SDK's playback beacons: the server's beacon keeper, as in news.json
                .put("yconfig", new JSONObject().put("changeIndex", "1").put("features", new JSONObject().put("vsdk-android",
                        new JSONObject().put("log_video_direct_url", "localhost:8443/ads/beacon")))));
        YVideoSdkStartTest.startSdk();
        features = SapiMediaItemProviderConfig.getInstance().getFeatureManager();
        ServerScreenTestBase.pointLibrariesAt(RuntimeEnvironment.getApplication(), server.getPort());
        String base = "http://localhost:" + server.getPort();
        ad.put("trackings", new JSONObject().put("impression", new JSONArray().put(new JSONObject().put("urls",
                new JSONArray().put(base + "/ads/beacon/impression")))).put("midpoint", new JSONArray().put(
                new JSONObject().put("urls", new JSONArray().put(base + "/ads/beacon/q2")))));
    }

    @After
    public void tearDown() {
        features.setSapiStreamsUrlOverride(null);
        features.setThunderballBreaksEndpointOverride(null);
        server.stop();
        hls.stop();
    }

    /** Plays the video of the given id as the article page does; the play button starts it. */
    private YVideoToolbox play(String id) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        playButton = new ImageView(activity);
        ContentVideoManager manager = new ContentVideoManager();
        manager.initializeVideoElements("Article_Detail", root, id, activity, "", R.color.black,
                new int[] {640, 360}, playButton, null, "all");
        manager.enableLiveTag(true);
        shadowOf(Looper.getMainLooper()).idle();
        playButton.performClick();
        return manager.getPresentation().getPlayer();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS); // the player's clock ticks too
            Thread.sleep(10);
        }
    }

    @Test
    public void aStreamThatIsDownIsAnErrorAndTheReconnectReloadsIt() throws Exception {
        hls.down = true;
        YVideoToolbox toolbox = play("video");
        await(() -> toolbox.getPlaybackStatus() == YVideoPlayer.STATUS_ERROR);
        assertEquals(YVideoPlayer.STATUS_ERROR, toolbox.getPlaybackStatus());

        hls.down = false;
        // the SDK's connectivity receiver (registered once per process, on the first test's application) hears it
        new YToolboxNetworkChangeReceiver(YVideoSdk.getInstance().getManagedPlayers().iteratorStrong())
                .onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the video that was playing plays again: the play button, gone since the first tap, is no way back
        await(() -> toolbox.getPlaybackStatus() == YVideoPlayer.STATUS_PLAYING);
        assertEquals(YVideoPlayer.STATUS_PLAYING, toolbox.getPlaybackStatus());
        toolbox.destroy();
    }

    @Test
    public void anUnknownVideoIdIsAnErrorAndTheReconnectAsksForItAgain() throws Exception {
        YVideoToolbox toolbox = play("v-unknown");
        await(() -> toolbox.getPlaybackStatus() == YVideoPlayer.STATUS_ERROR);
        assertEquals(YVideoPlayer.STATUS_ERROR, toolbox.getPlaybackStatus());

        new YToolboxNetworkChangeReceiver(YVideoSdk.getInstance().getManagedPlayers().iteratorStrong())
                .onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotEquals(YVideoPlayer.STATUS_ERROR, toolbox.getPlaybackStatus());
        // the metadata service, asked again, still does not know the id
        await(() -> toolbox.getPlaybackStatus() == YVideoPlayer.STATUS_ERROR);
        assertEquals(YVideoPlayer.STATUS_ERROR, toolbox.getPlaybackStatus());
        toolbox.destroy();
    }

    @Test
    public void aCaptionedStreamShowsTheCaptionsButton() throws Exception {
        YVideoToolbox toolbox = play("captioned");
        View captions = toolbox.getPresentation().getContainer().findViewById(R.id.yahoo_videosdk_chrome_toggle_closed_captions);
        assertEquals(View.GONE, captions.getVisibility());
        await(() -> captions.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, captions.getVisibility());
        toolbox.destroy();
    }

    @Test
    public void aPrerollPlaysBeforeTheVideo() throws Exception {
        // the app's config set-up (which its start ran before this server was up) brings the remote config
        await(() -> { ConfigManager.getInstance(RuntimeEnvironment.getApplication()).setup();
                return "localhost:8443/ads/beacon".equals(features.getLogVideoDirectUrl()); });
        // the ad pixels' WorkManager starts from the manifest's start-up provider, as the process start creates it, and
        // waits for a connected, validated network, as a device has
        ServerScreenTestBase.startProviders(RuntimeEnvironment.getApplication());
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        YVideoToolbox toolbox = play("preroll");
        await(toolbox::isPlayingAd);
        assertTrue(toolbox.isPlayingAd());
        await(() -> !toolbox.isPlayingAd() && toolbox.getPlaybackStatus() == YVideoPlayer.STATUS_PLAYING);
        assertFalse(toolbox.isPlayingAd());
        assertEquals(YVideoPlayer.STATUS_PLAYING, toolbox.getPlaybackStatus());
        // the seek bar's ad marks: the preroll at 0, watched
        VDMSPlayer.AdBreaksProvider breaks = toolbox.getMediaPlayer().getAdBreaks();
        assertEquals(Collections.singletonList(0), breaks.getAdBreaksTime());
        assertTrue(breaks.hasWatchedAdBreak(0));
        // the ad's impression and midpoint pixels (its first progress tick is past the first quartile) and the playback
        // beacons reach the stand-in's beacon keeper
        String[] beacons = new String[1];
        await(() -> (beacons[0] = read(server.getPort())).contains("/ads/beacon/q2") && beacons[0].contains("/ads/beacon/p.gif"));
        assertTrue(beacons[0], beacons[0].contains("/ads/beacon/impression") && beacons[0].contains("/ads/beacon/q2"));
        assertTrue(beacons[0], beacons[0].contains("/ads/beacon/p.gif?evt="));
        toolbox.destroy();
    }

    /** The beacons the server's beacon keeper holds, a line each. */
    private static String read(int port) {
        try (InputStream in = new URL("http://localhost:" + port + "/ads/beacons").openStream()) {
            JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < list.length(); i++) {
                all.append(list.getString(i)).append('\n');
            }
            return all.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
