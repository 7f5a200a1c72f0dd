/*
 * Integration tests for livechat's server-backed helpers, run against a local NewsStandInServer
 * that is started once per class from a JSON fixture. init() calls LiveChatModule.init with the
 * configuration from the app's resources. Tests then write room data into the database through
 * LiveChat, run EcShoppingManager or UserTagHelper, and poll with waitFor until the asynchronous
 * callbacks arrive. The fixture holds one product for room-9 and two followed channels for guid-3.
 */
package com.yahoo.mobile.client.android.livechat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.livechat.core.model.UserFollowingList;
import com.yahoo.mobile.client.android.livechat.core.model.UserTag;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.CheckIn;
import com.yahoo.mobile.client.android.livechat.core.user.YUserInfo;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.livechat.LiveChatModule;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.NewsStandInServer;

/** The chat service's routes (products, user tags, following) on the stand-in server that livechat_yql_host names. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
    /**
     * The id guid-3 matches the fixture's "following" key. The avatar is null and the cookie map
     * is empty.
     */
    private static final YUserInfo USER = new YUserInfo() {
        @NonNull
        @Override
        public String id() {
            return "guid-3";
        }

        @Override
        public String nickName() {
            return "Cy";
        }

        @Override
        public String avatar() {
            return null;
        }

        @Override
        public Map<String, String> getCookies() {
            return new HashMap<>();
        }
    };

    private static NewsStandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Single quotes are swapped for double quotes so the JSON can be written inline without
        // escaping. The keys room-9 and guid-3 are the room and user that the tests below use.
        server = NewsStandInServer.start(NewsStandInServer.DEFAULT_PORT, new JSONObject(("{'chat':{"
                + "'products':{'room-9':{'ec_featured_list':[{'property':'shopping','id':'p1','title':'Blue kettle',"
                + "'currentPrice':990,'marketPrice':990,'itemUrl':'https://shop.example/p1'}]}},"
                + "'following':{'guid-3':[{'id':'ch1','display_name':'News 24'},{'id':'ch2','display_name':'Sports'}]}}}")
                .replace('\'', '"')));
    }

    @AfterClass
    public static void stopServer() {
        // The server is static and shared by every test in the class, so it is stopped only after
        // all of them have run.
        server.stop();
    }

    /**
     * Polls up to 300 times, draining the main looper and then sleeping 10 ms each time, which
     * gives about 3 seconds. The condition is checked once more at the end, so a timeout shows up
     * as an assertion failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The app's start-up line (HomerunApplication.onCreate). */
    private static void init() {
        Context app = RuntimeEnvironment.getApplication();
        // The app id, API key and database URL are read from the app's string resources.
        LiveChatModule.init(app, new Configs.Builder().appId(app.getString(R.string.livechat_app_id))
                .apiKey(app.getString(R.string.livechat_api_key))
                .databaseUrl(app.getString(R.string.livechat_database_url)).build());
    }

    @Test
    public void shoppingManagerFetchesTheRoomsProducts() throws Exception {
        init();
        Map<String, Object> shown = new HashMap<>();
        shown.put("itemUrl", "https://shop.example/p1");
        shown.put("time", 1L);
        // The entry's itemUrl matches fixture product p1, so the manager is expected to turn it
        // into that product and return its title "Blue kettle".
        LiveChat.getInstance().getDatabase().getReference().child("streamingInfo/room-9/shopping/s1").setValue(shown);
        EcShoppingManager shopping = new EcShoppingManager(RuntimeEnvironment.getApplication(), "room-9");
        shopping.start();

        waitFor(() -> !shopping.getCurrentProducts().isEmpty());
        assertEquals("Blue kettle", shopping.getCurrentProducts().get(0).getTitle());
        // abort stops the manager's background work so it does not keep running into later tests.
        shopping.abort();
    }

    @Test
    public void userTagsAreSetReadAndDeletedAndFollowingIsListed() throws Exception {
        init();
        Map<String, Object> cats = new HashMap<>();
        cats.put("name", "Cats");
        cats.put("color", "FF9800");
        Map<String, Object> options = new HashMap<>();
        options.put("o1", cats);
        Map<String, Object> meta = new HashMap<>();
        meta.put("title", "Who wins?");
        meta.put("options", options);
        // The option metadata is stored under checkIn/q7, and the room's own checkIn node refers
        // to it only by the id q7.
        LiveChat.getInstance().getDatabase().getReference().child("checkIn").child("q7").setValue(meta);
        Map<String, Object> checkInNode = new HashMap<>();
        checkInNode.put("id", "q7");
        Map<String, Object> room = new HashMap<>();
        room.put("checkIn", checkInNode);
        LiveChat.getInstance().getDatabase().getReference().child(LiveChat.buildChatRoomPath("tag-room")).setValue(room);
        AtomicReference<ChatRoomInfo> info = new AtomicReference<>();
        LiveChat.getInstance().queryInfo("tag-room", new LiveChat.ValueCallBack<ChatRoomInfo>() {
            @Override
            public void onGetValue(@NonNull ChatRoomInfo value) {
                info.set(value);
            }

            @Override
            public void getError() {
            }
        });
        // The metadata is waited for as well as the room info, because the check-in may not be
        // complete even after the room info has arrived.
        waitFor(() -> info.get() != null && info.get().getCheckIn().hasCompleteMeta());
        CheckIn checkIn = info.get().getCheckIn();
        UserTagHelper tags = UserTagHelper.getInstance(RuntimeEnvironment.getApplication());

        AtomicReference<Boolean> set = new AtomicReference<>();
        // Option index 0 with value "v1" is expected to tag the user with the option named "Cats".
        tags.setUserTag(USER, checkIn, 0, "v1", (user, qid, success) -> set.set(success));
        waitFor(() -> set.get() != null);
        assertTrue(set.get());
        assertEquals(List.of("Cats"), names(tags));

        AtomicReference<Boolean> deleted = new AtomicReference<>();
        tags.deleteUserTag(USER, checkIn, (user, qid, success) -> deleted.set(success));
        waitFor(() -> deleted.get() != null);
        assertTrue(deleted.get());
        assertEquals(List.of(), names(tags));
        // The reference is reset to null so that the next wait sees a new callback and not the
        // earlier true.
        deleted.set(null);
        tags.deleteUserTag(USER, checkIn, (user, qid, success) -> deleted.set(success));
        waitFor(() -> deleted.get() != null);
        // Deleting a tag that has already been removed is expected to report false instead of
        // succeeding again.
        assertEquals(false, deleted.get());

        AtomicReference<UserFollowingList> following = new AtomicReference<>();
        // The fixture lists two channels, yet only one is expected back with the arguments 0 and
        // 1, so these arguments bound the page.
        tags.getFollowingList(USER, 0, 1, new UserTagHelper.GetFollowingChannelCallback() {
            @Override
            public void onGetResult(UserFollowingList result) {
                following.set(result);
            }

            @Override
            public void onGetError() {
            }
        });
        waitFor(() -> following.get() != null);
        assertEquals(1, following.get().getFollowingChannels().size());
    }

    /**
     * Fetches the user's tags and maps them to their names. On error it returns a list holding
     * "error", so a failure shows up as a mismatched list rather than a timeout.
     */
    private static List<String> names(UserTagHelper tags) throws InterruptedException {
        AtomicReference<List<String>> names = new AtomicReference<>();
        tags.getUserTags(USER, new UserTagHelper.GetOptionCallback() {
            @Override
            public void onGetOptions(com.yahoo.mobile.client.android.livechat.core.user.UserInfo userInfo,
                                     boolean isFollowing, boolean isPublic, List<UserTag> tagList) {
                List<String> list = new java.util.ArrayList<>();
                for (UserTag tag : tagList) {
                    list.add(tag.getName());
                }
                names.set(list);
            }

            @Override
            public void onGetError() {
                names.set(List.of("error"));
            }
        });
        waitFor(() -> names.get() != null);
        return names.get();
    }
}
