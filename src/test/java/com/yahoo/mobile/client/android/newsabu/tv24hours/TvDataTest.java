package com.yahoo.mobile.client.android.newsabu.tv24hours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.yahoo.mobile.client.android.newsabu.io.service.ProcessorServiceJobs;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelCategory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelOverview;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Schedule;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.WeekDay;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.WeekDayList;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.SearchVideoTask;
import com.yahoo.mobile.common.callbacktask.SearchTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The TV tab's data jobs against the news stand-in: channel navigation, week days and schedules, video search. */
@RunWith(RobolectricTestRunner.class)
public class TvDataTest extends ProcessorServiceJobs {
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

    /** The week comes with today marked; another day's schedule reaches the listeners of its date. */
    @Test
    public void weekDaysAndADaysScheduleReachTheirListeners() throws Exception {
        Field instance = Tv24HoursManager.class.getDeclaredField("sInstnace");
        instance.setAccessible(true);
        instance.set(null, null);
        Tv24HoursManager manager = Tv24HoursManager.getInstnace(app);
        final List<WeekDayList> weeks = new ArrayList<>();
        manager.registerWeekDayList(new Tv24HoursManager.WeekDayListListener() {
            @Override
            public void onUpdate(WeekDayList weekDayList) {
                weeks.add(weekDayList);
            }

            @Override
            public void getError() {
                weeks.add(null);
            }
        });
        assertNull(manager.getWeekDayList());
        await(weeks);
        WeekDayList week = weeks.get(0);
        assertEquals(7, week.getWeekDays().size());
        assertEquals(LocalDate.now().getDayOfWeek().getValue() - 1, week.getCurrent());
        assertTrue(week.getWeekDays().get(week.getCurrent()).isCurrent());

        // Monday's programs, or Saturday's when today is Monday (today's schedule came with the week)
        WeekDay day = week.getWeekDays().get(week.getCurrent() == 0 ? 5 : 0);
        final List<Schedule> got = new ArrayList<>();
        manager.registerSchedule(day.getDate(), new Tv24HoursManager.ScheduleListener() {
            @Override
            public void onUpdate(String date, Schedule schedule) {
                got.add(schedule);
            }

            @Override
            public void getScheduleError(String date) {
                got.add(null);
            }
        });
        assertNull(manager.getSchedule(day));
        await(got);
        assertEquals(day.getDate(), got.get(0).getDate());
        assertEquals(day.getDay() == 1 ? "Evening news" : "Cup final live",
                got.get(0).getProgramList().get(got.get(0).getProgramList().size() - 1).getTitle());
        assertEquals(-1, got.get(0).getCurrent());
    }

    /** A channel category's live schedule: its own live programs, as a schedule for each day from today on. */
    @Test
    public void liveScheduleHoldsTheChannelsLivePrograms() throws Exception {
        final List<List<Schedule>> got = new ArrayList<>();
        Tv24HoursManager.getInstnace(app).loadLiveSchedule("nav-sport", new Tv24HoursManager.ISchedulesRequestCallback() {
            @Override
            public void onGet(List<Schedule> schedules) {
                got.add(schedules);
            }

            @Override
            public void getError() {
                got.add(null);
            }
        });
        await(got);
        Schedule sunday = got.get(0).get(got.get(0).size() - 1);
        assertEquals(LocalDate.now().with(java.time.DayOfWeek.SUNDAY).toString(), sunday.getDate());
        assertEquals(2, sunday.getProgramList().size());
        assertEquals("After the final", sunday.getProgramList().get(1).getTitle());
    }

    /** The channel overview comes to its listeners with the first channel categories; more are paged in after it. */
    @Test
    public void channelOverviewThenMoreChannelCategories() throws Exception {
        Field instance = Tv24HoursManager.class.getDeclaredField("sInstnace");
        instance.setAccessible(true);
        instance.set(null, null);
        Tv24HoursManager manager = Tv24HoursManager.getInstnace(app);
        final List<ChannelOverview> overviews = new ArrayList<>();
        manager.registerChannelOverlay(new Tv24HoursManager.IChannelOverviewListener() {
            @Override
            public void onUpdate(ChannelOverview channelOverview) {
                overviews.add(channelOverview);
            }

            @Override
            public void getError() {
                overviews.add(null);
            }
        });
        assertNull(manager.getChannelOverview());
        await(overviews);
        assertEquals(2, overviews.get(0).getChannelCategories().size());

        final List<List<ChannelCategory>> more = new ArrayList<>();
        manager.loadmoreChannelCategories(2, 10, new Tv24HoursManager.IChannelCateogryRequestCallback() {
            @Override
            public void onGet(List<ChannelCategory> channelCategories) {
                more.add(channelCategories);
            }

            @Override
            public void getError() {
                more.add(null);
            }
        });
        await(more);
        assertEquals(1, more.get(0).size());
        assertEquals("Weather", more.get(0).get(0).getTitle());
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
