/*
 * Opens each kind of comments screen (main stream, replies, deep link and trending tag) over a
 * local comments server and checks which messages each one lists. It also checks how share
 * buttons, user labels and image attributions render. setUp seeds ctx-1 with two comments by u-2,
 * the second tagged nba, and a reply by u-1 to m1, plus one ctx-2 comment; two tests reseed with
 * their own data. shown turns a screen's stream into the ids it lists, so the tests compare ids.
 * Several tests first call launchCanvassActivity and drop its intent before starting the screen
 * under test.
 */
package com.yahoo.canvass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.stream.data.entity.label.ComposeUserLabel;
import com.yahoo.canvass.stream.data.entity.label.UserLabelsConfig;
import com.yahoo.canvass.stream.data.entity.message.Message;
import com.yahoo.canvass.stream.data.service.CanvassInjector;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import com.yahoo.canvass.stream.external.api.CanvassShareContent;
import com.yahoo.canvass.stream.ui.view.activity.CanvassActivity;
import com.yahoo.canvass.stream.ui.view.activity.DeepLinkActivity;
import com.yahoo.canvass.stream.ui.view.activity.ReplyActivity;
import com.yahoo.canvass.stream.ui.view.activity.TrendingTagActivity;
import com.yahoo.canvass.stream.ui.view.adapter.StreamAdapter;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
import com.yahoo.mobile.common.util.CanvassManager;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanvassStreamTest {
    private CanvassManager manager;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        manager = CommentsServer.start("{'me':'u-1','users':[{'guid':'u-1','nickname':'Ann'},{'guid':'u-2','nickname':'Bo'}],"
                + "'messages':["
                + "{'namespace':'yahoo_content','contextId':'ctx-1','author':'u-2','userText':'first comment'},"
                + "{'namespace':'yahoo_content','contextId':'ctx-1','author':'u-2','userText':'about #nba','tags':['nba']},"
                + "{'namespace':'yahoo_content','contextId':'ctx-1','author':'u-1','userText':'a reply','replyTo':'m1'},"
                + "{'namespace':'yahoo_content','contextId':'ctx-2','author':'u-2','userText':'elsewhere'}]}");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Waits until at least one Message row exists, then collects the ids in adapter order. If the
     * wait times out, the result of awaitMain is ignored and the list may be empty.
     */
    private static List<String> shown(Activity screen) throws InterruptedException {
        RecyclerView stream = screen.findViewById(R.id.stream_view);
        StreamAdapter adapter = (StreamAdapter) stream.getAdapter();
        List<String> ids = new ArrayList<>();
        CommentsServer.awaitMain(() -> adapter.getObjects().stream().anyMatch(item -> item instanceof Message));
        for (Object item : adapter.getObjects()) {
            if (item instanceof Message) {
                Message m = (Message) item;
                // A reply is listed by its reply id, so the seeded reply reads as r3, while a
                // top-level comment is listed by its message id.
                ids.add(m.getReplyId() != null ? m.getReplyId() : m.getMessageId());
            }
        }
        return ids;
    }

    @Test
    public void commentsScreenShowsTheContextsComments() throws Exception {
        manager.startActivity(CanvassManager.DEFAULT, host, "ctx-1", "An article");
        Intent started = shadowOf(host).getNextStartedActivity();
        CanvassActivity screen = Robolectric.buildActivity(CanvassActivity.class, started).setup().get();

        // m2 comes before m1. The reply r3 and the ctx-2 comment are not in this top-level stream.
        assertEquals(List.of("m2", "m1"), shown(screen));
    }

    @Test
    public void replyScreenShowsTheMessageAndItsReplies() throws Exception {
        CanvassParams params = manager.buildParams(CanvassManager.DEFAULT, "ctx-1").build();
        // The parent is built by hand with only the fields that locate m1.
        Message parent = new Message();
        parent.setMessageId("m1");
        parent.setContextId("ctx-1");
        parent.setNamespace("yahoo_content");
        manager.getCanvass().launchCanvassActivity(host, params);
        // Reading the recorded intent removes it, so the next read returns the reply screen's
        // intent.
        shadowOf(host).getNextStartedActivity();

        ReplyActivity.Companion.start(host, params, parent);
        ReplyActivity screen = Robolectric.buildActivity(ReplyActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();

        // Polls because the replies can arrive after the screen is set up. shown's
        // InterruptedException is turned into false.
        assertTrue(CommentsServer.awaitMain(() -> {
            try {
                return shown(screen).contains("r3");
            } catch (InterruptedException e) {
                return false;
            }
        }));
    }

    @Test
    public void replyScreenKeepsTheStreamsSharing() throws Exception {
        CanvassParams params = manager.buildParams(CanvassManager.DEFAULT, "ctx-1").build();
        // Sharing is set on the same parameters passed to the reply screen, which must keep it.
        params.setEnableCommentSharing(true);
        params.setCanvassShareContent(new CanvassShareContent.Builder().contextUrl("https://news.example/a1").build());
        Message parent = new Message();
        parent.setMessageId("m1");
        parent.setContextId("ctx-1");
        parent.setNamespace("yahoo_content");
        manager.getCanvass().launchCanvassActivity(host, params);
        shadowOf(host).getNextStartedActivity();

        ReplyActivity.Companion.start(host, params, parent);
        ReplyActivity screen = Robolectric.buildActivity(ReplyActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        // m1 is the parent that the reply screen lists.
        assertTrue(shown(screen).contains("m1"));
        ServerScreenTestBase.layOut(screen);

        RecyclerView stream = screen.findViewById(R.id.stream_view);
        boolean shareShown = false;
        // Passes if any laid-out row has a visible share view. Rows without one give null and are
        // skipped.
        for (int i = 0; i < stream.getChildCount(); i++) {
            View share = stream.getChildAt(i).findViewById(R.id.comments_share);
            shareShown |= share != null && share.getVisibility() == View.VISIBLE;
        }
        assertTrue(shareShown);
    }

    @Test
    public void deepLinkShowsTheLinkedMessageFirst() throws Exception {
        CanvassParams params = manager.buildParams(CanvassManager.DEFAULT, "ctx-1").build();
        Message linked = new Message();
        linked.setMessageId("m1");
        linked.setContextId("ctx-1");
        linked.setNamespace("yahoo_content");
        manager.getCanvass().launchCanvassActivity(host, params);
        shadowOf(host).getNextStartedActivity();

        // The deep-link screen must list m1 first, although the main stream lists it second.
        DeepLinkActivity.Companion.start(host, linked, params, CanvassInjector.getDaggerStreamComponent().canvassCache());
        DeepLinkActivity screen = Robolectric.buildActivity(DeepLinkActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();

        assertEquals("m1", shown(screen).get(0));
    }

    @Test
    public void tagScreenShowsOnlyTheTagsComments() throws Exception {
        CanvassParams params = manager.buildParams(CanvassManager.DEFAULT, "ctx-1").build();
        manager.getCanvass().launchCanvassActivity(host, params);
        shadowOf(host).getNextStartedActivity();

        TrendingTagActivity.Companion.start(host, params, "#nba", CanvassInjector.getDaggerStreamComponent().canvassCache());
        TrendingTagActivity screen = Robolectric.buildActivity(TrendingTagActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // Only m2 carries the nba tag, so m1 and the reply are left out.
        assertEquals(List.of("m2"), shown(screen));
    }

    @Test
    public void userLabelsTakenFromTheComposeLabelsKeepTheirColors() throws Exception {
        // Reseeds with a single comment carrying the EXPERT label.
        manager = CommentsServer.start("{'me':'u-1','users':[{'guid':'u-2','nickname':'Bo'}],'messages':["
                + "{'namespace':'yahoo_content','contextId':'ctx-1','author':'u-2','userText':'labelled','userLabels':['EXPERT']}]}");
        // The asserts below expect holo_red_dark as the label's text color and white as its
        // background fill, the fourth and fifth arguments here.
        ComposeUserLabel expert = new ComposeUserLabel("expert", "Expert", 0, android.R.color.holo_red_dark, android.R.color.white, 0);
        CanvassParams params = manager.buildParams(CanvassManager.DEFAULT, "ctx-1")
                .userLabelsConfig(new UserLabelsConfig("", List.of(expert), List.of(), false)).build();
        manager.getCanvass().launchCanvassActivity(host, params);
        CanvassActivity screen = Robolectric.buildActivity(CanvassActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(List.of("m1"), shown(screen));
        ServerScreenTestBase.layOut(screen);

        // Looked up after layout, once the row and its label have been drawn.
        TextView label = screen.findViewById(R.id.message_user_label_text_view);
        assertEquals("Expert", label.getText().toString());
        assertEquals(screen.getColor(android.R.color.holo_red_dark), label.getCurrentTextColor());
        // The label's background is its parent's GradientDrawable, whose fill color must be white.
        assertEquals(screen.getColor(android.R.color.white),
                ((GradientDrawable) ((View) label.getParent()).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void animatedGifCommentShowsItsAttribution() throws Exception {
        File gif = File.createTempFile("comment", ".gif"); // a one-pixel GIF
        Files.write(gif.toPath(), Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", Base64.DEFAULT));
        // The comment has an IMAGE detail that points at the temp file as a 2 by 1 GIF, with an
        // attribution name.
        manager = CommentsServer.start("{'me':'u-1','users':[{'guid':'u-2','nickname':'Bo'}],'messages':["
                + "{'namespace':'yahoo_content','contextId':'ctx-1','author':'u-2','userText':'look','details':[{'type':'IMAGE',"
                + "'image':{'url':'" + gif.toURI() + "','width':2,'height':1,'mimeType':'image/gif'},'attribution':{'name':'Tumblr'}}]}]}");
        manager.startActivity(CanvassManager.DEFAULT, host, "ctx-1", "An article");
        CanvassActivity screen = Robolectric.buildActivity(CanvassActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(List.of("m1"), shown(screen));
        // Layout draws the image row, so the attribution view can be found.
        ServerScreenTestBase.layOut(screen);

        TextView attribution = screen.findViewById(R.id.attribution_source_name);
        // The attribution may become visible only after the image is handled, so the test waits
        // for it.
        assertTrue(CommentsServer.awaitMain(() -> attribution.getVisibility() == View.VISIBLE));
        // The shown text must contain the attribution name from the seed.
        assertTrue(attribution.getText().toString().contains("Tumblr"));
    }
}
