package com.yahoo.canvass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.stream.data.entity.message.Message;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import com.yahoo.canvass.stream.ui.view.activity.CanvassActivity;
import com.yahoo.canvass.stream.ui.view.activity.DeepLinkActivity;
import com.yahoo.canvass.stream.ui.view.activity.ReplyActivity;
import com.yahoo.canvass.stream.ui.view.activity.TrendingTagActivity;
import com.yahoo.canvass.stream.ui.view.adapter.StreamAdapter;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CanvassStreamTest {
    private static final String MESSAGE =
            "{\"messageId\":\"%s\",\"contextId\":\"ctx-1\",\"namespace\":\"news\",\"index\":\"i-%s\","
                    + "\"meta\":{\"type\":\"TEXT\",\"createdAt\":1700000000,\"author\":{\"guid\":\"u-%s\",\"nickname\":\"User %s\"}},"
                    + "\"details\":{\"userText\":\"%s\"},"
                    + "\"reactionStats\":{\"upVoteCount\":1,\"downVoteCount\":0,\"abuseVoteCount\":0,\"replyCount\":0}}";

    private final FakeCanvassServer server = new FakeCanvassServer();
    private final List<Activity> signInRequests = new ArrayList<>();

    @Before
    public void setUp() {
        System.setProperty("canvass.apiEndpoint", "Mock");
        Canvass.init(new Canvass.Config.Builder()
                .context(RuntimeEnvironment.getApplication())
                .cookieProvider(FakeCanvassServer.cookies())
                .oAuthApiKey("test-key")
                .oAuthApiSecret("test-secret")
                .okHttpClient(server.client())
                .threadPool(Runnable::run)
                .userAuthenticationListener(signInRequests::add)
                .build());
    }

    @After
    public void tearDown() {
        System.clearProperty("canvass.apiEndpoint");
    }

    private static String message(String id, String text) {
        return String.format(MESSAGE, id, id, id, id, text);
    }

    @Test
    public void launchShowsTheContextsComments() throws Exception {
        server.answer("/ns/news/contexts/ctx-1/messageswithreplies",
                "{\"canvassMessages\":[" + message("m1", "first comment") + "," + message("m2", "second comment") + "],"
                        + "\"total\":{\"count\":2}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CanvassParams params = new CanvassParams.Builder().namespace("news").contextId("ctx-1").build();

        Canvass.getInstance().launchCanvassActivity(host, params);
        Intent started = shadowOf(host).getNextStartedActivity();
        CanvassActivity screen = Robolectric.buildActivity(CanvassActivity.class, started).setup().get();
        RecyclerView stream = screen.findViewById(R.id.stream_view);
        StreamAdapter adapter = (StreamAdapter) stream.getAdapter();
        FakeCanvassServer.awaitMain(() -> adapter.getObjects().stream().anyMatch(item -> item instanceof Message));

        List<String> shown = new ArrayList<>();
        for (Object item : adapter.getObjects()) {
            if (item instanceof Message) {
                shown.add(((Message) item).getMessageId());
            }
        }
        assertEquals(List.of("m1", "m2"), shown);
        boolean askedForComments = false;
        for (okhttp3.Request request : server.requests) {
            askedForComments |= request.url().encodedPath().endsWith("/messageswithreplies");
        }
        assertTrue(askedForComments);
    }

    @Test
    public void replyScreenShowsTheMessagesReplies() throws Exception {
        server.answer("/ns/news/contexts/ctx-1/messages/m1/replies",
                "{\"canvassReplies\":[" + message("r1", "a reply") + "],\"total\":{\"count\":1}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CanvassParams params = new CanvassParams.Builder().namespace("news").contextId("ctx-1").build();
        Message parent = new com.google.gson.Gson().fromJson(message("m1", "first comment"), Message.class);
        Canvass.getInstance().launchCanvassActivity(host, params);
        shadowOf(host).getNextStartedActivity();

        ReplyActivity.Companion.start(host, params, parent);
        Intent started = shadowOf(host).getNextStartedActivity();
        ReplyActivity screen = Robolectric.buildActivity(ReplyActivity.class, started).setup().get();
        RecyclerView stream = screen.findViewById(R.id.stream_view);
        StreamAdapter adapter = (StreamAdapter) stream.getAdapter();
        FakeCanvassServer.awaitMain(() -> adapter.getObjects().stream().filter(item -> item instanceof Message).count() > 1);

        List<String> shown = new ArrayList<>();
        for (Object item : adapter.getObjects()) {
            if (item instanceof Message) {
                shown.add(((Message) item).getMessageId());
            }
        }
        assertEquals(List.of("m1", "r1"), shown);
    }

    @Test
    public void deepLinkPinsTheLinkedMessage() throws Exception {
        server.answer("/ns/news/contexts/ctx-1/messages/m9", "{\"canvassMessage\":" + message("m9", "linked comment") + "}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CanvassParams params = new CanvassParams.Builder().namespace("news").contextId("ctx-1").build();
        Message linked = new com.google.gson.Gson().fromJson(message("m9", "linked comment"), Message.class);
        Canvass.getInstance().launchCanvassActivity(host, params);
        shadowOf(host).getNextStartedActivity();

        DeepLinkActivity.Companion.start(host, linked, params,
                com.yahoo.canvass.stream.data.service.CanvassInjector.getDaggerStreamComponent().canvassCache());
        Intent started = shadowOf(host).getNextStartedActivity();
        DeepLinkActivity screen = Robolectric.buildActivity(DeepLinkActivity.class, started).setup().get();
        RecyclerView stream = screen.findViewById(R.id.stream_view);
        StreamAdapter adapter = (StreamAdapter) stream.getAdapter();
        FakeCanvassServer.awaitMain(() -> adapter.getObjects().get(0) instanceof Message);

        assertEquals("m9", ((Message) adapter.getObjects().get(0)).getMessageId());
    }

    @Test
    public void tagScreenAsksForTheTagsComments() throws Exception {
        server.answer("/ns/news/contexts/ctx-1/messageswithreplies",
                "{\"canvassMessages\":[" + message("m5", "about #nba") + "],\"total\":{\"count\":1}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CanvassParams params = new CanvassParams.Builder().namespace("news").contextId("ctx-1").build();
        Canvass.getInstance().launchCanvassActivity(host, params);
        shadowOf(host).getNextStartedActivity();

        TrendingTagActivity.Companion.start(host, params, "#nba",
                com.yahoo.canvass.stream.data.service.CanvassInjector.getDaggerStreamComponent().canvassCache());
        Intent started = shadowOf(host).getNextStartedActivity();
        TrendingTagActivity screen = Robolectric.buildActivity(TrendingTagActivity.class, started).setup().get();
        RecyclerView stream = screen.findViewById(R.id.stream_view);
        StreamAdapter adapter = (StreamAdapter) stream.getAdapter();
        FakeCanvassServer.awaitMain(() -> adapter.getObjects().stream().anyMatch(item -> item instanceof Message));

        String filterTags = null;
        for (okhttp3.Request request : server.requests) {
            if (request.url().encodedPath().endsWith("/messageswithreplies")) {
                filterTags = request.url().queryParameter("filterTags");
            }
        }
        assertTrue(String.valueOf(filterTags), filterTags != null && filterTags.contains("nba"));
    }
}
