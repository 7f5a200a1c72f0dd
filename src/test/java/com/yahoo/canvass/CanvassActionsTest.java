/*
 * Drives the comments screens through their user actions against a local comments server that each
 * test seeds, then checks both what the server stores and what the stream list shows. Each test
 * calls CommentsServer.start, which returns the CanvassManager that every helper reads, so the
 * manager field must be set before openComments or count runs. openComments launches the comments
 * activity from a plain host activity and waits for the stream to fill. messages and showsPosted
 * read the Message rows of that stream's adapter, while count and replyCount ask the server
 * directly, so each test can compare the screen with the stored data.
 */
package com.yahoo.canvass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import androidx.fragment.app.FragmentActivity;
import com.yahoo.canvass.stream.data.entity.message.Message;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import com.yahoo.canvass.stream.ui.view.activity.CanvassActivity;
import com.yahoo.canvass.stream.ui.view.activity.ReplyActivity;
import com.yahoo.canvass.stream.ui.view.fragment.OptionsDialogFragment;
import com.yahoo.canvass.stream.ui.view.fragment.StreamFragment;
import com.yahoo.canvass.stream.utils.UserAuthUtils;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.common.util.CanvassManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanvassActionsTest {
    /**
     * Two comments in context ctx-1, the first by u-2 and the second by u-1, which the tests find
     * as m1 and m2 in that order. The string closes the JSON object, so each test prepends an
     * opening brace plus any 'me' and 'users' entries. Seeds that name u-1 as 'me' make m2 the
     * signed-in user's own comment.
     */
    private static final String MESSAGES = "'messages':["
            + "{'namespace':'yahoo_content','contextId':'ctx-1','author':'u-2','userText':'first'},"
            + "{'namespace':'yahoo_content','contextId':'ctx-1','author':'u-1','userText':'mine'}]}";

    /**
     * Set at the start of each test from CommentsServer.start; openComments, count and the inline
     * count checks all read it.
     */
    private CanvassManager manager;

    /**
     * The manager only records the start on the host's shadow, so the started intent is built into
     * a real CanvassActivity here. The fragment is found by the tag rootFragmentTag. The wait
     * needs more than one adapter item so that the seeded comments have arrived before the test
     * acts.
     */
    private StreamFragment openComments(Activity host) throws Exception {
        manager.startActivity(CanvassManager.DEFAULT, host, "ctx-1", "An article");
        CanvassActivity screen = Robolectric.buildActivity(CanvassActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        StreamFragment fragment = (StreamFragment) screen.getSupportFragmentManager().findFragmentByTag("rootFragmentTag");
        // The list fills asynchronously, so this polls on the main thread; getView is checked for
        // null first because the view may not exist yet.
        assertTrue(CommentsServer.awaitMain(() -> fragment.getView() != null
                && ((androidx.recyclerview.widget.RecyclerView) fragment.getView().findViewById(R.id.stream_view))
                        .getAdapter().getItemCount() > 1));
        return fragment;
    }

    /**
     * Blocks for the ctx-1 total from the API. Example: the two seeded comments give 2, a
     * successful post makes it 3 and a delete makes it 1.
     */
    private int count() {
        CanvassParams params = manager.buildParams(CanvassManager.DEFAULT, "ctx-1").build();
        return manager.getCanvass().getTotalMessageCount(params).blockingGet();
    }

    @Test
    public void composedCommentIsPostedAndStored() throws Exception {
        // u-1 is both the signed-in user and, through MESSAGES, the author of m2.
        manager = CommentsServer.start("{'me':'u-1','users':[{'guid':'u-1','nickname':'Ann'}]," + MESSAGES);
        StreamFragment stream = openComments(Robolectric.buildActivity(Activity.class).setup().get());

        ((EditText) stream.requireView().findViewById(R.id.stream_input)).setText("a new comment");
        // The wait ensures the click takes the posting path rather than the sign-in prompt that
        // the signed-out test expects.
        assertTrue(CommentsServer.awaitMain(UserAuthUtils::isUserSignedIn));
        stream.requireView().findViewById(R.id.stream_post_button).performClick();

        // Both checks are needed: a count of 3 proves the server stored the comment, and
        // showsPosted proves the list now holds the server's copy.
        assertTrue(CommentsServer.awaitMain(() -> count() == 3 && showsPosted(stream, "a new comment")));
    }

    /** The messages that the screen's list holds. */
    private static java.util.stream.Stream<Message> messages(StreamFragment screen) {
        // Casts the list's adapter to StreamAdapter and keeps only Message items, skipping rows of
        // other types. The stream is built fresh on each call, so the suppliers in the tests
        // always see the current rows.
        return ((com.yahoo.canvass.stream.ui.view.adapter.StreamAdapter) ((androidx.recyclerview.widget.RecyclerView)
                screen.requireView().findViewById(R.id.stream_view)).getAdapter()).getObjects().stream()
                .filter(item -> item instanceof Message).map(item -> (Message) item);
    }

    /** Whether the screen lists the server's copy of a post (its answer came back), not the unposted preview. */
    private static boolean showsPosted(StreamFragment screen, String text) {
        // Example: while a post is pending, its row has the text 'a new comment' but type
        // UNPOSTED, so it fails until the server's answer replaces it.
        return messages(screen).anyMatch(message -> text.equals(message.getDetails().getContent())
                && !"UNPOSTED".equals(message.getMeta().getMessageType()));
    }

    @Test
    public void replyFromTheReplyScreenIsStoredUnderItsComment() throws Exception {
        manager = CommentsServer.start("{'me':'u-1','users':[{'guid':'u-1','nickname':'Ann'}]," + MESSAGES);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StreamFragment comments = openComments(host);
        // Re-reads the list on every call, because awaitMain needs the current rows rather than a
        // snapshot taken before they load.
        java.util.function.Supplier<java.util.Optional<Message>> listed = () -> messages(comments)
                .filter(message -> "m1".equals(message.getMessageId())).findFirst();
        assertTrue(CommentsServer.awaitMain(() -> listed.get().isPresent()));
        Message first = listed.get().get();

        // Calls the reply handler directly instead of clicking the row's icon. The ReplyActivity
        // is then built from the intent recorded on the comments activity.
        comments.onReplyIconClicked(first, false);
        ReplyActivity screen = Robolectric.buildActivity(ReplyActivity.class,
                shadowOf(comments.requireActivity()).getNextStartedActivity()).setup().get();
        // The reply screen hosts its stream in a container view, so the fragment is found by id
        // rather than by the root tag that openComments uses.
        StreamFragment replies = (StreamFragment) screen.getSupportFragmentManager().findFragmentById(R.id.canvass_stream_fragment_container);
        assertTrue(CommentsServer.awaitMain(() -> replies.getView() != null && UserAuthUtils.isUserSignedIn()));
        ((EditText) replies.requireView().findViewById(R.id.stream_input)).setText("a reply");
        replies.requireView().findViewById(R.id.stream_post_button).performClick();

        CanvassParams params = manager.buildParams(CanvassManager.DEFAULT, "ctx-1").build();
        // The ctx-1 total must stay at 2, so a reply does not add to it. m1's replyCount must read
        // 1, and the reply screen must show the posted reply.
        assertTrue(CommentsServer.awaitMain(() -> manager.getCanvass().getTotalMessageCount(params).blockingGet() == 2
                && replyCount("m1") == 1 && showsPosted(replies, "a reply")));
    }

    /**
     * Reads a message's replyCount straight from the server over HTTP. Any failure, such as an
     * unknown id or a missing field, returns -1, which never equals the expected 1, so a wait
     * keeps polling instead of throwing.
     */
    private static int replyCount(String id) {
        try (java.io.InputStream in = new java.net.URL("http://localhost:" + CommentsServer.server.getPort()
                + "/canvass/ns/yahoo_content/contexts/ctx-1/messages/" + id).openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes())).getJSONObject("canvassMessage")
                    .getJSONObject("reactionStats").getInt("replyCount");
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void signedOutPostAsksForSignInAndStoresNothing() throws Exception {
        // The seed has no 'me' entry, so no user is signed in.
        manager = CommentsServer.start("{" + MESSAGES);
        // the account library's start (not yet joined to the app's start)
        HomerunAccountManager.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StreamFragment stream = openComments(host);

        ((EditText) stream.requireView().findViewById(R.id.stream_input)).setText("a new comment");
        stream.requireView().findViewById(R.id.stream_post_button).performClick();

        // Checked at once without waiting: the click must not post, so the total stays at the
        // seeded 2.
        assertEquals(2, count());
        // The sign-in screen is looked for among the activities started from the application
        // context, not from the host.
        assertNotNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void optionsDeleteTheUsersOwnComment() throws Exception {
        manager = CommentsServer.start("{'me':'u-1','users':[{'guid':'u-1','nickname':'Ann'}]," + MESSAGES);
        StreamFragment stream = openComments(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(CommentsServer.awaitMain(UserAuthUtils::isUserSignedIn));
        java.util.function.Supplier<java.util.Optional<Message>> listed = () -> messages(stream)
                .filter(message -> "m2".equals(message.getMessageId())).findFirst();
        assertTrue(CommentsServer.awaitMain(() -> listed.get().isPresent()));
        Message mine = listed.get().get();

        // For the user's own comment, the options dialog appears under the tag delete.
        stream.onMoreOptionsIconClicked(mine, 1);
        FragmentActivity screen = stream.requireActivity();
        // Fragment transactions are committed asynchronously, so they are run here; otherwise
        // findFragmentByTag would return null.
        screen.getSupportFragmentManager().executePendingTransactions();
        OptionsDialogFragment options = (OptionsDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("delete");
        ListView list = options.requireView().findViewById(R.id.options_list_view);
        // Clicks the first option through a row view built from the adapter, which this unlaid
        // list has not drawn. The confirmation dialog it opens is tagged with the confirmation
        // string.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen.getSupportFragmentManager().executePendingTransactions();
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag(screen.getString(R.string.canvass_delete_confirmation));
        // The positive action sends the delete. The wait expects the total to drop from 2 to 1 and
        // m2 to leave the list.
        confirm.requireView().findViewById(R.id.positive_action).performClick();

        assertTrue(CommentsServer.awaitMain(() -> count() == 1 && !listed.get().isPresent()));
    }

    @Test
    public void optionsMuteTheCommenterAndHideTheirComments() throws Exception {
        // This seed also lists u-2, the author of m1, among the users.
        manager = CommentsServer.start("{'me':'u-1','users':[{'guid':'u-1','nickname':'Ann'},{'guid':'u-2','nickname':'Bob'}]," + MESSAGES);
        StreamFragment stream = openComments(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(CommentsServer.awaitMain(UserAuthUtils::isUserSignedIn));
        java.util.function.Supplier<java.util.Optional<Message>> listed = () -> messages(stream)
                .filter(message -> "m1".equals(message.getMessageId())).findFirst();
        assertTrue(CommentsServer.awaitMain(() -> listed.get().isPresent()));

        // For another user's comment, the options dialog appears under the tag abuse.
        stream.onMoreOptionsIconClicked(listed.get().get(), 0);
        FragmentActivity screen = stream.requireActivity();
        screen.getSupportFragmentManager().executePendingTransactions();
        OptionsDialogFragment options = (OptionsDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("abuse");
        ListView list = options.requireView().findViewById(R.id.options_list_view);
        // Exactly two options are expected. The second, at index 1, mutes the author, after which
        // m1 by u-2 must disappear from the list.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertTrue(CommentsServer.awaitMain(() -> !listed.get().isPresent()));
    }

    @Test
    public void composeBarGuidelinesOpenTheGuidelinesScreen() throws Exception {
        manager = CommentsServer.start("{" + MESSAGES);
        StreamFragment stream = openComments(Robolectric.buildActivity(Activity.class).setup().get());

        // The guidelines link is in the compose bar. Its click records an intent that is built
        // into a real GuidelinesActivity.
        stream.requireView().findViewById(R.id.stream_guidelines).performClick();
        android.content.Intent next = shadowOf(stream.requireActivity()).getNextStartedActivity();
        com.yahoo.canvass.stream.ui.view.activity.GuidelinesActivity guidelines = Robolectric.buildActivity(
                com.yahoo.canvass.stream.ui.view.activity.GuidelinesActivity.class, next).setup().get();
        // Non-empty practices text shows that the screen loaded its content.
        assertTrue(((android.widget.TextView) guidelines.findViewById(R.id.guideline_practices_text)).getText().length() > 0);
    }
}
