package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdkStartTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.NewsStandInServer;

/**
 * The SDK's metadata client asks the streams service for a video and hands back a media item with its
 * metadata and streams; a video the service doesn't know comes back with the service's status.
 */
@RunWith(RobolectricTestRunner.class)
public class SapiMediaItemDelegateTest {
    private NewsStandInServer server;

    @Before
    public void setUp() throws Exception {
        JSONObject video = new JSONObject().put("id", "v1")
                .put("status", new JSONObject().put("code", "100").put("msg", "ok"))
                .put("meta", new JSONObject().put("title", "Harbour at dawn").put("duration", 42))
                .put("streams", new JSONArray().put(new JSONObject().put("host", "http://localhost")
                        .put("path", "/v1/720.m3u8").put("mime_type", "application/x-mpegURL")
                        .put("width", 1280).put("height", 720).put("bitrate", 2400)));
        server = NewsStandInServer.start(0, new JSONObject().put("videos", new JSONArray().put(video)));
        YVideoSdkStartTest.startSdk();
        SapiMediaItemProviderConfig.getInstance().getFeatureManager().setSapiStreamsUrlOverride(
                "http://localhost:" + server.getPort() + "/v1/video/sapi/streams/%s");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SapiMediaItem fetch(String id) throws InterruptedException {
        SapiMediaItem asked = new SapiMediaItem();
        asked.setMediaItemIdentifier(SapiMediaItemIdentifier.builder().id(id).build());
        List<SapiMediaItem> answer = new ArrayList<>();
        YVideoSdk.getInstance().getMediaItemDelegate().getMediaItem(null, asked, answer::addAll);
        for (int i = 0; i < 500 && answer.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, answer.size());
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
}
