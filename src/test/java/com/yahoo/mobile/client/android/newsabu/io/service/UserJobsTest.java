/*
 * Exercises the signed-in user's bookmark, follow, follower-count and privacy-settings jobs, plus
 * the account, message-centre and live-chat screens, against the server kept in the base class's
 * server field. Most tests first call signIn, which gives the account SDK an account with cookies
 * and completes the sign-in screen. They then call a StreamController or FollowHelper method and
 * run the queued ProcessorService job through run. run builds both broadcast actions from PREFIX.
 * The account manager, FollowHelper and the HTTP client factory's port are process-wide. Tests
 * reset what they change in finally blocks, and the @After signOut logs the user out and waits for
 * the logout listener.
 */
package com.yahoo.mobile.client.android.newsabu.io.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.yahoo.mobile.client.share.android.ads.AdFetchAndViewTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatador.mobile.platform.phoenix.core.AuthManager;
import com.yahoo.mobile.client.android.mbox.fragement.MboxTabHostFragment;
import com.yahoo.mobile.client.android.mbox.model.MboxMessage;
import com.yahoo.mobile.client.android.mbox.model.MboxMessageData;
import com.yahoo.mobile.client.android.newsabu.account.ui.AccountInsetView;
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
import com.yahoo.mobile.client.android.newsabu.fragment.collection.CollectionFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.collection.FollowListFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.collection.TagListFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.ChannelContentFragment;
import com.quatador.mobile.platform.phoenix.core.AccountSwitcherActivity;
import com.yahoo.mobile.client.android.newsabu.notification.mbox.TabConfigKt;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.SettingsActivity;
import com.yahoo.mobile.client.android.newsabu.fragment.settings.PrivacySettingsFragment;
import com.yahoo.mobile.client.android.newsabu.account.AccountSdkActivity;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.processor.BookmarksProcessor;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.ChannelFollow;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.FollowFeed;
import com.yahoo.mobile.client.android.newsabu.model.content.NewsFeed;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.common.callbacktask.Result;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.CampaignLiveChat;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.NewsStandInServer;

/** The signed-in user's jobs: bookmarks and follows kept by the server per user, and the sign-out clean-up. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest extends ProcessorServiceJobs {
    /**
     * run and the action assertions add an action name and a _SUCCESS or _FAILURE suffix to this
     * prefix. The stream refresh in openStream uses ProcessorService's own constants instead.
     */
    private static final String PREFIX = "com.yahoo.mobile.client.android.newstw.action.";

    /**
     * The account singletons outlive the test: the user signed in here is signed out for later test classes, and
     * the sign-out's listeners (posted once the cookies are cleared) run within this test.
     */
    @After
    public void signOut() throws InterruptedException {
        // A one-element array lets the anonymous listener record the logout from inside its
        // callback.
        boolean[] done = {false};
        HomerunAccountManager.AccountStateListener listener = new HomerunAccountManager.AccountStateListener() {
            @Override
            public void onLogin(String username) {
            }

            @Override
            public void onLogout() {
                done[0] = true;
            }
        };
        HomerunAccountManager.getInstance().addListener(listener);
        HomerunAccountManager.logoutAccount(HomerunAccountManager.getInstance());
        // Polls up to 250 times with 20 ms sleeps, about five seconds. It idles the main looper
        // each round so the posted logout listeners get to run.
        for (int i = 0; i < 250 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removed before asserting, so a later test's logout never reaches this test's array.
        HomerunAccountManager.getInstance().removeListener(listener);
        // Fails the test if no logout callback arrived within the polling window.
        assertTrue(done[0]);
    }

    /** Adds the account to the account SDK as its sign-in would, with a Y cookie, and returns from the sign-in screen. */
    private void signIn(String user) throws Exception {
        // The account must exist in the SDK before the sign-in result is reported, or the manager
        // has no account to take.
        addAccount(user);
        HomerunAccountManager.getInstance().onSignInScreenResultOk(user);
        // The sign-in result is handled through work posted to the main looper, so the looper is
        // idled before the logged-in check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomerunAccountManager.getInstance().isUserLoggedIn());
    }

    /** What the account SDK's sign-in screen does: the account with its cookies. */
    private void addAccount(String user) throws Exception {
        // For user "ann" the claims carry sub "ann-guid". The privacy test later expects that guid
        // back from the server.
        String claims = new JSONObject().put("sub", user + "-guid").put("alias", user).toString();
        // The token has three dot-separated parts: a fixed header, the claims encoded as URL-safe
        // Base64 without wrapping or padding, and a fixed signature.
        String idToken = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        Map<String, String> info = new HashMap<>();
        info.put("add_account_flow", "add_account_by_sso");
        info.put("expires_in", "3600");
        // The cookies go to the SDK as a JSON array string. The Y cookie carries u=user and the T
        // cookie carries z=user-t, so each user's requests carry that user's own cookie values.
        info.put("cookies", new JSONArray().put(new JSONObject().put("name", "Y")
                .put("value", "u=" + user + "; Domain=.news.example; Path=/")).put(new JSONObject().put("name", "T")
                .put("value", "z=" + user + "-t; Domain=.news.example; Path=/")).toString());
        ((AuthManager) AuthManager.getInstance(app)).addAccount(idToken, "access", "refresh", info);
    }

    /** The stream's first page: the articles the user can save. */
    private void openStream() throws Exception {
        // The bookmark tests need the stream stored first, so that the uuids they save exist in
        // the local cache.
        Category category = new Category();
        category.setId("topstories");
        StreamControllerFactory.getStreamController().startRefreshStream(category, 0, true, 1L);
        runService(ProcessorService.ACTION_REFRESH_STREAM_SUCCESS, ProcessorService.ACTION_REFRESH_STREAM_FAILURE);
    }

    private Intent run(String action) throws InterruptedException {
        // For "ACTION_ADD_BOOKMARK" this waits on PREFIX plus ACTION_ADD_BOOKMARK_SUCCESS or
        // PREFIX plus ACTION_ADD_BOOKMARK_FAILURE.
        return runService(PREFIX + action + "_SUCCESS", PREFIX + action + "_FAILURE");
    }

    private static List<String> uuids(List<Content> contents) {
        // Maps contents to their uuids in order, so list assertions also check ordering.
        List<String> ids = new ArrayList<>();
        for (Content content : contents) {
            ids.add(content.getUuid());
        }
        return ids;
    }

    private static List<String> ids(List<ChannelFollow> follows) {
        // Does the same as uuids, for follows.
        List<String> ids = new ArrayList<>();
        for (ChannelFollow follow : follows) {
            ids.add(follow.getUuid());
        }
        return ids;
    }

    @Test
    public void bookmarksAreSavedFetchedAndRemovedForTheUser() throws Exception {
        signIn("reader1");
        openStream();
        StreamController controller = StreamControllerFactory.getStreamController();
        StreamProviderHelper cache = ContentProviderFactory.getContentProvider();
        controller.addBookmark("a-top-2", "story");
        assertEquals(PREFIX + "ACTION_ADD_BOOKMARK_SUCCESS", run("ACTION_ADD_BOOKMARK").getAction());
        controller.addBookmark("a-top-3", "story");
        run("ACTION_ADD_BOOKMARK");
        // The add job also marks the item in the local cache, not only on the server.
        assertTrue(cache.isInBookmarks("a-top-2"));

        controller.fetchBookmarks(0);
        Intent answer = run("ACTION_FETCH_BOOKMARK");
        assertEquals(PREFIX + "ACTION_FETCH_BOOKMARK_SUCCESS", answer.getAction());
        NewsFeed saved = answer.getParcelableExtra("key_data");
        // The fetch lists the newest save first: a-top-3 was added after a-top-2, so it comes
        // first. With the default false, key_is_end true means both items fit in one page.
        assertEquals(List.of("a-top-3", "a-top-2"), uuids(saved.getContents()));
        assertTrue(answer.getBooleanExtra("key_is_end", false));

        controller.removeBookmark("a-top-2");
        assertEquals(PREFIX + "ACTION_REMOVE_BOOKMARK_SUCCESS", run("ACTION_REMOVE_BOOKMARK").getAction());
        controller.fetchBookmarks(0);
        saved = run("ACTION_FETCH_BOOKMARK").getParcelableExtra("key_data");
        // After the removal, only a-top-3 is left on the server for this user.
        assertEquals(List.of("a-top-3"), uuids(saved.getContents()));

        // an unknown content type is not saved
        controller.addBookmark("a-top-1", "weather");
        assertEquals(PREFIX + "ACTION_ADD_BOOKMARK_FAILURE", run("ACTION_ADD_BOOKMARK").getAction());
    }

    @Test
    public void followsAreAddedQueriedListedUpdatedAndRemoved() throws Exception {
        signIn("reader2");
        StreamController controller = StreamControllerFactory.getStreamController();
        // A content-provider follow passes null as the third argument. The tag follow below passes
        // the tag's name, "transport".
        controller.addFollow("p-sport", "content-provider", null);
        assertEquals(PREFIX + "ACTION_ADD_FOLLOW_SUCCESS", run("ACTION_ADD_FOLLOW").getAction());
        controller.addFollow("transport", "cap-term", "transport");
        run("ACTION_ADD_FOLLOW");

        // p-sport was followed and p-city never was, so the answer splits them into the followed
        // and unfollowed lists.
        controller.queryFollowStatus(List.of("p-sport", "p-city"));
        Intent answer = run("ACTION_QUERY_FOLLOW_STATUS");
        assertEquals(List.of("p-sport"), answer.getStringArrayListExtra(ProcessorService.KEY_FOLLOWED));
        assertEquals(List.of("p-city"), answer.getStringArrayListExtra(ProcessorService.KEY_UNFOLLOWED));

        controller.fetchFollowProvider(0);
        assertEquals(PREFIX + "ACTION_FETCH_FOLLOW_PROVIDER_SUCCESS", run("ACTION_FETCH_FOLLOW_PROVIDER").getAction());
        // The provider fetch stores only the content-provider follow, so the "transport" tag
        // followed above does not appear in it.
        assertEquals(List.of("p-sport"), ids(ContentProviderFactory.getContentProvider().getFollowProvider()));
        controller.fetchFollowTag(0);
        FollowFeed tags = run("ACTION_FETCH_FOLLOW_TAG").getParcelableExtra("key_data");
        assertEquals(List.of("transport"), ids(ContentProviderFactory.getContentProvider().getFollowTag()));
        // the editors' tags the user doesn't follow yet, for the "more tags" list
        assertEquals(List.of("basketball", "weather"), ids(tags.getRecommendedFollows()));

        // The true flag is echoed in KEY_IS_SUBSCRIBED. The default false makes the assertion
        // require the extra to be present and true.
        controller.updateFollowSubscription("p-sport", true, "content-provider");
        answer = run("ACTION_UPDATE_FOLLOW");
        assertEquals(PREFIX + "ACTION_UPDATE_FOLLOW_SUCCESS", answer.getAction());
        assertTrue(answer.getBooleanExtra(ProcessorService.KEY_IS_SUBSCRIBED, false));

        controller.removeFollow("p-sport");
        assertEquals(PREFIX + "ACTION_REMOVE_FOLLOW_SUCCESS", run("ACTION_REMOVE_FOLLOW").getAction());
        controller.queryFollowStatus(List.of("p-sport"));
        // After the removal the same query puts p-sport in the unfollowed list.
        assertEquals(List.of("p-sport"), run("ACTION_QUERY_FOLLOW_STATUS").getStringArrayListExtra(ProcessorService.KEY_UNFOLLOWED));
    }

    /** Loading the next page of the followed channels keeps the channels of the first page. */
    @Test
    public void theNextPageOfFollowedChannelsKeepsTheFirstPage() throws Exception {
        // Sixteen channel follows are added one job at a time, enough that the first fetch reports
        // more pages.
        signIn("reader10");
        StreamController controller = StreamControllerFactory.getStreamController();
        for (int i = 0; i < 16; i++) {
            controller.addFollow("ch-" + i, "tv-channel", null);
            run("ACTION_ADD_FOLLOW");
        }
        controller.fetchFollows(0);
        Intent answer = run("ACTION_FETCH_FOLLOW");
        // The default is true, so this passes only if key_is_end is present and false.
        assertFalse(answer.getBooleanExtra("key_is_end", true));
        // The second fetch starts at the offset the first page returned. The cache then holding
        // all 16 shows the page was added to the first page's channels, not swapped in for them.
        controller.fetchFollows(answer.getIntExtra("key_next_offset", 0));
        assertEquals(PREFIX + "ACTION_FETCH_FOLLOW_SUCCESS", run("ACTION_FETCH_FOLLOW").getAction());
        assertEquals(16, ContentProviderFactory.getContentProvider().getFollows().size());
    }

    /** The followed channels' fetch sends the list's last visit time under the key the server reads. */
    @Test
    public void theFollowedChannelsFetchSendsTheLastVisitTime() throws Exception {
        // A first fetch runs against the normal server before the last visit time is stored and
        // the recorder takes over.
        signIn("reader11");
        StreamController controller = StreamControllerFactory.getStreamController();
        controller.fetchFollows(0);
        run("ACTION_FETCH_FOLLOW");
        // the list's last visit, as FollowListFragment stores it
        SharedStore.getInstance().setLong(FollowListFragment.KEY_LAST_VISIT_TIMESTAMP, 1700000000000L);
        // the fetch's query, as a server gets it
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 binds a free local port. The handler records the raw query, then answers 404 with
        // -1, which means no body, so the fetch ends without data.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        recorder.createContext("/v1/user/follows/search", ex -> {
            asked.add(ex.getRequestURI().getRawQuery());
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        recorder.start();
        // Points the HTTP client factory at the recorder. The finally block points it back at the
        // main server and stops the recorder, even if the job fails.
        JsonHttpClientFactory.MOCK_SERVER_PORT = recorder.getAddress().getPort();
        try {
            controller.fetchFollows(0);
            run("ACTION_FETCH_FOLLOW");
        } finally {
            JsonHttpClientFactory.MOCK_SERVER_PORT = server.getPort();
            recorder.stop(0);
        }
        // Only the single fetch run while the recorder was active should reach it.
        assertEquals(1, asked.size());
        // The query is the failure message, so a wrong key shows the whole query. The leading &
        // means the time is sent after at least one other parameter.
        assertTrue(asked.get(0), asked.get(0).contains("&last_visiting_time=1700000000000"));
    }

    /** The My tab's tag list shows a followed tag with the number of users who follow it. */
    @Test
    public void theTagListShowsHowManyUsersFollowATag() throws Exception {
        // Only reader9 follows the tag, so the expected follower count is 1.
        signIn("reader9");
        try {
            StreamControllerFactory.getStreamController().addFollow("transport", "cap-term", "transport");
            run("ACTION_ADD_FOLLOW");
            MainControlActivity activity = Robolectric.buildActivity(MainControlActivity.class,
                    new Intent(Intent.ACTION_MAIN)).setup().get();
            // Index 3 of the bottom navigation is the tab holding the CollectionFragment pager
            // checked here.
            activity.setTabOfBottomNavigation(3);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment my = ServerScreenTestBase.page(activity);
            ((ViewPager) my.requireView().findViewById(R.id.pager)).setCurrentItem(CollectionFragment.INDEX_TAG);
            List<String> shown = new ArrayList<>();
            // the list's rows on the screen as laid out
            ServerScreenTestBase.waitFor(() -> {
                ServerScreenTestBase.layOut(activity);
                shown.clear();
                for (Fragment page : my.getChildFragmentManager().getFragments()) {
                    if (page instanceof TagListFragment) {
                        shown.addAll(texts(((TagListFragment) page).getListView()));
                    }
                }
                return shown.contains("#transport");
            });
            // Uses the plural resource for a quantity of 1 with "1" as the argument. The gathered
            // rows are the message if the test fails.
            assertTrue(shown.toString(), shown.contains(app.getResources().getQuantityString(
                    R.plurals.collection_provider_tracking, 1, "1")));
        } finally {
            // Clears the account even on failure, so later tests start with no account. The @After
            // logout still runs afterwards.
            HomerunAccountManager.setAccount(HomerunAccountManager.getInstance(), null);
        }
    }

    @Test
    public void signOutClearsTheUsersBookmarksAndFollows() throws Exception {
        // The user needs both a bookmark and a stored provider follow, so the clean-up has
        // something in each cache to remove.
        signIn("reader3");
        openStream();
        StreamController controller = StreamControllerFactory.getStreamController();
        controller.addBookmark("a-top-1", "story");
        run("ACTION_ADD_BOOKMARK");
        controller.addFollow("p-city", "content-provider", null);
        run("ACTION_ADD_FOLLOW");
        controller.fetchFollowProvider(0);
        run("ACTION_FETCH_FOLLOW_PROVIDER");
        StreamProviderHelper cache = ContentProviderFactory.getContentProvider();
        assertTrue(cache.isInBookmarks("a-top-1"));

        controller.handleUserSignOut();
        // Instead of run, the service intent queued by handleUserSignOut is taken from the shadow
        // application. The service is then created and started directly, and the clean-up is seen
        // only through the cache.
        Robolectric.buildService(ProcessorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Polls up to 250 times 20 ms until the bookmark disappears from the cache.
        for (int i = 0; i < 250 && cache.isInBookmarks("a-top-1"); i++) {
            Thread.sleep(20);
        }
        // Waits a little longer after the bookmark is gone, since the follow-provider check comes
        // next.
        Thread.sleep(100);
        assertFalse(cache.isInBookmarks("a-top-1"));
        assertTrue(cache.getFollowProvider().isEmpty());
    }

    @Test
    public void withoutAUserOnlyFollowListsAreAskedForAndATagFailureIsATagFailure() throws Exception {
        // No signIn here, so the controller runs with no user.
        StreamController controller = StreamControllerFactory.getStreamController();
        controller.addBookmark("a-top-1", "story");
        Intent started = shadowOf(app).getNextStartedService();
        assertNull("no user, no user extra", started.getStringExtra("key_user"));
        // Run directly on the queued intent, the processor returns -1 for a request with no user
        // extra.
        assertEquals(-1, new com.yahoo.mobile.client.android.newsabu.io.processor.BookmarksProcessor()
                .process(app, started));

        // With the server stopped, the tag fetch must end in the tag fetch's own failure action.
        server.stop();
        controller.fetchFollowTag(0);
        assertEquals(PREFIX + "ACTION_FETCH_FOLLOW_TAG_FAILURE", run("ACTION_FETCH_FOLLOW_TAG").getAction());
    }

    @Test
    public void bookmarkStateIsFilledFromTheUsersSavedItems() throws Exception {
        // Only a-top-2 is saved, so the stored stream has both a saved and an unsaved item.
        signIn("reader4");
        openStream();
        StreamControllerFactory.getStreamController().addBookmark("a-top-2", "story");
        run("ACTION_ADD_BOOKMARK");
        final List<BookmarksProcessor.BookmarkQueryResult> got = new ArrayList<>();
        // fillBookmarkState answers through the callback, so the loop below polls, idling the main
        // looper, until a result arrives.
        BookmarksProcessor.fillBookmarkState(app, ContentProviderFactory.getContentProvider().getStream("topstories"),
                new BookmarksProcessor.BookmarkStateCallback() {
                    @Override
                    public void init() {
                    }

                    @Override
                    public void onBookmarkResultFilled(BookmarksProcessor.BookmarkQueryResult result) {
                        got.add(result);
                    }
                });
        for (int i = 0; i < 250 && got.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a-top-2 was saved, a-top-1 is in the stream but unsaved, and a-sport-1, not in the
        // stream passed in, is left unknown.
        assertEquals(BookmarksProcessor.BookmarkQueryResult.STATE_SAVED, got.get(0).getState("a-top-2"));
        assertEquals(BookmarksProcessor.BookmarkQueryResult.STATE_UNSAVED, got.get(0).getState("a-top-1"));
        assertEquals(BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN, got.get(0).getState("a-sport-1"));
    }

    /** When the saved items can't be asked for, a saved article is not shown as unsaved. */
    @Test
    public void bookmarkStateIsLeftUnknownWhenTheServerCannotBeReached() throws Exception {
        signIn("reader11");
        openStream();
        StreamControllerFactory.getStreamController().addBookmark("a-top-2", "story");
        run("ACTION_ADD_BOOKMARK");
        final List<BookmarksProcessor.BookmarkQueryResult> got = new ArrayList<>();
        // Port 1 makes the state request fail to connect. The finally block restores the main
        // server's port.
        com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory.MOCK_SERVER_PORT = 1; // nothing listens
        try {
            BookmarksProcessor.fillBookmarkState(app, ContentProviderFactory.getContentProvider().getStream("topstories"),
                    new BookmarksProcessor.BookmarkStateCallback() {
                        @Override
                        public void init() {
                        }

                        @Override
                        public void onBookmarkResultFilled(BookmarksProcessor.BookmarkQueryResult result) {
                            got.add(result);
                        }
                    });
            for (int i = 0; i < 250 && got.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory.MOCK_SERVER_PORT = server.getPort();
        }
        // A failed request leaves the state unknown rather than unsaved.
        assertEquals(BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN, got.get(0).getState("a-top-2"));
    }

    @Test
    public void followHelperFollowsQueriesCountsAndUnfollows() throws Exception {
        // FollowHelper is a singleton kept in a static field. Clearing it makes getInstance build
        // a fresh helper for this test's user, without state from earlier tests.
        Field instance = FollowHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        signIn("reader5");
        FollowHelper helper = FollowHelper.getInstance(app);
        final List<String> changes = new ArrayList<>();
        // Each change is recorded as "followed unfollowed". After the follow that gives "[p-sport]
        // null": a followed list and no unfollowed list.
        FollowHelper.FollowStateListener listener = (followed, unfollowed) -> changes.add(followed + " " + unfollowed);
        helper.addStateListener(listener);
        final List<String> results = new ArrayList<>();
        FollowHelper.RequestCallback callback = new FollowHelper.RequestCallback() {
            @Override
            public void onSuccess(String uuid, boolean followed) {
                results.add(uuid + " " + followed);
            }

            @Override
            public void onFail(String uuid) {
                results.add(uuid + " failed");
            }
        };

        helper.requestFollow("p-sport", FollowHelper.TYPE_CONTENT_PROVIDER, null, callback);
        run("ACTION_ADD_FOLLOW");
        assertEquals(List.of("p-sport true"), results);
        assertEquals(List.of("[p-sport] null"), changes);
        assertTrue(helper.queryStatus("p-sport").isFollow());

        // an id not known yet is asked for in the next batch, 300 ms later
        assertNull(helper.queryStatus("p-city"));
        // Moving the main looper on by 300 ms sends the batched status query. run then carries out
        // that query job.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        run("ACTION_QUERY_FOLLOW_STATUS");
        assertFalse(helper.queryStatus("p-city").isFollow());

        final List<Result<Integer>> counts = new ArrayList<>();
        // The count comes back through a callback, so the loop polls until it arrives. Only
        // reader5 follows p-sport, so the count is 1.
        helper.getFollowerCount("p-sport", counts::add);
        for (int i = 0; i < 250 && counts.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Integer.valueOf(1), counts.get(0).getData());
        // After the callback, the synchronous getter returns the same count without a new request.
        assertEquals(1, helper.getFollowerCount("p-sport"));

        helper.requestUnFollow("p-sport", callback);
        run("ACTION_REMOVE_FOLLOW");
        // The first result is the follow, so the unfollow's result is the second entry.
        assertEquals("p-sport false", results.get(1));
        assertFalse(helper.queryStatus("p-sport").isFollow());
        // The helper outlives the test, so the listener is removed to keep later tests from
        // reaching this list.
        helper.removeStateListener(listener);
    }

    @Test
    public void theAccountScreensHandTheirResultsToTheApp() throws Exception {
        // The account screen starts the SDK's own sign-in activity, which the test never runs. It
        // checks that activity's package and then reports its result.
        AccountSdkActivity.launchToSignIn(app, "reader6");
        Intent launch = shadowOf(app).getNextStartedActivity();
        AccountSdkActivity screen = Robolectric.buildActivity(AccountSdkActivity.class, launch).setup().get();
        Intent sdkSignIn = shadowOf(screen).getNextStartedActivity();
        assertTrue(sdkSignIn.getComponent().getClassName().startsWith("com.quatador.mobile.platform.phoenix"));
        // The account is added before the OK result is delivered, so it exists when the screen
        // hands the result to the app.
        addAccount("reader6");
        shadowOf(screen).receiveResult(sdkSignIn, Activity.RESULT_OK, new Intent().putExtra("username", "reader6"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomerunAccountManager.getInstance().isUserLoggedIn());
        assertTrue(screen.isFinishing());

        // a cancelled sign-up closes the screen too
        AccountSdkActivity.launchToSignUp(app, null);
        // launchToSignUp is given a null name, and a cancelled result with no data must still
        // finish the screen.
        screen = Robolectric.buildActivity(AccountSdkActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    /** The sidebar's account inset: signed out, a sign-in row that hides the sidebar and opens the sign-in; signed in, the
     *  account with its key row, a tap on it adding the manage-accounts row. */
    @Test
    public void accountInsetOffersSignInThenListsTheSignedInAccount() throws Exception {
        // a signed-out user with an account on the device
        signIn("reader7");
        // Signing in and then clearing the account leaves an account on the device with no
        // signed-in user. Resetting the SSO flag gives the signed-out state the inset shows.
        HomerunAccountManager.setAccount(HomerunAccountManager.getInstance(), null);
        HomerunAccountManager.setSsoFinished(HomerunAccountManager.getInstance(), false);
        androidx.fragment.app.FragmentActivity activity =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        AccountInsetView inset = new AccountInsetView(activity);
        List<Integer> actions = new ArrayList<>();
        inset.setActionCallback(actions::add);
        activity.setContentView(inset);
        RecyclerView rows = inset.findViewById(R.id.yahoo_account_inset_recycler);
        // Rows exist only after measure and layout, so the RecyclerView is laid out before its
        // children are read.
        layout(rows);
        // Drains the activities already recorded, so the next read returns only the one the click
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        rows.getChildAt(0).findViewById(R.id.account_sign_in).performClick();
        // The click first asks the host to hide the sidebar, then starts the account switcher.
        assertEquals(List.of(AccountInsetView.HIDE_VIEW), actions);
        assertEquals(AccountSwitcherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        HomerunAccountManager.getInstance().onSignInScreenResultOk("reader7");
        try {
            inset.refreshData();
            layout(rows);
            // Signed in, the list has the account row and its key row. Tapping the account row
            // adds the manage-accounts row, making three.
            assertEquals(2, rows.getChildCount());
            assertTrue(rows.getChildAt(0).getContentDescription().toString().endsWith("reader7"));
            rows.getChildAt(0).performClick();
            layout(rows);
            assertEquals(3, rows.getChildCount());
        } finally {
            HomerunAccountManager.setAccount(HomerunAccountManager.getInstance(), null);
        }
    }

    /**
     * Idles the looper, then measures at exactly 480 wide and at most 1600 tall and lays the list
     * out at its measured height, so the RecyclerView builds its visible rows.
     */
    private static void layout(RecyclerView rows) {
        shadowOf(Looper.getMainLooper()).idle();
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
    }

    /** The message centre hosts the signed-in user's inbox, takes only the app's messages, opens a message's deep link
     *  in the main screen, and its back button closes it. */
    @Test
    public void messageCentreHostsTheInboxAndOpensAMessagesDeepLink() throws Exception {
        // The message centre hosts the signed-in user's inbox, so a user is signed in first.
        signIn("reader8");
        try {
            MainControlActivity activity = Robolectric.buildActivity(MainControlActivity.class,
                    new Intent(Intent.ACTION_MAIN)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            activity.startMessageCenter();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment mbox = activity.getSupportFragmentManager().findFragmentByTag("MboxFragment");
            // The back button must remove the fragment tagged "MboxFragment". The second open then
            // starts from a fresh fragment.
            mbox.requireView().findViewById(R.id.back).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("MboxFragment"));

            activity.startMessageCenter();
            shadowOf(Looper.getMainLooper()).idle();
            mbox = activity.getSupportFragmentManager().findFragmentByTag("MboxFragment");
            MboxTabHostFragment inbox = (MboxTabHostFragment) mbox.getChildFragmentManager().findFragmentById(R.id.container);
            // The filter takes messages with the app's MBOX_APP_ID and refuses any other app id.
            assertTrue(inbox.getMessageFilter().shouldHandleMessage(TabConfigKt.MBOX_APP_ID));
            assertFalse(inbox.getMessageFilter().shouldHandleMessage("another.app"));
            // a blank deep link gives way to the universal link
            inbox.getOnMessageClickListener().onMessageClicked(new MboxMessage("m1", TabConfigKt.MBOX_APP_ID, 0L, 0,
                    new MboxMessageData("Channel news", null, null, null, null, "o1", " ", "yaunews://tvchannelcontent/ch-1")));
            // After the click is handled on the main looper, a ChannelContentFragment must be
            // among the activity's fragments.
            shadowOf(Looper.getMainLooper()).idle();
            boolean channelShown = false;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                channelShown |= f instanceof ChannelContentFragment;
            }
            assertTrue(channelShown);
        } finally {
            HomerunAccountManager.setAccount(HomerunAccountManager.getInstance(), null);
        }
    }

    /** A signed-in user's live-chat page signs the user into the chat with the token the chat service gives the
     *  account's cookies. */
    @Test
    public void aSignedInUsersChatPageSignsIntoTheChat() throws Exception {
        // A second server on the default port answers the chat service's token request. It is
        // stopped in the finally block.
        NewsStandInServer chatService = NewsStandInServer.start(NewsStandInServer.DEFAULT_PORT, new JSONObject());
        signIn("chatter");
        try {
            Map<String, Object> room = new HashMap<>();
            room.put("moderationType", "pre");
            // The room is written with "pre" moderation before the page opens, so the chat finds
            // the room when the campaign starts.
            LiveChat.getInstance().getDatabase().getReference().child(LiveChat.buildChatRoomPath("room-chat")).setValue(room);
            MainControlActivity activity = Robolectric.buildActivity(MainControlActivity.class,
                    new Intent(Intent.ACTION_MAIN)).setup().get();
            Content content = new Content();
            content.setUuid("room-chat");
            // The uuid must be listed as a valid live-chat campaign before handleLiveChatCampaign
            // is called.
            CampaignLiveChat.addValidUuids("room-chat");
            activity.handleLiveChatCampaign(content, new Category());
            // Sign-in to the chat happens in the background, so the loop polls up to 300 times 10
            // ms, idling the main looper each round.
            for (int i = 0; i < 300 && !LiveChat.getInstance().isLogin(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(LiveChat.getInstance().isLogin());
        } finally {
            // Signs out of the chat and clears the account before stopping the chat server, so
            // later tests start signed out.
            LiveChat.getInstance().signOutUser();
            HomerunAccountManager.setAccount(HomerunAccountManager.getInstance(), null);
            chatService.stop();
        }
    }

    /** The privacy settings page reads the user's profile settings, and when it stops posts the changed ones with a crumb. */
    @Test
    public void privacySettingsAreReadAndChangedWhenThePageStops() throws Exception {
        // The name "ann" makes the account's guid "ann-guid", which the update answer must return.
        signIn("ann");
        try {
            privacySettings();
        } finally {
            HomerunAccountManager.setAccount(HomerunAccountManager.getInstance(), null);
        }
    }

    private void privacySettings() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PrivacySettingsFragment page = new PrivacySettingsFragment();
        // Adding the page with commitNow starts the settings fetch, which run then carries out.
        // Idling afterwards lets the page show the values it got.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(PREFIX + "ACTION_FETCH_PRIVACY_SETTINGS_SUCCESS", run("ACTION_FETCH_PRIVACY_SETTINGS").getAction());
        shadowOf(Looper.getMainLooper()).idle();
        // The stored profile has switch2 on and switch1 off. switch1 must also be enabled, so the
        // user can change it.
        Switch badge = page.requireView().findViewById(R.id.switch1);
        assertTrue(((Switch) page.requireView().findViewById(R.id.switch2)).isChecked());
        assertFalse(badge.isChecked());
        assertTrue(badge.isEnabled());

        badge.setChecked(true);
        // Removing the page stops it, which queues the update carrying the changed switch. run
        // then carries out that update.
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        Intent answer = run("ACTION_UPDATE_PRIVACY_SETTINGS");
        assertEquals(PREFIX + "ACTION_UPDATE_PRIVACY_SETTINGS_SUCCESS", answer.getAction());
        assertEquals("ann-guid", answer.getStringExtra("key_privacy_user_guid"));

        // the server keeps the change: the page opened again shows it
        PrivacySettingsFragment again = new PrivacySettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).commitNow();
        // A new page fetches again. switch1 now shows as checked, so the server kept the change.
        run("ACTION_FETCH_PRIVACY_SETTINGS");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Switch) again.requireView().findViewById(R.id.switch1)).isChecked());
    }
}
