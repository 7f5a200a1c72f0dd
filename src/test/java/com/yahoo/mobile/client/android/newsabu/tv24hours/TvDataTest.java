package com.yahoo.mobile.client.android.newsabu.tv24hours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yahoo.mobile.client.android.newsabu.io.service.ProcessorServiceJobs;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelCategory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.SearchVideoTask;
import com.yahoo.mobile.common.callbacktask.SearchTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The TV tab's data jobs against the news stand-in: channel navigation, video search. */
@RunWith(RobolectricTestRunner.class)
public class TvDataTest extends ProcessorServiceJobs {
    private static void await(List<?> got) throws InterruptedException {
        for (int i = 0; i < 250 && got.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
    }

    @Test
    public void navigationIsFetchedOnceThenServedFromTheManager() throws Exception {
        Field instance = Tv24HoursManager.class.getDeclaredField("sInstnace");
        instance.setAccessible(true);
        instance.set(null, null);
        Tv24HoursManager manager = Tv24HoursManager.getInstnace(app);
        final List<List<ChannelCategory>> got = new ArrayList<>();
        Tv24HoursManager.INavigationRequestCallback callback = new Tv24HoursManager.INavigationRequestCallback() {
            @Override
            public void onGet(List<ChannelCategory> channelCategories) {
                got.add(channelCategories);
            }

            @Override
            public void getError() {
                got.add(null);
            }
        };
        manager.loadNavigation(callback);
        await(got);
        assertEquals("nav-news", got.get(0).get(0).getUuid());
        assertEquals("Sport", got.get(0).get(1).getTitle());

        // the second ask is answered from the manager at once, with no request
        server.stop();
        got.clear();
        assertNull(manager.loadNavigation(callback));
        assertEquals(2, got.get(0).size());
    }

    @Test
    public void videoSearchPagesThroughTheMatchingVideos() throws Exception {
        final List<SearchTask.Value> got = new ArrayList<>();
        new SearchVideoTask() {
            @Override
            public void onPostExecute(SearchTask.Value value) {
                got.add(value);
            }
        }.execute(new SearchTask.Param("news", 1, 5));
        await(got);
        List<Content> found = got.get(0).getValues();
        assertEquals(1, found.size());
        assertEquals("v-news-2", found.get(0).getUuid());
    }
}
