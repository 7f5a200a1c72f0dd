/*
 * Exercises the common layer's jobs under Robolectric against real singletons and local servers:
 * DialogControlManager's launch dialog choice, ImageFetcher loading from a JDK HttpServer,
 * NewsCategoryManager fetching from a NewsStandInServer and merging into SharedStore's
 * SectionList, Yi13nUtils events seen through an EventForwarder added to YSNSnoopy,
 * CampaignLiveChat rooms and page launch, and MyFollowBucketHelper's dialog. The tests share
 * process-wide state: singletons, SharedStore and JsonHttpClientFactory's static mock switch and
 * port. Several tests therefore clear a singleton before use and restore shared switches or
 * listeners in finally. Asynchronous results are awaited by idling the main looper inside a
 * bounded sleep loop.
 */
package com.yahoo.mobile.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.EventForwarder;
import com.quatador.mobile.analytics.YSNSnoopy;
import com.seven.news.R;
import com.sun.net.httpserver.HttpServer;
import com.yahoo.mobile.client.android.newsabu.fragment.VideoChatFragment;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.common.store.SharedStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.NewsStandInServer;

/** The common layer's jobs: the launch dialog scheduler, image loading, the category list [news stand-in], analytics. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
    /**
     * Builds a fresh, started activity and returns its fragment manager, so each launchDialog call
     * gets a screen with no dialog already on it.
     */
    private static FragmentManager screen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        return activity.getSupportFragmentManager();
    }

    @Test
    public void launchDialogPicksNotificationThenTopicsThenNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the static instance makes getInstance build a new manager, so no state from an
        // earlier test carries over.
        DialogControlManager.instance = null; // the first caller's context is kept: this test's app
        DialogControlManager dialogs = DialogControlManager.getInstance(context);
        SharedStore store = SharedStore.getInstance();

        FragmentManager fm = screen();
        assertEquals(DialogControlManager.TYPE_LAUNCH_NONE, dialogs.launchDialog(fm)); // stream not opened yet

        // With this stored flag set to false, launchDialog picks the topic subscribe prompt on a
        // fresh screen.
        store.setBoolean("IsAppOpenedForStream", false);
        fm = screen();
        assertEquals(DialogControlManager.TYPE_TOPIC_SUBSCRIBE, dialogs.launchDialog(fm));
        // Idling the main looper runs the fragment transaction that shows the dialog, so
        // getShowingDialogType can then find it on fm.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogControlManager.TYPE_TOPIC_SUBSCRIBE, dialogs.getShowingDialogType(fm));

        // notifications off and the last prompt 8 days ago: after one answered prompt the wait is 21 days
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        // Each later launchDialog call gets its own fresh screen, so the topic dialog already
        // shown on fm plays no part in those choices.
        FragmentManager later = screen();
        FragmentManager last = screen();
        dialogs.setNotificationLastTimestamp();
        // The store keeps the last prompt in seconds, so eight days back is now/1000 minus 8 *
        // 86400 = 691200; eight days is under the 21-day wait, so the notification prompt is not
        // yet due and topics win again.
        store.setLong("key_notification_popup_last_show", System.currentTimeMillis() / 1000 - 8 * 86400);
        assertEquals(DialogControlManager.TYPE_TOPIC_SUBSCRIBE, dialogs.launchDialog(later));
        // with the first 7-day wait it wins over topics, which then wait a day
        store.setInt(DialogControlManager.KEY_NOTIFICATION_INTERVAL_INDEX, 0);
        // Index 0 selects the 7-day wait, and eight days have passed, so the notification prompt
        // is chosen this time.
        assertEquals(DialogControlManager.TYPE_NOTIFICATION, dialogs.launchDialog(last));
        assertFalse(dialogs.shouldShowTopicSubscribe());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void displaysAnImageOverHttpAndReportsAMissingOne() throws Exception {
        // The 6x4 bitmap is encoded as PNG to give the server real image bytes; the native
        // graphics mode is what lets compress and the later decode work on real pixels.
        Bitmap image = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, read back through getAddress for the base URL;
        // a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Only /img.png has a handler, so the server answers /missing.png with 404, which is what
        // drives the failure callback.
        server.createContext("/img.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            android.widget.ImageView view = new android.widget.ImageView(activity);
            activity.setContentView(view, new android.view.ViewGroup.LayoutParams(60, 40));
            AtomicReference<Object> loaded = new AtomicReference<>();
            AtomicReference<String> failed = new AtomicReference<>();
            // Both callbacks return false; the test then expects the fetcher itself to have put
            // the drawable on the view.
            ImageFetcher.getInstance().displayImage(base + "/img.png", view, new ImageFetcher.ImageLoadingListener() {
                @Override public boolean onLoadingComplete(String url, android.view.View container, android.graphics.drawable.Drawable d) {
                    loaded.set(d);
                    return false;
                }
                @Override public boolean onLoadingFailed(String url, android.view.View container) { return false; }
            });
            android.widget.ImageView missing = new android.widget.ImageView(activity);
            activity.addContentView(missing, new android.view.ViewGroup.LayoutParams(60, 40));
            ImageFetcher.getInstance().displayImage(base + "/missing.png", missing, new ImageFetcher.ImageLoadingListener() {
                @Override public boolean onLoadingComplete(String url, android.view.View container, android.graphics.drawable.Drawable d) {
                    return false;
                }
                @Override public boolean onLoadingFailed(String url, android.view.View container) {
                    failed.set(url);
                    return false;
                }
            });
            // Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper
            // each round so callbacks posted from loading threads run; it stops once both the load
            // and the failure have been reported.
            for (int i = 0; i < 500 && (loaded.get() == null || failed.get() == null); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull(loaded.get());
            assertNotNull(view.getDrawable());
            assertEquals(base + "/missing.png", failed.get());
        } finally {
            // stop(0) shuts the server down without waiting, and the finally block makes that
            // happen even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void categoriesAreFetchedOnceForAllWaitersAndMergedIntoTheUsersSections() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The list space id 11 is read back later through SpaceID.getListSpaceId.
        JSONObject data = new JSONObject().put("space_id", new JSONObject().put("list", 11).put("content", 22))
                .put("categories", new JSONArray().put(category("top", "Top")).put(category("world", "World")));
        // The test edits data in place between fetches and expects later answers from the server
        // to follow those edits.
        NewsStandInServer server = NewsStandInServer.start(0, data);
        // Routes JsonHttpClientFactory's clients to the local server; the switch is static, so
        // finally turns it off for other tests.
        JsonHttpClientFactory.MOCK_SERVER_PORT = server.getPort();
        JsonHttpClientFactory.setEnableMockableClient(true);
        // init runs only when no cookie manager exists yet, so a second test in the same process
        // does not initialise the singleton twice.
        if (HomerunAccountManager.getInstance().getCookieManager() == null) {
            HomerunAccountManager.getInstance().init((android.app.Application) context); // the requests' cookies
        }
        try {
            // A fresh manager starts with no cached categories and no fetch in flight.
            NewsCategoryManager.instance = null;
            NewsCategoryManager categories = NewsCategoryManager.getInstance(context);
            List<String> got = new ArrayList<>();
            // Each result is recorded as type and joined display names, such as 0:Top;World; in
            // this test type 0 comes from a fetch, 2 from the cache and 1 from a broken answer.
            NewsCategoryManager.FetchCallback callback = (list, type) -> got.add(type + ":" + names(list));
            categories.fetchCategories(true, callback);
            categories.fetchCategories(true, callback); // waits for the same fetch
            // One fetch answers both waiters, so exactly two entries are expected.
            await(got, 2);
            assertEquals(Arrays.asList("0:Top;World", "0:Top;World"), got);
            assertEquals(11L, SpaceID.getListSpaceId());
            SharedStore store = SharedStore.getInstance();
            // The user's sections are stored as name,1 entries joined by ';', here in the order
            // served.
            assertEquals("Top,1;World,1", store.getString("SectionList", null));

            // the user's order stays, a category no longer served goes, a new one is appended
            store.setString("SectionList", "World,1;Top,1");
            data.put("categories", new JSONArray().put(category("sport", "Sport")).put(category("top", "Top")));
            categories.fetchCategories(true, callback);
            await(got, 3);
            assertEquals("0:Sport;Top", got.get(2));
            // World is no longer served and drops out, Top keeps its place and the new Sport is
            // appended, giving Top,1;Sport,1, while the callback still lists the categories in
            // served order.
            assertEquals("Top,1;Sport,1", store.getString("SectionList", null));
            categories.fetchCategories(false, callback); // from the cache, unchanged since
            // A cache read answers before fetchCategories returns, so the fourth entry can be read
            // without awaiting.
            assertEquals("2:Sport;Top", got.get(3));

            data.remove("space_id"); // a broken answer keeps what was fetched before
            categories.fetchCategories(true, callback);
            await(got, 5);
            // The broken answer is reported as type 1 with a null list, and getCategories still
            // returns the last good list.
            assertEquals("1:null", got.get(4));
            assertEquals("Sport;Top", names(categories.getCategories()));
        } finally {
            JsonHttpClientFactory.setEnableMockableClient(false);
            server.stop();
        }
    }

    /** A category whose theme gives an opaque colour in eight hex digits is listed with that colour. */
    @Test
    public void aCategoryWithAnOpaqueThemeColourIsListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject().put("space_id", new JSONObject().put("list", 11).put("content", 22))
                .put("categories", new JSONArray().put(category("top", "Top")
                        .put("themes", new JSONObject().put("color", "#FF3366CC"))));
        NewsStandInServer server = NewsStandInServer.start(0, data);
        JsonHttpClientFactory.MOCK_SERVER_PORT = server.getPort();
        JsonHttpClientFactory.setEnableMockableClient(true);
        if (HomerunAccountManager.getInstance().getCookieManager() == null) {
            HomerunAccountManager.getInstance().init((android.app.Application) context); // the requests' cookies
        }
        try {
            NewsCategoryManager.instance = null;
            List<String> got = new ArrayList<>();
            NewsCategoryManager.getInstance(context).fetchCategories(true, (list, type) -> got.add(type + ":" + names(list)));
            await(got, 1);
            assertEquals("0:Top", got.get(0));
            // The hex literal is a negative int in Java, which is how an opaque ARGB colour is
            // held.
            assertEquals(0xFF3366CC, NewsCategoryManager.getInstance(context).getCategories().get(0).getThemeColor());
        } finally {
            JsonHttpClientFactory.setEnableMockableClient(false);
            server.stop();
        }
    }

    /** The analytics helpers hand their events to the analytics front (started by the app), which stamps them. */
    @Test
    public void analyticsHelpersReachTheAnalyticsFront() {
        List<String> names = new ArrayList<>();
        List<Map<String, Object>> events = new ArrayList<>();
        // The filter also admits ScreenView and null, the names a nameless screen view could go
        // out under, so the assertion on names would catch it if it were not dropped.
        List<String> mine = Arrays.asList("home", "ScreenView", "null", "header_icon_click", "stream_subcat_click",
                "slideshow_open", "article");
        EventForwarder recorder = new EventForwarder() {
            @Override
            public void forwardEvent(String name, YSNSnoopy.YSNEventType type, Map<String, Object> params,
                                     List<Map<String, String>> linkedViews) {
                if (mine.contains(name)) { // other modules log their own, some on other threads
                    names.add(type + ":" + name);
                    events.add(params);
                }
            }

            @Override public void setGlobalParameter(String key, Object value) { }

            @Override public void removeGlobalParameter(String key) { }
        };
        // forwarders is a shared list on the YSNSnoopy singleton; removing the recorder in finally
        // keeps it from catching other tests' events.
        YSNSnoopy.getInstance().forwarders.add(recorder);
        try {
            Yi13nUtils.EventParams screen = new Yi13nUtils.EventParams().add("screen_name", "home");
            // A screen view goes out under its screen_name, home, with the session id 7 as _sid.
            Yi13nUtils.logEvent(7L, new Yi13nUtils.EventLog("ScreenView", true, screen));
            Yi13nUtils.logEvent(7L, new Yi13nUtils.EventLog("ScreenView", true, new Yi13nUtils.EventParams())); // no name: dropped
            Yi13nUtils.logClickActionBar("search", false);
            Yi13nUtils.logClickSubCategory(9L, "sport");
            // The reason code passed here ends up as the event's reasonCode parameter.
            Yi13nUtils.logEvent("slideshow_open", false, new Yi13nUtils.EventParams(), Yi13nUtils.REASON_CODE_TELEMETRY);
            Yi13nUtils.logScreenView("article", false);

            // Five of the six calls reach the forwarder, in call order, so events indices 0 to 4
            // match home, the search click, sport, the slideshow and article.
            assertEquals(Arrays.asList("SCREENVIEW:home", "STANDARD:header_icon_click", "STANDARD:stream_subcat_click",
                    "STANDARD:slideshow_open", "SCREENVIEW:article"), names);
            assertEquals(7L, events.get(0).get("_sid"));
            assertEquals("home", events.get(1).get("screen_name")); // the screen the view before named
            assertEquals("search", events.get(1).get("type"));
            assertEquals(1, events.get(1).get("usergenf"));
            assertEquals(9L, events.get(2).get("_sid"));
            assertEquals("sport", events.get(2).get("news_cat"));
            assertEquals(Config.ReasonCode.TELEMETRY.value, events.get(3).get("reasonCode"));
            assertEquals(0, events.get(4).get("usergenf"));
            assertEquals("article", Yi13nUtils.getScreenName());
        } finally {
            YSNSnoopy.getInstance().forwarders.remove(recorder);
        }
    }

    /** A campaign's chat room is remembered, and opening it puts the video chat page over the screen, on the back stack. */
    @Test
    public void liveChatRoomsAreRememberedAndOpenOverTheScreen() {
        // Both the in-memory set and its stored copy are cleared, so the first check starts with
        // no known rooms.
        CampaignLiveChat.liveChatValidUuids = null;
        SharedStore.getInstance().remove("key_live_chat_valid_uuid");
        assertFalse(CampaignLiveChat.hasChatRoom("room-1"));
        // Adding the same uuid twice stores it once: the stored string ends up as room-1 followed
        // by a single comma.
        CampaignLiveChat.addValidUuids("room-1");
        CampaignLiveChat.addValidUuids("room-1");
        CampaignLiveChat.liveChatValidUuids = null; // as in a new process: read back from the store
        assertTrue(CampaignLiveChat.hasChatRoom("room-1"));
        assertEquals("room-1,", SharedStore.getInstance().getString("key_live_chat_valid_uuid", null));
        // A link counts as a live chat only when its query carries yapp=live.
        assertTrue(CampaignLiveChat.isLiveChat("https://news.example/campaign?yapp=live"));
        assertFalse(CampaignLiveChat.isLiveChat("https://news.example/campaign"));

        Map<String, Object> room = new HashMap<>(); // a running room, as the chat database holds it
        room.put("moderationType", "pre");
        // The room is written at the path buildChatRoomPath gives for room-1, the same uuid the
        // content below carries.
        LiveChat.getInstance().getDatabase().getReference().child(LiveChat.buildChatRoomPath("room-1")).setValue(room);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // A generated id lets launchLiveChat place its page in this container, which
        // findFragmentById then checks.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        Content content = new Content();
        content.setUuid("room-1");
        Category category = new Category();
        category.setId("campaign");
        CampaignLiveChat.launchLiveChat(content, activity.getSupportFragmentManager(), container.getId(), category);
        // The page's fragment transaction runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        FragmentManager fm = activity.getSupportFragmentManager();
        VideoChatFragment page = (VideoChatFragment) fm.findFragmentByTag("CampaignLiveChat");
        assertSame(page, fm.findFragmentById(container.getId()));
        assertEquals(1, fm.getBackStackEntryCount());
        assertEquals("room-1", ((Content) page.requireArguments().getParcelable("key_content")).getUuid());
    }

    /** The follow bucket comes from remote config, so the sidebar's item opens no setting dialog. */
    @Test
    public void followBucketSettingOpensNoDialogUnderRemoteConfig() {
        FragmentManager fm = screen();
        // The looper is idled after the call so a dialog committed later would still be found by
        // its tag.
        assertFalse(MyFollowBucketHelper.openSettingDialog(R.id.menu_item_section_my_follow_stream_bucket, fm));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("MyFollowBucketHelper"));
    }

    /**
     * Builds the smallest category JSON the server serves: an id and a display_name, which names()
     * reads back.
     */
    private static JSONObject category(String id, String name) throws Exception {
        return new JSONObject().put("id", id).put("display_name", name);
    }

    /**
     * Returns the string null for a null list, so a failed fetch can be asserted as 1:null.
     */
    private static String names(List<Category> list) {
        if (list == null) {
            return "null";
        }
        StringBuilder names = new StringBuilder();
        for (Category c : list) {
            names.append(names.length() > 0 ? ";" : "").append(c.getDisplayName());
        }
        return names.toString();
    }

    /**
     * Idles the main looper and sleeps 10 ms up to 500 times, about 5 seconds, until count entries
     * arrive, then asserts exactly count, so an extra entry already delivered also fails.
     */
    private static void await(List<String> got, int count) throws InterruptedException {
        for (int i = 0; i < 500 && got.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, got.size());
    }
}
