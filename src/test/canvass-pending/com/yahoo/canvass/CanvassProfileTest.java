package com.yahoo.canvass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.yahoo.canvass.api.Canvass;
import com.yahoo.canvass.stream.data.entity.message.Author;
import com.yahoo.canvass.stream.data.service.CanvassInjector;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import com.yahoo.canvass.userprofile.enums.FollowUsersListType;
import com.yahoo.canvass.userprofile.ui.activity.FollowUsersListActivity;
import com.yahoo.canvass.userprofile.ui.activity.UserProfileActivity;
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
public class CanvassProfileTest {
    private final FakeCanvassServer server = new FakeCanvassServer();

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
                .userAuthenticationListener(activity -> { })
                .build());
    }

    @After
    public void tearDown() {
        System.clearProperty("canvass.apiEndpoint");
    }

    private static CanvassParams params() {
        return new CanvassParams.Builder().namespace("news").contextId("ctx-1").build();
    }

    @Test
    public void profileShowsTheUsersCountsAndActivity() throws Exception {
        server.answer("/users/u-7/activity/meta",
                "{\"userActivity\":{\"isFollowing\":false,\"totalCommentCount\":3,\"upVoteReceived\":9,\"followerCount\":5,\"followeeCount\":2}}");
        server.answer("/users/u-7/activity/stream",
                "{\"userActivityStream\":{\"index\":\"\",\"totalActivity\":1,\"userActivityList\":[{"
                        + "\"userActivity\":{\"createTs\":1700000000,\"type\":\"COMMENT\",\"message\":{\"messageId\":\"m1\",\"contextId\":\"ctx-1\","
                        + "\"meta\":{\"type\":\"TEXT\",\"author\":{\"guid\":\"u-7\",\"nickname\":\"Ann\"}},\"details\":{\"userText\":\"hello\"},"
                        + "\"reactionStats\":{\"upVoteCount\":1,\"downVoteCount\":0,\"abuseVoteCount\":0,\"replyCount\":0}},"
                        + "\"userDetails\":{\"guid\":\"u-7\",\"nickname\":\"Ann\"}},"
                        + "\"contextInfo\":{\"url\":\"https://news.example/a\",\"displayText\":\"An article\"},"
                        + "\"activityEntity\":{\"createTs\":1700000000,\"type\":\"COMMENT\"}}]}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Author author = new Author("u-7", null, null, "Ann", null);

        Canvass.getInstance().launchUserProfileActivity(host, author, params());
        Intent started = shadowOf(host).getNextStartedActivity();
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class, started).setup().get();
        TextView followers = screen.findViewById(R.id.user_profile_header_followers_count);
        RecyclerView activity = screen.findViewById(R.id.user_activity_stream_recycler_view);
        FakeCanvassServer.awaitMain(() -> followers.getText().length() > 0 && activity.getAdapter().getItemCount() > 0);

        assertTrue(followers.getText().toString().startsWith("5 "));
        assertEquals(1, activity.getAdapter().getItemCount());
    }

    @Test
    public void followersListShowsTheUsersFollowers() throws Exception {
        server.answer("/users/follow/u-7/followers",
                "{\"meta\":{\"index\":\"\",\"users\":[{\"guid\":\"u-1\",\"nickname\":\"Bo\"},{\"guid\":\"u-2\",\"nickname\":\"Cy\",\"isFollowing\":true}]}}");
        CanvassInjector.getDaggerStreamComponent().authorStore().setAuthor(new Author("u-7", null, null, "Ann", null));
        String key = CanvassInjector.getDaggerStreamComponent().canvassCache().put(params());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        FollowUsersListActivity.Companion.start(host, key, FollowUsersListType.FOLLOWERS, 2);
        Intent started = shadowOf(host).getNextStartedActivity();
        FollowUsersListActivity screen = Robolectric.buildActivity(FollowUsersListActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(R.id.follow_users_list_recycler_view);
        FakeCanvassServer.awaitMain(() -> list.getAdapter().getItemCount() > 0);

        assertEquals(2, list.getAdapter().getItemCount());
    }
}
