/*
 * Exercises the TV tab's data layer against the inherited local HTTP server, using the inherited
 * app context and await helper. Several tests first null the Tv24HoursManager singleton through
 * its static field, so that navigation, week or overview data cached by an earlier test cannot
 * answer the request. Each asynchronous call gets a callback that appends its result to a list, or
 * null on error where the callback records errors, and the test awaits that list before asserting
 * on get(0). The remaining tests cover ChannelCategory's parcel round trip, Program parsing from
 * JSON, SearchVideoTask paging, channel content, products, and UserTagHelper's tag listing,
 * deletion and followed channels.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.yahoo.mobile.client.android.newsabu.io.service.ProcessorServiceJobs;
import com.yahoo.mobile.client.android.newsabu.livechat.UserTagHelper;
import com.yahoo.mobile.client.android.newsabu.model.livechat.UserFollowingList;
import com.yahoo.mobile.client.android.newsabu.model.livechat.UserTag;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ParentInfo;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ProgramVideo;
import com.yahoo.mobile.client.android.livechat.core.model.ec.Product;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.EcProductFetchTask;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelCategory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelOverview;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Schedule;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.WeekDay;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.WeekDayList;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.SearchVideoTask;
import com.yahoo.mobile.common.callbacktask.SearchTask;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The TV tab's data jobs against the news stand-in: channel navigation, week days and schedules, video search. */
@RunWith(RobolectricTestRunner.class)
public class TvDataTest extends ProcessorServiceJobs {
    @Test
    public void navigationIsFetchedOnceThenServedFromTheManager() throws Exception {
        // The static field "sInstnace" is read under that exact spelling; nulling it makes
        // getInstnace build a manager with nothing cached.
        Field instance = Tv24HoursManager.class.getDeclaredField("sInstnace");
        instance.setAccessible(true);
        instance.set(null, null);
        Tv24HoursManager manager = Tv24HoursManager.getInstnace(app);
        final List<List<ChannelCategory>> got = new ArrayList<>();
        // The error path appends null, so a failed load makes got.get(0).get(0) throw instead of
        // leaving the test waiting without an entry.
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
        // got is read right after this call without awaiting, so the cached answer reaches the
        // callback before loadNavigation returns, and the return value here is null.
        assertNull(manager.loadNavigation(callback));
        // Two is the number of categories from the first load.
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
        // The week is not cached when the listener is registered; it reaches the listener later.
        assertNull(manager.getWeekDayList());
        await(weeks);
        WeekDayList week = weeks.get(0);
        assertEquals(7, week.getWeekDays().size());
        // getCurrent is a zero-based index with Monday as 0: DayOfWeek.getValue runs from 1 for
        // Monday to 7 for Sunday, so on a Wednesday (3) the expected index is 2.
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
        // The chosen day's schedule is not yet cached, so it arrives only through the listener.
        assertNull(manager.getSchedule(day));
        await(got);
        assertEquals(day.getDate(), got.get(0).getDate());
        // The server's last program differs by day: "Evening news" when getDay is 1, the Monday
        // pick, and "Cup final live" for the Saturday pick.
        assertEquals(day.getDay() == 1 ? "Evening news" : "Cup final live",
                got.get(0).getProgramList().get(got.get(0).getProgramList().size() - 1).getTitle());
        // -1 marks that no program in this schedule is current, since the day is not today.
        assertEquals(-1, got.get(0).getCurrent());
    }

    /** A channel category's live schedule: its own live programs, as a schedule for each day from today on. */
    @Test
    public void liveScheduleHoldsTheChannelsLivePrograms() throws Exception {
        final List<List<Schedule>> got = new ArrayList<>();
        // The singleton is not reset here, so whatever manager an earlier test left is reused.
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
        // The last schedule is taken as this week's Sunday; LocalDate.with(SUNDAY) moves within
        // the Monday-based week, so on a Sunday it yields today.
        Schedule sunday = got.get(0).get(got.get(0).size() - 1);
        assertEquals(LocalDate.now().with(java.time.DayOfWeek.SUNDAY).toString(), sunday.getDate());
        assertEquals(2, sunday.getProgramList().size());
        assertEquals("After the final", sunday.getProgramList().get(1).getTitle());
        // its reminder time: the countdown from now to its start
        long start = LocalDate.now().with(java.time.DayOfWeek.SUNDAY).atTime(23, 59).atZone(java.time.ZoneId.systemDefault())
                .toInstant().toEpochMilli();
        // The 5,000 ms tolerance absorbs the time between the server's countdown being turned into
        // a start time and this line computing its own.
        assertEquals(start, sunday.getProgramList().get(1).getVideoList().get(0).getStartSystemTimeMili(), 5_000);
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
        // The overview's first page holds two channel categories.
        assertEquals(2, overviews.get(0).getChannelCategories().size());

        final List<List<ChannelCategory>> more = new ArrayList<>();
        // Arguments 2 and 10 follow on from the two categories already delivered; the reply holds
        // the single remaining one.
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

    /** Two pages of one channel category ask for its channels while the first fetch is still under way; both get them. */
    @Test
    public void twoAsksForACategorysChannelsBothGetThem() throws Exception {
        Field instance = Tv24HoursManager.class.getDeclaredField("sInstnace");
        instance.setAccessible(true);
        instance.set(null, null);
        Tv24HoursManager manager = Tv24HoursManager.getInstnace(app);
        // The category is built directly, so no navigation load is needed before asking for its
        // channels.
        ChannelCategory news = new ChannelCategory("nav-news", "News", "https://tv.example/news", "news", null);
        final List<List<Channel>> first = new ArrayList<>();
        final List<List<Channel>> second = new ArrayList<>();
        // Both loadMore calls are issued back to back before either is awaited, so the second asks
        // while the first fetch is still under way.
        for (final List<List<Channel>> got : List.of(first, second)) {
            manager.loadMore(news, new Tv24HoursManager.IChannelRequestCallback() {
                @Override
                public void onGet(List<Channel> channels, ParentInfo parentInfo, boolean hasNext) {
                    got.add(channels);
                }

                @Override
                public void getError() {
                    got.add(null);
                }
            });
        }
        await(first);
        await(second);
        // Checks that the second callback received the channel list itself, not just a call.
        assertEquals("ch-news24", second.get(0).get(0).getUuid());
    }

    /** A navigation category handed on in a parcel (a page's arguments, saved state) keeps its id, title, alias and follow. */
    @Test
    public void aCategoryKeepsItsIdTitleAndFollowThroughAParcel() {
        ChannelCategory news = new ChannelCategory("nav-news", "News", "https://tv.example/news", "news", null);
        // The follow flag is set before writing, so the round trip must carry it as well as the
        // strings.
        news.setFollow(true);
        Parcel parcel = Parcel.obtain();
        news.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 lets createFromParcel read from
        // the start.
        parcel.setDataPosition(0);
        ChannelCategory back = ChannelCategory.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The URL is not compared; only uuid, title, alias and follow are checked.
        assertEquals(Arrays.asList("nav-news", "News", "news", true),
                Arrays.asList(back.getUuid(), back.getTitle(), back.getAlias(), back.isFollow()));
    }

    /** A later program with an upcoming live video and a preview takes its loaded videos again when the schedule comes back. */
    @Test
    public void aLaterProgramWithAPreviewTakesItsVideosAgain() throws Exception {
        Program program = new Program(false);
        // org.json accepts the unquoted keys and single-quoted strings; the program has an
        // upcoming live video at index 0 and a preview video at index 1.
        program.fillFromJson(new JSONObject("{uuid:'pg-cup',title:'Cup final',start_time:'20:00',countdown_timer:3600,"
                + "current_video_index:0,total_video_count:2,videos:[{scheduled_time:'20:00',type:'live-upcoming',"
                + "uuid:'v-cup',title:'Cup final live',publisher:'TV Sport',"
                + "main_image:{original_url:'https://img.example/v-cup.jpg',original_width:640,original_height:360}},"
                + "{scheduled_time:'20:00',type:'cavideo',uuid:'v-cup-preview',title:'Cup final preview',publisher:'TV Sport',"
                + "main_image:{original_url:'https://img.example/v-cup-preview.jpg',original_width:640,original_height:360}}]}"));
        // Copying the list and setting it back repeats what happens when the schedule returns, and
        // the preview at index 1 must still hold its content afterwards.
        List<ProgramVideo> videos = new ArrayList<>(program.getVideoList());
        program.setVideoList(videos);
        assertEquals("v-cup-preview", program.getVideoList().get(1).getVideoContent().getUuid());
    }

    @Test
    public void videoSearchPagesThroughTheMatchingVideos() throws Exception {
        final List<SearchTask.Value> got = new ArrayList<>();
        // The anonymous subclass captures the result by overriding onPostExecute instead of using
        // a callback.
        new SearchVideoTask() {
            @Override
            public void onPostExecute(SearchTask.Value value) {
                got.add(value);
            }
        }.execute(new SearchTask.Param("news", 1, 5));
        await(got);
        List<Content> found = got.get(0).getValues();
        // The reply holds one match, "v-news-2", for the query "news" with arguments 1 and 5.
        assertEquals(1, found.size());
        assertEquals("v-news-2", found.get(0).getUuid());
    }

    /** A channel comes by its alias with its first videos and live programs, then its further videos a page at a time. */
    @Test
    public void channelContentThenMoreOfItsVideos() throws Exception {
        Tv24HoursManager manager = Tv24HoursManager.getInstnace(app);
        final List<Object[]> got = new ArrayList<>();
        Tv24HoursManager.IChannelContentCallback callback = new Tv24HoursManager.IChannelContentCallback() {
            @Override
            public void onGet(Channel channel, List<Program> livePrograms) {
                // Channel and live programs travel together in an Object[], so the reads below
                // need casts, and the List<Program> cast is unchecked.
                got.add(new Object[] {channel, livePrograms});
            }

            @Override
            public void getError() {
                got.add(null);
            }
        };
        manager.loadChannelContent("news24", callback);
        await(got);
        assertEquals("News 24", ((Channel) got.get(0)[0]).getTitle());
        assertEquals("lv-news", ((List<Program>) got.get(0)[1]).get(0).getUuid());
        // Clearing lets get(0) read the answer to the second request.
        got.clear();
        manager.loadChannelContent("no-such-channel", callback);
        await(got);
        // An unknown alias reaches getError, which records null.
        assertNull(got.get(0));

        final List<List<Content>> more = new ArrayList<>();
        // getError records nothing here, so an error adds no null entry to more.
        manager.loadChannelContentVideo("news24", 1, 5, new Tv24HoursManager.IChannelContentVideoCallback() {
            @Override
            public void onGet(List<Content> contents) {
                more.add(contents);
            }

            @Override
            public void getError() {
            }
        });
        await(more);
        assertEquals(1, more.get(0).size());
        assertEquals("v-news-2", more.get(0).get(0).getUuid());
    }

    /** A program's products come as featured and related lists; one of an unknown kind is left out. */
    @Test
    public void productsOfAProgramComeInTheirLists() throws Exception {
        final List<EcProductFetchTask.Value> got = new ArrayList<>();
        Tv24HoursManager.getInstnace(app).loadProduct("lv-news", new Tv24HoursManager.IEcProductRequestCallback() {
            @Override
            public void onGet(EcProductFetchTask.Value value) {
                got.add(value);
            }

            @Override
            public void getError() {
            }
        });
        await(got);
        // The featured list starts with "p-umbrella" in the FEATURED category; the related list
        // holds one STORE product.
        assertEquals("p-umbrella", got.get(0).getFeaturedList().get(0).getId());
        assertEquals(Product.FEATURED, got.get(0).getFeaturedList().get(0).getCategory());
        assertEquals(1, got.get(0).getRelatedList().size());
        assertEquals(Product.STORE, got.get(0).getRelatedList().get(0).getProperty());
    }

    /** The profile's tags: a user's check-in tag is listed and deleted (a second delete fails); followed channels page. */
    @Test
    public void userTagsAreListedAndDeletedAndFollowedChannelsPage() throws Exception {
        // The tag is created by a raw POST to the server's set_user_tag endpoint, not through
        // UserTagHelper, so the listing below reads what the server holds.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://localhost:"
                + server.getPort() + "/v1/tv/set_user_tag?method=SET").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("{\"guid\":\"g-7\",\"qid\":\"q1\",\"oid\":\"o1\",\"name\":\"Night owl\",\"color\":\"ff8800\"}".getBytes());
        // getResponseCode sends the request and waits for the reply, so the tag exists before it
        // is listed.
        assertEquals(200, post.getResponseCode());
        UserTagHelper tags = UserTagHelper.getInstance();
        assertEquals(List.of("Night owl"), tagNames(tags));

        final List<Boolean> deleted = new ArrayList<>();
        // The callback receives the guid, the qid and whether the delete succeeded.
        tags.deleteUserTag("g-7", "q1", (guid, qid, success) -> deleted.add(success));
        await(deleted);
        assertTrue(deleted.get(0));
        assertEquals(List.of(), tagNames(tags));
        deleted.clear();
        // Deleting the same guid and qid again reports false, since the tag is already gone.
        tags.deleteUserTag("g-7", "q1", (guid, qid, success) -> deleted.add(success));
        await(deleted);
        assertEquals(false, deleted.get(0));

        final List<UserFollowingList> following = new ArrayList<>();
        // The followed-channels page for "g-7" holds one channel, titled "Sports".
        tags.getFollowingList("g-7", 1, 5, new UserTagHelper.GetFollowingChannelCallback() {
            @Override
            public void onGetResult(UserFollowingList list) {
                following.add(list);
            }

            @Override
            public void onGetError() {
            }
        });
        await(following);
        assertEquals(1, following.get(0).getFollowingChannels().size());
        assertEquals("Sports", following.get(0).getFollowingChannels().get(0).getTitle());
    }

    /** Another user's check-in tags and followed channels are not the viewer's, and public as that user's settings say. */
    @Test
    public void aUsersTagsAndFollowingArePublicAsTheirProfileSays() throws Exception {
        final List<List<Boolean>> tags = new ArrayList<>();
        // "ann-guid" is another user's guid, so the viewer's self flag is expected to be false for
        // both the tags and the followed list.
        UserTagHelper.getInstance().getUserTags("ann-guid", new UserTagHelper.GetOptionCallback() {
            @Override
            public void onGetOptions(String guid, boolean self, boolean isPublic, List<UserTag> userTagList) {
                tags.add(List.of(self, isPublic));
            }

            @Override
            public void onGetError() {
            }
        });
        await(tags);
        final List<List<Boolean>> following = new ArrayList<>();
        UserTagHelper.getInstance().getFollowingList("ann-guid", 0, 5, new UserTagHelper.GetFollowingChannelCallback() {
            @Override
            public void onGetResult(UserFollowingList list) {
                following.add(List.of(list.isSelf(), list.isPublic()));
            }

            @Override
            public void onGetError() {
            }
        });
        await(following);
        // ann's check-in badges are private, her followed channels public
        assertEquals(List.of(false, false), tags.get(0));
        assertEquals(List.of(false, true), following.get(0));
    }

    /**
     * Lists the names of user "g-7"'s tags; an error makes got.get(0) null, which then fails the
     * caller's equality check.
     */
    private static List<String> tagNames(UserTagHelper tags) throws InterruptedException {
        final List<List<String>> got = new ArrayList<>();
        tags.getUserTags("g-7", new UserTagHelper.GetOptionCallback() {
            @Override
            public void onGetOptions(String guid, boolean self, boolean isPublic, List<UserTag> userTagList) {
                List<String> names = new ArrayList<>();
                for (UserTag tag : userTagList) {
                    names.add(tag.getName());
                }
                got.add(names);
            }

            @Override
            public void onGetError() {
                got.add(null);
            }
        });
        await(got);
        return got.get(0);
    }
}
