/*
 * Tests of LiveChat's core classes through its database reference. init() sets LiveChat up with a
 * fixed configuration and a no-op event callback. Tests write raw maps under buildChatRoomPath and
 * read them back with query(), sign in with a token, post through MessagesDataController, and
 * watch promotion flags. waitFor drains the main looper up to 200 times with 10 ms sleeps between
 * tries, about 2 seconds in all.
 */
package com.yahoo.mobile.client.android.livechat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.database.DatabaseReference;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.Message;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ModerationType;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.PkCheers;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {
    /**
     * The guid and nickname here are what posted messages are expected to carry.
     */
    private static final UserInfo USER = new UserInfo() {
        @NonNull
        @Override
        public String id() {
            return "guid-1";
        }

        @Override
        public String nickName() {
            return "Amy";
        }

        @Override
        public String avatar() {
            return "https://img.example/amy.png";
        }
    };

    private static void init() {
        // The final lambda is the event callback, and it ignores everything passed to it.
        LiveChat.init(RuntimeEnvironment.getApplication(), new Configs.Builder().appId("1:1:android:1")
                        .apiKey("key").databaseUrl("https://chat.example").build(),
                (name, spaceId, userInteraction, params) -> { });
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Either callback fills answer, so the wait ends on success or on error. An error comes back
     * as null, which lets callers assert null for an unknown room.
     */
    private static ChatRoomInfo query(String roomId) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        LiveChat.getInstance().queryInfo(roomId, new LiveChat.ValueCallBack<ChatRoomInfo>() {
            @Override
            public void onGetValue(@NonNull ChatRoomInfo info) {
                answer.set(info);
            }

            @Override
            public void getError() {
                answer.set("error");
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get() instanceof ChatRoomInfo ? (ChatRoomInfo) answer.get() : null;
    }

    @Test
    public void roomSignInAndMessagesGoThroughTheDatabase() throws Exception {
        init();
        Map<String, Object> left = new HashMap<>();
        left.put("cheers", 3);
        left.put("color", "FF0000");
        Map<String, Object> teams = new HashMap<>();
        teams.put("left", left);
        Map<String, Object> room = new HashMap<>();
        // "pre" should map to ModerationType.PRE. The teams map turns the room's widget into a
        // PkCheers whose left side has 3 cheers.
        room.put("moderationType", "pre");
        room.put("endTime", 1700000000000L);
        room.put("teams", teams);
        DatabaseReference root = LiveChat.getInstance().getDatabase().getReference();
        // The write is not awaited; query() below is expected to see it.
        root.child(LiveChat.buildChatRoomPath("room1")).setValue(room);

        ChatRoomInfo info = query("room1");
        assertEquals("room1", info.getId());
        assertEquals(ModerationType.PRE, info.getModerationType());
        assertEquals(3, ((PkCheers) info.getWidget()).getLeft().getCheers());
        // The six-digit hex "FF0000" is expected to come back as the opaque ARGB int 0xFFFF0000.
        assertEquals(0xFFFF0000, ((PkCheers) info.getWidget()).getLeft().getColor());

        AtomicReference<UserInfo> signedIn = new AtomicReference<>();
        LiveChat.getInstance().signInWithToken("custom-token", USER, new LiveChat.ValueCallBack<UserInfo>() {
            @Override
            public void onGetValue(@NonNull UserInfo user) {
                signedIn.set(user);
            }

            @Override
            public void getError() {
            }
        });
        waitFor(() -> signedIn.get() != null);
        assertTrue(LiveChat.getInstance().isLogin());

        // New messages go to the end of this list and earlier ones are inserted at the front, so
        // it stays in chronological order.
        List<Message> shown = new ArrayList<>();
        MessagesDataController messages = new MessagesDataController(info);
        messages.setDataChangeListener(new CollectionRemoteDataObserver.CollectionRemoteDataUpdateListener<Message>() {
            @Override
            public void onNewDataLoad(List<Message> items) {
                shown.addAll(items);
            }

            @Override
            public void onPreDataLoad(List<Message> items) {
                shown.addAll(0, items);
            }

            @Override
            public void onDataUpdate(Message data) {
            }
        });
        messages.start();
        AtomicReference<String> posted = new AtomicReference<>();
        // A null error is recorded as "ok"; any other error value is stored as it is.
        messages.postMessage("hello", error -> posted.set(error == null ? "ok" : error));
        // The wait covers both the post confirmation and its delivery to the listener. The last
        // item in the list is then the posted message.
        waitFor(() -> "ok".equals(posted.get()) && !shown.isEmpty());
        Message message = shown.get(shown.size() - 1);
        assertEquals("hello", message.getText());
        assertEquals("guid-1", message.getGuid());
        assertEquals("Amy", message.getName());
        assertFalse(message.hasSticker());

        // the cheer bar adds one to a side
        new PkCheersController("room1").sendCheer(true);
        // query() waits for its own callback, so no separate wait is needed. Passing true is
        // expected to raise the left side from 3 to 4.
        assertEquals(4, ((PkCheers) query("room1").getWidget()).getLeft().getCheers());
    }

    @Test
    public void theFirstPromotionInARoomIsReported() throws Exception {
        init();
        // The message is written straight to the room's messages node, without going through
        // MessagesDataController.
        DatabaseReference messages = LiveChat.getInstance().getDatabase().getReference().child("lives/room4/messages");
        Map<String, Object> welcome = new HashMap<>();
        welcome.put("text", "welcome");
        welcome.put("time", 1L);
        messages.child("m1").setValue(welcome);
        List<Message> promoted = new ArrayList<>();
        PromotionEventObserver observer = new PromotionEventObserver("room4");
        observer.setDataUpdateListener(promoted::add);
        observer.start();
        shadowOf(Looper.getMainLooper()).idle();
        // A message without the promoted flag must not be reported, even after pending callbacks
        // have run.
        assertTrue(promoted.isEmpty());

        // Setting the flag on the existing message is what is expected to trigger the report.
        messages.child("m1").child("promoted").setValue(1L);
        waitFor(() -> !promoted.isEmpty());
        assertEquals("welcome", promoted.get(0).getText());
        observer.abort();
    }

    /** The sign-in's success callback already sees the user signed in, as the chat page that it opens asks. */
    @Test
    public void theSignInCallbackSeesTheSignedInUser() throws Exception {
        init();
        // Signing out first means the isLogin value read later can only come from this sign-in.
        LiveChat.getInstance().signOutUser();
        AtomicReference<UserInfo> current = new AtomicReference<>();
        AtomicReference<Boolean> login = new AtomicReference<>();
        LiveChat.getInstance().signInWithToken("custom-token", USER, new LiveChat.ValueCallBack<UserInfo>() {
            @Override
            public void onGetValue(@NonNull UserInfo user) {
                // Both values are read inside the callback, which checks that the sign-in state is
                // already set when it runs.
                login.set(LiveChat.getInstance().isLogin());
                current.set(LiveChat.getInstance().getCurrentUser());
            }

            @Override
            public void getError() {
                login.set(false);
            }
        });
        waitFor(() -> login.get() != null);
        assertTrue(login.get());
        assertEquals("guid-1", current.get().id());
    }

    @Test
    public void unknownRoomsRefusedTokensAndSignedOutPostsFail() throws Exception {
        init();
        LiveChat.getInstance().signOutUser();
        // An unknown room goes through getError, which query() turns into null.
        assertNull(query("no-such-room"));

        AtomicReference<String> result = new AtomicReference<>();
        LiveChat.getInstance().signInWithToken("", USER, new LiveChat.ValueCallBack<UserInfo>() {
            @Override
            public void onGetValue(@NonNull UserInfo user) {
                result.set("signed in");
            }

            @Override
            public void getError() {
                result.set("refused");
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals("refused", result.get());
        // A refused sign-in must leave no current user behind.
        assertNull(LiveChat.getInstance().getCurrentUser());

        // The room is built directly from its path and id, with no database read. Posting while
        // signed out is expected to throw IllegalStateException at once, even with a null
        // callback.
        ChatRoomInfo room = new ChatRoomInfo(LiveChat.buildChatRoomPath("room2"), "room2");
        try {
            new MessagesDataController(room).postMessage("hi", null);
            fail("posting needs a signed-in user");
        } catch (IllegalStateException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
