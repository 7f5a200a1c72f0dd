/*
 * Opens the user profile, followers list and profile pager screens against a local comments
 * server. The seed has the signed-in u-1 and the user u-7, who wrote the one ctx-1 comment. Each
 * test launches u-7's profile through the Canvass API from a plain host activity and builds the
 * recorded intent into the real activity. Follows are confirmed by asking the API for u-7's
 * follower count, and activity by counting the items in the activity list's adapter.
 */
package com.yahoo.canvass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.yahoo.canvass.stream.data.entity.message.Author;
import com.yahoo.canvass.stream.data.service.CanvassInjector;
import com.yahoo.canvass.stream.utils.UserAuthUtils;
import com.yahoo.canvass.userprofile.enums.FollowUsersListType;
import com.yahoo.canvass.userprofile.ui.activity.FollowUsersListActivity;
import com.yahoo.canvass.userprofile.ui.activity.UserProfileActivity;
import com.yahoo.canvass.userprofile.ui.adapter.UserProfileFragmentPagerAdapter;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
import com.yahoo.mobile.common.util.CanvassManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CanvassProfileTest {
    private CanvassManager manager;
    /**
     * Plain activity that launches the screens; the intents of the screens it starts are read from
     * its shadow.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The single comment also carries a context URL and display text, so it has the data for
        // an activity row about an article.
        manager = CommentsServer.start("{'me':'u-1','users':[{'guid':'u-1','nickname':'Ann'},{'guid':'u-7','nickname':'Cy'}],"
                + "'messages':[{'namespace':'yahoo_content','contextId':'ctx-1','author':'u-7','userText':'hello',"
                + "'contextUrl':'https://news.example/a','contextDisplayText':'An article'}]}");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void profileShowsCountsAndActivityAndFollowAddsAFollower() throws Exception {
        // The Author is built from only the id u-7 and the nickname. The profile loads its counts
        // and activity for that id.
        manager.getCanvass().launchUserProfileActivity(host, new Author("u-7", null, null, "Cy", null),
                manager.buildParams(CanvassManager.DEFAULT, "ctx-1").build());
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView followers = screen.findViewById(R.id.user_profile_header_followers_count);
        RecyclerView activity = screen.findViewById(R.id.user_activity_stream_recycler_view);
        // Not asserted: this only waits for loading, and the asserts below report the state that
        // was reached.
        CommentsServer.awaitMain(() -> followers.getText().length() > 0
                && activity.getAdapter() != null && activity.getAdapter().getItemCount() > 0);
        // Before any follow, the follower text must start with 0. The text is also the assert
        // message, so a failure shows it.
        assertTrue(followers.getText().toString(), followers.getText().toString().startsWith("0"));
        assertEquals(1, activity.getAdapter().getItemCount());
        ServerScreenTestBase.layOut(screen); // the row drawn on the screen as laid out
        // After layout the list must hold exactly one drawn row, and that row must have a nonzero
        // height.
        assertEquals(1, activity.getChildCount());
        assertTrue(activity.getChildAt(0).getHeight() > 0);
        // Following needs a signed-in user, so the click waits until sign-in has settled.
        assertTrue(CommentsServer.awaitMain(UserAuthUtils::isUserSignedIn));

        screen.findViewById(R.id.user_profile_header_follow_button).performClick();
        // The follower count must go from 0 to 1, read back from the server through followerCount.
        assertTrue(CommentsServer.awaitMain(() -> followerCount() == 1));
    }

    @Test
    public void followersListShowsWhoFollows() throws Exception {
        manager.getCanvass().launchUserProfileActivity(host, new Author("u-7", null, null, "Cy", null),
                manager.buildParams(CanvassManager.DEFAULT, "ctx-1").build());
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView followers = profile.findViewById(R.id.user_profile_header_followers_count);
        // The wait covers both loading and sign-in, so the follow click acts as u-1.
        assertTrue(CommentsServer.awaitMain(() -> followers.getText().length() > 0 && UserAuthUtils.isUserSignedIn()));
        profile.findViewById(R.id.user_profile_header_follow_button).performClick();
        assertTrue(CommentsServer.awaitMain(() -> followerCount() == 1));

        // The list screen takes a cache key rather than the parameters, so the parameters are put
        // into the injected cache first.
        String key = CanvassInjector.getDaggerStreamComponent().canvassCache()
                .put(manager.buildParams(CanvassManager.DEFAULT, "ctx-1").build());
        FollowUsersListActivity.Companion.start(host, key, FollowUsersListType.FOLLOWERS, 1);
        FollowUsersListActivity screen = Robolectric.buildActivity(FollowUsersListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.follow_users_list_recycler_view);

        // The one follower is u-1, added by the follow above.
        assertTrue(CommentsServer.awaitMain(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void pagesHeldAreTheShownOnesAfterARecreateOrAReEnable() throws Exception {
        manager.getCanvass().launchUserProfileActivity(host, new Author("u-7", null, null, "Cy", null),
                manager.buildParams(CanvassManager.DEFAULT, "ctx-1").build());
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // The activity list starts with the single seeded comment.
        assertTrue(CommentsServer.awaitMain(() -> activityCount(controller.get()) == 1));

        controller.recreate();
        // After recreate the activity is rebuilt, and its list must fill to 1 again;
        // controller.get() returns the new instance.
        assertTrue(CommentsServer.awaitMain(() -> activityCount(controller.get()) == 1));
        // Posts a second comment directly over HTTP, with the cookie naming u-7. The server then
        // holds two of u-7's comments while the open screen still shows one.
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:" + CommentsServer.server.getPort()
                + "/canvass/ns/yahoo_content/contexts/ctx-1/messages").openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Cookie", "Y=u-7");
        post.setDoOutput(true);
        post.getOutputStream().write("{\"userText\":\"again\"}".getBytes(StandardCharsets.UTF_8));
        // A 200 response confirms that the server took the post before the refresh.
        assertEquals(200, post.getResponseCode());

        ViewPager pager = controller.get().findViewById(R.id.user_profile_view_pager);
        UserProfileFragmentPagerAdapter pages = (UserProfileFragmentPagerAdapter) pager.getAdapter();
        // The refresh must reach the page that is on screen after recreate. activityCount reads
        // through the current activity's views, so the count reaching 2 shows that the visible
        // page reloaded.
        pages.onRefresh();
        assertTrue(CommentsServer.awaitMain(() -> activityCount(controller.get()) == 2));

        // the following page turned on, off and on again: the page held is the one the pager shows
        pages.toggleFollowingActivityFragment(true);
        pages.toggleFollowingActivityFragment(false);
        pages.toggleFollowingActivityFragment(true);
        // Item 1 is the following page. isAdded shows that the fragment the adapter holds is
        // attached.
        assertTrue(pages.getItem(1).isAdded());
    }

    /**
     * Returns -1 while the list or its adapter is missing, for example during a recreate, so waits
     * keep polling.
     */
    private static int activityCount(UserProfileActivity screen) {
        RecyclerView list = screen.findViewById(R.id.user_activity_stream_recycler_view);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Blocks for u-7's activity meta from the server and returns its follower count.
     */
    private int followerCount() {
        return manager.getCanvass().getUserActivityMeta("u-7", manager.buildParams(CanvassManager.DEFAULT, "ctx-1").build())
                .blockingGet().getFollowerCount();
    }
}
