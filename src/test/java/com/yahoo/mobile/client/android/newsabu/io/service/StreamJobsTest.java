/*
 * Runs the stream controller's refresh, inflate, expiry-clear and poll jobs from start to finish
 * under Robolectric. Each test calls a StreamController method, which queues a ProcessorService
 * start. The test then calls runService from the ProcessorServiceJobs base with the success and
 * failure actions, and checks the action of the Intent it returns. Results are read both from that
 * Intent's extras and from what the content provider has stored. The expiry tests share the static
 * appUpgradedOrFreshInstall flag and the shadow system clock, and every test that sets the flag
 * puts it back to true in a finally block.
 */
package com.yahoo.mobile.client.android.newsabu.io.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.NewsFeed;
import com.yahoo.mobile.client.android.newsabu.model.content.Poll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.NewsStandInServer;

/**
 * The stream controller's jobs run by ProcessorService against the news stand-in server
 * (stubs/server), the way the app joins them: the controller starts the service, the service runs
 * the processor, the processor stores its result and broadcasts it.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamJobsTest extends ProcessorServiceJobs {
    /**
     * The server's topstories stream has five items, and a refresh stores only the first three.
     * The remaining two come back as ids in the NewsFeed extra, so inflating those ids brings the
     * stored stream to 3 + 2 = 5.
     */
    @Test
    public void refreshStreamStoresTheFirstPageAndInflatingAddsTheRest() throws Exception {
        Category category = new Category();
        category.setId("topstories");
        StreamControllerFactory.getStreamController().startRefreshStream(category, 0, true, 1L);

        Intent answer = runService(ProcessorService.ACTION_REFRESH_STREAM_SUCCESS,
                ProcessorService.ACTION_REFRESH_STREAM_FAILURE);

        assertEquals(ProcessorService.ACTION_REFRESH_STREAM_SUCCESS, answer.getAction());
        List<String> stored = new ArrayList<>();
        for (Content content : ContentProviderFactory.getContentProvider().getStream("topstories")) {
            stored.add(content.getUuid());
        }
        // List equality checks order, so the stored stream must keep the server's order, not just
        // hold the same uuids.
        assertEquals(List.of("a-top-1", "a-top-2", "a-top-3"), stored);
        NewsFeed feed = answer.getParcelableExtra("key_content");
        assertEquals(List.of("a-top-4", "a-top-5"), feed.getIds(10));

        StreamControllerFactory.getStreamController().startInflateContents("topstories", feed.getIds(10));
        answer = runService(ProcessorService.ACTION_INFLATE_CONTENTS_SUCCESS,
                ProcessorService.ACTION_INFLATE_CONTENTS_FAILURE);
        assertEquals(ProcessorService.ACTION_INFLATE_CONTENTS_SUCCESS, answer.getAction());
        // An empty error-uuid list means no requested id failed to inflate. Together with the size
        // check, this shows both ids were added.
        assertEquals(0, answer.getStringArrayListExtra("key_error_uuids").size());
        assertEquals(5, ContentProviderFactory.getContentProvider().getStream("topstories").size());
    }

    /** The cached stream is cleared six hours after the last clear (a fresh install's counts from boot), not before. */
    @Test
    public void theCachedStreamIsClearedOnlyOnceItsSixHoursArePast() throws Exception {
        // The flag is a private static field, so it is reached by reflection, and get and set take
        // null as the instance.
        java.lang.reflect.Field fresh = com.yahoo.mobile.client.android.newsabu.application.HomerunApplication.class
                .getDeclaredField("appUpgradedOrFreshInstall");
        fresh.setAccessible(true);
        // The test expects the flag to start as true. That is the state the first half checks, and
        // the state the finally blocks restore.
        assertTrue((Boolean) fresh.get(null));
        refreshTopStories();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(6));
        StreamControllerFactory.getStreamController().clearStreamIfExpired();
        assertEquals(0, ContentProviderFactory.getContentProvider().getStream("topstories").size());

        fresh.set(null, false);
        try {
            refreshTopStories();
            // With the flag false, 5 hours is under the six-hour limit and the three items stay.
            // One more hour makes 5 + 1 = 6, and the clear then happens, so exactly six hours is
            // enough.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(5));
            StreamControllerFactory.getStreamController().clearStreamIfExpired();
            assertEquals(3, ContentProviderFactory.getContentProvider().getStream("topstories").size());
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
            StreamControllerFactory.getStreamController().clearStreamIfExpired();
            assertEquals(0, ContentProviderFactory.getContentProvider().getStream("topstories").size());
        } finally {
            fresh.set(null, true);
        }
    }

    /** After a restart the since-boot clock is below the time stored before it; the cached stream is cleared. */
    @Test
    public void theCachedStreamIsClearedAfterTheDeviceRestarted() throws Exception {
        java.lang.reflect.Field fresh = com.yahoo.mobile.client.android.newsabu.application.HomerunApplication.class
                .getDeclaredField("appUpgradedOrFreshInstall");
        fresh.setAccessible(true);
        fresh.set(null, false);
        try {
            // the clear before the restart, at five hours since that boot
            com.yahoo.mobile.common.store.SharedStore.getInstance().setLong("key_last_refresh_timestamp",
                    android.os.SystemClock.elapsedRealtime() + java.time.Duration.ofHours(5).toMillis());
            // The stored time is five hours past the current since-boot clock, so now minus stored
            // is negative. The clear happens without advancing the clock at all.
            refreshTopStories();
            StreamControllerFactory.getStreamController().clearStreamIfExpired();
            assertEquals(0, ContentProviderFactory.getContentProvider().getStream("topstories").size());
        } finally {
            fresh.set(null, true);
        }
    }

    /**
     * Gives the expiry tests a known non-empty stream of three items, and fails early if the
     * refresh stored anything else.
     */
    private void refreshTopStories() throws InterruptedException {
        Category category = new Category();
        category.setId("topstories");
        StreamControllerFactory.getStreamController().startRefreshStream(category, 0, true, 1L);
        runService(ProcessorService.ACTION_REFRESH_STREAM_SUCCESS, ProcessorService.ACTION_REFRESH_STREAM_FAILURE);
        assertEquals(3, ContentProviderFactory.getContentProvider().getStream("topstories").size());
    }

    @Test
    public void aVoteIsCountedAndStoredWithThePoll() throws Exception {
        // The poll refresh is asked for by category id, and its broadcasts use full action strings
        // rather than ProcessorService constants.
        StreamControllerFactory.getStreamController().startRefreshPolls("topstories");
        runService("com.yahoo.mobile.client.android.newsabu.action.ACTION_REFRESH_POLLS_SUCCESS",
                "com.yahoo.mobile.client.android.newsabu.action.ACTION_REFRESH_POLLS_FAILURE");
        assertEquals(3, ContentProviderFactory.getContentProvider().getPoll("poll-1").getVotes());

        // Choice index 1 is the second choice. Voting moves poll-1's total from 3 to 4 and that
        // choice's count to 2, so it held one vote before.
        StreamControllerFactory.getStreamController().votePollChoice("poll-1", 1);
        Intent answer = runService("com.yahoo.mobile.client.android.newsabu.action.ACTION_VOTE_POLL_CHOICE_SUCCESS",
                "com.yahoo.mobile.client.android.newsabu.action.ACTION_VOTE_POLL_CHOICE_FAILURE");

        assertEquals("com.yahoo.mobile.client.android.newsabu.action.ACTION_VOTE_POLL_CHOICE_SUCCESS",
                answer.getAction());
        Poll stored = ContentProviderFactory.getContentProvider().getPoll("poll-1");
        assertEquals(4, stored.getVotes());
        assertEquals(2, stored.getChoices().get(1).getVotes());

        // the expired poll refuses the vote: the processor stores the state and counts nothing
        StreamControllerFactory.getStreamController().votePollChoice("poll-2", 0);
        answer = runService("com.yahoo.mobile.client.android.newsabu.action.ACTION_VOTE_POLL_CHOICE_SUCCESS",
                "com.yahoo.mobile.client.android.newsabu.action.ACTION_VOTE_POLL_CHOICE_FAILURE");
        // The default passed is true, so this passes only when key_message is present and false.
        // The action of this answer is not checked.
        assertEquals(false, answer.getBooleanExtra("key_message", true));
    }
}
