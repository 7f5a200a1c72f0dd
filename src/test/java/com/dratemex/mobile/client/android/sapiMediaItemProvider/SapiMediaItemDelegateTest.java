/*
 * Exercises the SDK's media item delegate against a local JSON server that serves three linked
 * videos. serve starts the server on a free port, starts the SDK and points the libraries at that
 * port, and it must run before any delegate call; tearDown stops the server after every test.
 * Requests are built by asked from an identifier alone, and await polls the main looper until the
 * callback fills the list. The last test parses a recommendations response with Gson directly, so
 * its URLs come from that JSON and not from the server.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiRecommendationsConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.RecommendedMediaItemResponse;
import com.google.gson.Gson;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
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
import java.util.Arrays;
import java.util.List;

import server.NewsStandInServer;

/**
 * The SDK's metadata client asks the streams service for a video and hands back a media item with its
 * metadata and streams; a video the service doesn't know comes back with the service's status.
 */
@RunWith(RobolectricTestRunner.class)
public class SapiMediaItemDelegateTest {
    /**
     * Set by every test, either through serve or directly, and stopped in tearDown.
     */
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
        // The videos array is added to the caller's object; v1 lists v2 and v3 as related and the
        // other two list none. Port 0 lets the server pick a free port, which getPort reads back.
        server = NewsStandInServer.start(0, data.put("videos", new JSONArray().put(video("v1", "Harbour at dawn", "v2", "v3"))
                .put(video("v2", "Gulls over the pier")).put(video("v3", "Night ferry"))));
        YVideoSdkStartTest.startSdk();
        ServerScreenTestBase.pointLibrariesAt(RuntimeEnvironment.getApplication(), server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SapiMediaItem asked(String id) {
        SapiMediaItem asked = new SapiMediaItem();
        // Only the identifier is set, so the delegate has to fetch everything else.
        asked.setMediaItemIdentifier(SapiMediaItemIdentifier.builder().id(id).build());
        return asked;
    }

    private static List<SapiMediaItem> await(List<SapiMediaItem> answer) throws InterruptedException {
        // Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds. The
        // list is returned even if it is still empty, so callers assert its size.
        for (int i = 0; i < 500 && answer.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer;
    }

    private SapiMediaItem fetch(String id) throws Exception {
        serve(new JSONObject());
        List<SapiMediaItem> answer = new ArrayList<>();
        // The callback adds the delivered items to the list that await polls.
        YVideoSdk.getInstance().getMediaItemDelegate().getMediaItem(null, asked(id), answer::addAll);
        // Exactly one item is expected for one identifier, whether or not the video exists.
        assertEquals(1, await(answer).size());
        return answer.get(0);
    }

    @Test
    public void videoComesBackWithMetadataAndStreams() throws Exception {
        SapiMediaItem item = fetch("v1");

        assertEquals("100", item.getStatusCode());
        assertEquals("v1", item.getMediaItemIdentifier().getId());
        assertEquals("Harbour at dawn", item.getMetaData().getTitle());
        // The stream URL is the entry's host followed by its path.
        assertEquals("http://localhost/v1/720.m3u8", item.getSource().getStreamingUrl());
    }

    @Test
    public void unknownVideoCarriesTheServiceStatus() throws Exception {
        SapiMediaItem item = fetch("nope");

        // The server does not know this id, so the item carries the service's 404 status and no
        // source.
        assertEquals("404", item.getStatusCode());
        assertEquals(null, item.getSource());
    }

    @Test
    public void itemWithoutIdentifierGivesNoRequest() throws Exception {
        serve(new JSONObject());
        // The delegate returns null for an item without an identifier, and the callback is a no-op
        // since nothing should be delivered.
        assertNull(YVideoSdk.getInstance().getMediaItemDelegate().getMediaItem(null, new SapiMediaItem(), items -> { }));
    }

    @Test
    public void recommendationsNamingAVideoTwiceAllComeBack() throws Exception {
        // v1 names v2 twice among its related ids, and the expected list keeps both the duplicate
        // and the order.
        server = NewsStandInServer.start(0, new JSONObject().put("videos", new JSONArray()
                .put(video("v1", "Harbour at dawn", "v2", "v3", "v2")).put(video("v2", "Gulls over the pier"))
                .put(video("v3", "Night ferry"))));
        YVideoSdkStartTest.startSdk();
        ServerScreenTestBase.pointLibrariesAt(RuntimeEnvironment.getApplication(), server.getPort());
        List<SapiMediaItem> answer = new ArrayList<>();
        YVideoSdk.getInstance().getMediaItemDelegate().getRecommendedMediaItems(null, asked("v1"), answer::addAll,
                SapiRecommendationsConfig.builder().build());
        List<String> titles = new ArrayList<>();
        for (SapiMediaItem item : await(answer)) {
            // An item without metadata adds its status code instead of a title, so a failed lookup
            // shows in the assertion message instead of throwing.
            titles.add(item.getMetaData() == null ? item.getStatusCode() : item.getMetaData().getTitle());
        }
        assertEquals(Arrays.asList("Gulls over the pier", "Night ferry", "Gulls over the pier"), titles);
    }

    @Test
    public void recommendedStreamUrlsEndInM3u8Once() throws Exception {
        serve(new JSONObject());
        // The first URL already has .m3u8 before its query, and the second has no extension.
        List<SapiMediaItem> items = new Gson().fromJson("{\"channel\":{\"result\":[{\"videos\":["
                + "{\"id\":\"a\",\"title\":\"A\",\"description\":\"\",\"duration\":1,\"view_count\":1,"
                + "\"streaming_url\":\"http://localhost/a.m3u8?x=1\",\"instrument\":{\"rid\":\"r\"}},"
                + "{\"id\":\"b\",\"title\":\"B\",\"description\":\"\",\"duration\":1,\"view_count\":1,"
                + "\"streaming_url\":\"http://localhost/b\"}]}]}}", RecommendedMediaItemResponse.class)
                .getRelatedVideosList();
        assertEquals("http://localhost/a.m3u8?x=1", items.get(0).getSource().getStreamingUrl());
        // The expected results are that a stays as given and b gets .m3u8 appended once.
        assertEquals("http://localhost/b.m3u8", items.get(1).getSource().getStreamingUrl());
    }
}
