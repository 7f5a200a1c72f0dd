/*
 * Plays a video that has a resolved preroll from start to finish and checks that ad beacons are
 * produced. A local JSON server answers the video metadata, which carries an ad schema, and the
 * ad-breaks request; a LocalHls instance serves both the stream and the ad media. Once the SDK
 * delivers the item, the test wraps the BATS processor in place so that every beacon name is
 * recorded and still forwarded. It then plays the item in a PlayerView and waits for a
 * lifecycle-stage beacon. tearDown clears the endpoint overrides and puts back the processor
 * captured after start-up.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.LocalHls;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.PlayerRepository;
import com.dratemex.mobile.client.android.player.ui.PlayerView;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh.SkyhighAdsDelegate;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdkStartTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import server.NewsStandInServer;

/** A video whose metadata has an ad config gets the ads delegate, and the player asks the ad server for its preroll;
 *  the player's telemetry about the resolved preroll goes from the SDK's video analytics to the break item's ad
 *  event mediator, which sends its ad beacons through the processors Skyhigh's set-up installed. */
@RunWith(RobolectricTestRunner.class)
public class AdBreakPlaybackTest {
    private NewsStandInServer server;
    private LocalHls hls;
    private FeatureManager features;
    private BatsEventProcessor installed;

    @After
    public void tearDown() {
        // Resets both endpoint overrides to null and restores the processor that was installed
        // before the test wrapped it.
        features.setSapiStreamsUrlOverride(null);
        features.setThunderballBreaksEndpointOverride(null);
        SkyhighAdsDelegate.setBatsEventProcessor(installed);
        server.stop();
        hls.stop();
    }

    @Test
    public void resolvedPrerollOfAPlayingVideoReachesTheAdEventMediator() throws Exception {
        hls = new LocalHls();
        // The vrm schema has one PREROLL pod with one slot holding one ad entry, and this is what
        // gives the item its ad config. The stream host is the HLS server's base URL, so host plus
        // path names its playlist.
        JSONObject video = new JSONObject().put("id", "v1").put("status", new JSONObject().put("code", "100"))
                .put("meta", new JSONObject().put("title", "Harbour at dawn"))
                .put("vrm", new JSONObject().put("schema", new JSONObject().put("pods", new JSONArray().put(
                        new JSONObject().put("type", "PREROLL").put("slots", new JSONArray().put(new JSONObject()
                                .put("type", "PREROLL").put("aeg", new JSONArray().put(new JSONObject().put("id", "a1")))))))))
                .put("streams", new JSONArray().put(new JSONObject().put("host", hls.url(""))
                        .put("path", "/video.m3u8").put("mime_type", "application/x-mpegURL")));
        // The ad's only media file is the same local HLS playlist, so the preroll loads from the
        // same local server.
        JSONObject ad = new JSONObject().put("id", "ad1").put("type", "vast")
                .put("mediaFiles", new JSONArray().put(new JSONObject().put("url", hls.url("/video.m3u8"))));
        // A preroll break at offset pre, marked resolved at both the break level and the pod
        // level, holding the single ad.
        JSONObject preroll = new JSONObject().put("offsets", new JSONArray().put("pre")).put("type", "linear")
                .put("resolved", true).put("pods", new JSONArray().put(new JSONObject().put("label", "preroll")
                        .put("resolved", true).put("ads", new JSONArray().put(ad))));
        JSONObject adBreaks = new JSONObject().put("status", new JSONObject().put("code", 200).put("msg", "OK"))
                .put("breaks", new JSONArray().put(preroll));
        // One server on a free port serves both answers.
        server = NewsStandInServer.start(0, new JSONObject().put("videos", new JSONArray().put(video)).put("adBreaks", adBreaks));
        YVideoSdkStartTest.startSdk();
        features = SapiMediaItemProviderConfig.getInstance().getFeatureManager();
        ServerScreenTestBase.pointLibrariesAt(RuntimeEnvironment.getApplication(), server.getPort());
        // Captured after start-up and before the item exists, so tearDown can restore it.
        installed = SkyhighAdsDelegate.getBatsEventProcessor();

        SapiMediaItem asked = new SapiMediaItem();
        asked.setMediaItemIdentifier(SapiMediaItemIdentifier.builder().id("v1").build());
        List<MediaItem> items = new ArrayList<>();
        YVideoSdk.getInstance().getMediaItemDelegate().getMediaItem(null, asked, items::addAll);
        // Waits for the item for up to 500 rounds of looper idling and a 10 ms sleep, about 5
        // seconds.
        for (int i = 0; i < 500 && items.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the beacons that the processor Skyhigh's set-up installed (with the item) is handed
        BatsEventProcessor bats = SkyhighAdsDelegate.getBatsEventProcessor();
        // A concurrent set lets the polling loop read it while the wrapper adds names from
        // whichever thread emits a beacon.
        Set<String> beacons = ConcurrentHashMap.newKeySet();
        SkyhighAdsDelegate.setBatsEventProcessor(event -> {
            beacons.add(event.getBeaconName());
            // Each event still reaches the captured processor, so the wrapper only observes.
            bats.outputToBats(event);
        });
        PlayerView view = new PlayerView(Robolectric.buildActivity(Activity.class).setup().get());
        // Registering the fetched items gives the view's player the video together with its ad
        // config.
        PlayerRepository.INSTANCE.register(view, null, items);
        VDMSPlayer player = view.getPlayer();
        player.play();
        // Stops polling as soon as the lifecycle-stage beacon is seen, or after about 5 seconds.
        for (int i = 0; i < 500 && !beacons.contains("adlifecyclestage"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Released before the assertion so playback stops whatever the outcome.
        player.release();

        // the ad request's play beacon, then the stage "ad break received from the ad server"
        assertTrue(beacons.toString(), beacons.contains("adplay") && beacons.contains("adlifecyclestage"));
    }
}
