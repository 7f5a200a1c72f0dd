package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiRecommendationsConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiOkHttp;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.utils.XAuthUtil;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdkStartTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import server.NewsStandInServer;

/**
 * The SDK's metadata client asks the streams service for a video and hands back a media item with its
 * metadata and streams; a video the service doesn't know comes back with the service's status; recommendations
 * of a video come back as their own media items.
 */
@RunWith(RobolectricTestRunner.class)
public class SapiMediaItemDelegateTest {
    private NewsStandInServer server;

    private static JSONObject video(String id, String title, String... related) throws Exception {
        return new JSONObject().put("id", id).put("related", new JSONArray(related))
                .put("status", new JSONObject().put("code", "100").put("msg", "ok"))
                .put("meta", new JSONObject().put("title", title).put("duration", 42))
                .put("streams", new JSONArray().put(new JSONObject().put("host", "http://localhost")
                        .put("path", "/" + id + "/720.m3u8").put("mime_type", "application/x-mpegURL")
                        .put("width", 1280).put("height", 720).put("bitrate", 2400)));
    }

    private void serve(JSONObject data) throws Exception {
        server = NewsStandInServer.start(0, data.put("videos", new JSONArray().put(video("v1", "Harbour at dawn", "v2", "v3"))
                .put(video("v2", "Gulls over the pier")).put(video("v3", "Night ferry"))));
        YVideoSdkStartTest.startSdk();
        String base = "http://localhost:" + server.getPort() + "/v1/video/";
        SapiMediaItemProviderConfig.getInstance().getFeatureManager().setSapiStreamsUrlOverride(base + "sapi/streams/%s");
        SapiMediaItemProviderConfig.getInstance().getFeatureManager().setRelatedVideoApiBaseUrlOverride(
                base + "alias/channels/wf-channel=related-videos");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SapiMediaItem asked(String id) {
        SapiMediaItem asked = new SapiMediaItem();
        asked.setMediaItemIdentifier(SapiMediaItemIdentifier.builder().id(id).build());
        return asked;
    }

    private static List<SapiMediaItem> await(List<SapiMediaItem> answer) throws InterruptedException {
        for (int i = 0; i < 500 && answer.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer;
    }

    private SapiMediaItem fetch(String id) throws Exception {
        serve(new JSONObject());
        List<SapiMediaItem> answer = new ArrayList<>();
        YVideoSdk.getInstance().getMediaItemDelegate().getMediaItem(null, asked(id), answer::addAll);
        assertEquals(1, await(answer).size());
        return answer.get(0);
    }

    @Test
    public void videoComesBackWithMetadataAndStreams() throws Exception {
        SapiMediaItem item = fetch("v1");

        assertEquals("100", item.getStatusCode());
        assertEquals("v1", item.getMediaItemIdentifier().getId());
        assertEquals("Harbour at dawn", item.getMetaData().getTitle());
        assertEquals("http://localhost/v1/720.m3u8", item.getSource().getStreamingUrl());
    }

    @Test
    public void unknownVideoCarriesTheServiceStatus() throws Exception {
        SapiMediaItem item = fetch("nope");

        assertEquals("404", item.getStatusCode());
        assertEquals(null, item.getSource());
    }

    /** Recommendations of a video: the related page the config asks for, then those videos' own metadata, fetched
     *  with the X-Auth header that the metadata service checks (signed with the key of R.raw.yvideo_api_key) once the
     *  item has a location and the service's host is the SAPI host of the config. */
    @Test
    public void recommendationsComeBackSignedWithTheirStreams() throws Exception {
        Properties key = XAuthUtil.getXAuthAPIProperties(SapiMediaItemProviderConfig.getInstance());
        serve(new JSONObject().put("xAuthKey", key.getProperty("YVideoAPIXAuthKey")).put("yconfig", new JSONObject()
                .put("changeIndex", "1").put("features", new JSONObject().put("vsdk-android",
                        new JSONObject().put("sapi_host_prefix", "localhost")))));
        // asked again until taken: a set-up still running for an earlier test (and its server) lets this call pass
        for (int i = 0; i < 1000 && !"localhost".equals(SapiMediaItemProviderConfig.getInstance().getSapiHostNamePrefix()); i++) {
            ConfigManager.getInstance(RuntimeEnvironment.getApplication()).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        SapiMediaItem asked = asked("v1");
        Location here = new Location("test");
        here.setLatitude(48.2);
        here.setLongitude(16.4);
        asked.setLocation(here);
        List<SapiMediaItem> answer = new ArrayList<>();
        try {
            YVideoSdk.getInstance().getMediaItemDelegate().getRecommendedMediaItems(null, asked, answer::addAll,
                    SapiRecommendationsConfig.builder().start(0).count(1).build());
            await(answer);
        } finally {
            SapiOkHttp.getInstance().setLocation(null);
        }

        assertEquals(1, answer.size());
        assertEquals("100", answer.get(0).getStatusCode());
        assertEquals("Gulls over the pier", answer.get(0).getMetaData().getTitle());
        assertEquals("http://localhost/v2/720.m3u8", answer.get(0).getSource().getStreamingUrl());
    }
}
