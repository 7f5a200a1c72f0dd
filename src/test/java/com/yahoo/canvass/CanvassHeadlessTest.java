/*
 * Calls the Canvass API without any screen and checks the results on a local comments server.
 * setUp seeds two ctx-1 comments (m1 by u-2 and m2 by the signed-in u-1) and one ctx-2 comment.
 * Votes, reports and deletes go through manager.getCanvass() and are confirmed by reading the
 * message back over HTTP with stored, which upDown and abuse wrap. One test instead goes through
 * the application's own CanvassManager and listens for its local broadcast.
 */
package com.yahoo.canvass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.common.util.CanvassManager;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CanvassHeadlessTest {
    private CanvassManager manager;

    @Before
    public void setUp() throws Exception {
        // The ctx-2 comment must never count toward ctx-1's total, which is therefore 2.
        manager = CommentsServer.start("{'me':'u-1','users':[{'guid':'u-1','nickname':'Ann'}],'messages':["
                + "{'namespace':'yahoo_content','contextId':'ctx-1','author':'u-2','userText':'one'},"
                + "{'namespace':'yahoo_content','contextId':'ctx-1','author':'u-1','userText':'two'},"
                + "{'namespace':'yahoo_content','contextId':'ctx-2','author':'u-2','userText':'three'}]}");
    }

    /**
     * Builds ctx-1 parameters. A null messageId gives the context-level parameters that count and
     * the namespace test use.
     */
    private CanvassParams params(String messageId) {
        return manager.buildParams(CanvassManager.DEFAULT, "ctx-1").messageId(messageId).build();
    }

    /** The comment as the stand-in server holds it. */
    private static JSONObject stored(String id) throws Exception {
        // Fetches one ctx-1 message and returns its canvassMessage object. An unknown id or an
        // unreadable body throws to the caller.
        URL url = new URL("http://localhost:" + CommentsServer.server.getPort()
                + "/canvass/ns/yahoo_content/contexts/ctx-1/messages/" + id);
        try (java.io.InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes())).getJSONObject("canvassMessage");
        }
    }

    @Test
    public void appsManagerBroadcastsTheContextsCommentCount() throws Exception {
        AtomicReference<Intent> got = new AtomicReference<>();
        // The receiver is registered before the fetch so the broadcast cannot be missed; it keeps
        // the last intent it receives.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.set(intent);
            }
        }, new IntentFilter("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_CANVASS_COMMENT_SUCCESS"));

        // Uses the application's manager rather than the field. The expected key_count of 2 leaves
        // out the ctx-2 comment.
        HomerunApplication.getCanvassManager().fetchTotalMessageCount(CanvassManager.DEFAULT, "ctx-1");

        assertTrue(CommentsServer.awaitMain(() -> got.get() != null));
        assertEquals("ctx-1", got.get().getStringExtra("key_content_uuid"));
        assertEquals(2, got.get().getIntExtra("key_count", -1));
    }

    @Test
    public void oneVoteAUserAndAReportIsCountedOnce() throws Exception {
        Canvass canvass = manager.getCanvass();
        // A second vote by the same user replaces the first. Example: up and then down gives 1/0
        // and then 0/1, not 1/1.
        canvass.voteOnMessage(params("m1"), true);
        assertTrue(CommentsServer.awaitMain(() -> upDown("m1").equals("1/0")));
        canvass.voteOnMessage(params("m1"), false);
        assertTrue(CommentsServer.awaitMain(() -> upDown("m1").equals("0/1")));

        // Two identical reports from the same user must leave abuseVoteCount at 1.
        canvass.reportMessage(params("m1"), "Spam");
        canvass.reportMessage(params("m1"), "Spam");
        assertTrue(CommentsServer.awaitMain(() -> abuse("m1") == 1));
    }

    @Test
    public void onlyTheAuthorDeletesAComment() throws Exception {
        // m1 is by u-2 and m2 by the signed-in u-1, so only m2's delete takes effect. The total
        // falls from 2 to 1, and m1 is still stored.
        manager.getCanvass().deleteMessage(params("m1"));
        manager.getCanvass().deleteMessage(params("m2"));

        assertTrue(CommentsServer.awaitMain(() -> count() == 1));
        assertEquals("m1", stored("m1").getString("messageId"));
    }

    @Test
    public void countsAndLaunchesNeedANamespace() {
        // A namespace of a single space counts as missing. Voting with parameters that have no
        // message id must also be rejected. Both throw at the call, before any result is awaited.
        CanvassParams blank = new CanvassParams.Builder().namespace(" ").contextId("ctx-1").build();
        assertThrows(IllegalArgumentException.class, () -> manager.getCanvass().getTotalMessageCount(blank));
        assertThrows(IllegalArgumentException.class, () -> manager.getCanvass().voteOnMessage(params(null), true));
    }

    private int count() {
        return manager.getCanvass().getTotalMessageCount(params(null)).blockingGet();
    }

    /**
     * Formats the stats as up/down, e.g. 1/0 after one up-vote. On failure it returns the
     * exception text, which never equals such a pair, so the wait keeps polling.
     */
    private static String upDown(String id) {
        try {
            JSONObject stats = stored(id).getJSONObject("reactionStats");
            return stats.getInt("upVoteCount") + "/" + stats.getInt("downVoteCount");
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Returns -1 on any failure, which never matches the expected count of 1.
     */
    private static int abuse(String id) {
        try {
            return stored(id).getJSONObject("reactionStats").getInt("abuseVoteCount");
        } catch (Exception e) {
            return -1;
        }
    }
}
