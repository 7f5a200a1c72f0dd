/*
 * Drives the TV tab of MainControlActivity against the local test server, using the launch, page,
 * waitFor, layOut, serve and signInAs helpers of ServerScreenTestBase. Most tests launch the
 * activity, switch the bottom navigation to tab 2, and wait until the pager has six pages. Then
 * they select a page and read its list adapter or its laid-out rows. State that outlives a test is
 * reset: the Tv24HoursManager singleton before each test, and the tutorial's static opened flag in
 * a finally block. One test edits the server's JSON through reflection and follows a channel over
 * HTTP before the app starts.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.ChannelListFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.ChannelOverviewFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.LiveScheduleFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.VideoScheduleFragment;
import com.yahoo.mobile.client.android.newsabu.tv24hours.Tv24HoursManager;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.WeekDay;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.WeekDayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.NewsStandInServer;

/** The TV tab's pages with the stand-in server's data: a day's schedule and a live calendar. */
@RunWith(RobolectricTestRunner.class)
public class TvScreensTest extends ServerScreenTestBase {

    /**
     * Setting the static sInstnace field to null makes the next getInstnace call build a new
     * manager.
     */
    @Before
    public void freshTvManager() throws Exception {
        // the manager keeps the week, schedules and listeners of earlier tests' screens
        Field instance = Tv24HoursManager.class.getDeclaredField("sInstnace");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Walks the view tree depth-first and adds every TextView's text in child order, ignoring
     * other leaf views. It returns the same list it was given, so a row's texts can be collected
     * and searched in one expression.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The TV tab: its four own pages, then a page for each channel category of the navigation. */
    @Test
    public void tvTabPagesThenTheNavigationsChannelCategories() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.setTabOfBottomNavigation(2);
        ShadowLooper.idleMainLooper();
        androidx.viewpager.widget.ViewPager pager = page(activity).getView().findViewById(R.id.pager);
        // The count reaches six only after the navigation's channel categories load: the four
        // fixed pages plus two category pages.
        waitFor(() -> pager.getAdapter().getCount() == 6);
        androidx.fragment.app.FragmentStatePagerAdapter pages = (androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter();
        Class<?>[] types = {VideoScheduleFragment.class, LiveScheduleFragment.class, ChannelListFragment.class,
                ChannelOverviewFragment.class, ChannelListFragment.class, ChannelListFragment.class};
        for (int i = 0; i < types.length; i++) {
            // The expected order is the four fixed pages, then one ChannelListFragment for each
            // category. Pages 2, 4 and 5 all share that class.
            assertEquals(types[i], pages.getItem(i).getClass());
        }
        assertEquals(activity.getString(R.string.tv_category_now_playing), pages.getPageTitle(0).toString());
        assertEquals("Sport", pages.getPageTitle(5).toString());
    }

    /**
     * The TV tab's Following page lists the channels that the signed-in reader followed, on its category's page and on
     * another device (a channel of a category that no TV page shows), each as followed.
     */
    @Test
    public void followingPageListsTheChannelsTheReaderFollowed() throws Exception {
        // The server's data field is private, so reflection reaches the JSON it serves. Edits made
        // here show up in later responses.
        Field data = NewsStandInServer.class.getDeclaredField("data");
        data.setAccessible(true);
        JSONArray channels = ((JSONObject) data.get(server)).getJSONArray("tv_channels");
        // A copy of the first channel is made through a toString round trip, so changing it leaves
        // the original alone. It gets its own uuid, title and a category that no TV page shows.
        channels.put(new JSONObject(channels.getJSONObject(0).toString()).put("uuid", "ch-weather")
                .put("title", "Weather 1").put("channel_category_id", "cc-weather"));
        followElsewhere("fan", "ch-weather");
        // The follow made elsewhere happens before sign-in, so the app learns about it only from
        // the service's list of follows.
        signInAs("fan");
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.setTabOfBottomNavigation(2);
        ShadowLooper.idleMainLooper();
        androidx.viewpager.widget.ViewPager pager = page(activity).getView().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 6);
        androidx.fragment.app.FragmentStatePagerAdapter pages = (androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter();
        pager.setCurrentItem(4); // the News category's channels
        ListView news = pages.getItem(4).getView().findViewById(R.id.listView);
        waitFor(() -> news.getAdapter().getCount() == 2); // its cover and its channel
        // getView(1, ...) builds a fresh row for the news channel; row 0 is the category's cover.
        // Clicking that row's follow button goes through the adapter's handler, like a tap on a
        // shown row.
        news.getAdapter().getView(1, null, news).findViewById(R.id.tvFollow).performClick();
        com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel channel =
                (com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel) news.getAdapter().getItem(1);
        waitFor(channel::isFollow); // the follow went out through the app's service

        // Without animation, page 2 becomes current at once and its fragment's view can be laid
        // out right away.
        pager.setCurrentItem(2, false);
        ListView followed = pages.getItem(2).getView().findViewById(R.id.listView);
        // Laying out the activity gives the ListView a size, so it creates its rows and the page's
        // loading can proceed.
        layOut(activity);
        waitFor(() -> followed.getAdapter().getCount() == 2);
        layOut(activity);
        // the channel that no page had shown is asked about in the follow helper's next batch, 300 ms later
        waitFor(() -> ((com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel) followed.getAdapter().getItem(0)).isFollow()
                && ((com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel) followed.getAdapter().getItem(1)).isFollow());
        // A last layout makes the ListView's children show the updated follow state before they
        // are read.
        layOut(activity);
        List<String> shown = new ArrayList<>();
        // Both followed channels must be on screen and show the tracking label. The collected
        // texts must contain the channel followed in the app and the one followed elsewhere.
        for (int i = 0; i < 2; i++) {
            assertTrue(followed.getChildAt(i).isShown());
            texts(followed.getChildAt(i), shown);
            TextView follow = followed.getChildAt(i).findViewById(R.id.tvFollow);
            assertEquals(activity.getString(R.string.tracking), follow.getText().toString());
        }
        assertTrue(shown.contains("News 24") && shown.contains("Weather 1"));
    }

    /** Follows the channel as the reader on another device: through the stand-in's follow service, with a crumb. */
    private void followElsewhere(String user, String id) throws Exception {
        // Proxy.NO_PROXY keeps these requests to localhost from going through any proxy set for
        // the JVM.
        String base = "http://localhost:" + server.getPort() + "/v1/curation/";
        HttpURLConnection ask = (HttpURLConnection) new URL(base + "getcrumb").openConnection(Proxy.NO_PROXY);
        ask.setRequestProperty("Cookie", "Y=u=" + user);
        // The crumb request is a plain GET carrying the user's cookie; its whole response body is
        // the crumb.
        String crumb = new String(ask.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        HttpURLConnection post = (HttpURLConnection) new URL(base + "user/follows?crumb=" + crumb).openConnection(Proxy.NO_PROXY);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Cookie", "Y=u=" + user);
        // The follow body names the channel id, its type and a region. The response must be 200,
        // so a refused follow fails here and not later in the UI.
        post.getOutputStream().write(new JSONObject().put("id", id).put("type", "tv-channel").put("region", "AU")
                .toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }

    /** Signed out, the TV tab's Following page asks the reader to sign in: the service refuses to list the follows. */
    @Test
    public void followingPageAsksASignedOutReaderToSignIn() throws Exception {
        // No signInAs call, so the service is asked for follows without a signed-in user.
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.setTabOfBottomNavigation(2);
        ShadowLooper.idleMainLooper();
        androidx.viewpager.widget.ViewPager pager = page(activity).getView().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 6);
        pager.setCurrentItem(2, false);
        View following = ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(2).getView();
        TextView message = following.findViewById(R.id.tvMessage);
        layOut(activity);
        // The message appears only after the service's answer arrives. Layouts before and after
        // the wait make sure isShown reflects the final visibility.
        waitFor(() -> message.getVisibility() == View.VISIBLE && message.getText().length() > 0);
        layOut(activity);
        assertEquals(activity.getString(R.string.tv_error_request_login), message.getText().toString());
        assertTrue(message.isShown());
    }

    /** The TV tab's live preview lists every channel category's live programs. */
    @Test
    public void tvTabLivePreviewListsEveryCategorysLivePrograms() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.setTabOfBottomNavigation(2);
        ShadowLooper.idleMainLooper();
        androidx.viewpager.widget.ViewPager pager = page(activity).getView().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 6);
        pager.setCurrentItem(1);
        LiveScheduleFragment live = (LiveScheduleFragment) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        // The page's view exists only once its fragment is created after selection, so the wait
        // checks for null first. Three rows are expected for this data.
        waitFor(() -> live.getView() != null && ((ListView) live.getView().findViewById(R.id.listView)).getAdapter().getCount() == 3);
        ListView list = live.getView().findViewById(R.id.listView);
        assertTrue(texts(list.getAdapter().getView(2, null, list), new ArrayList<>()).contains("Late news"));
    }

    /** Monday's programs (the data's weekly schedule) as the timeline's pages. */
    @Test
    public void videoScheduleShowsTheDaysPrograms() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Tv24HoursManager manager = Tv24HoursManager.getInstnace(activity);
        final List<WeekDayList> weeks = new ArrayList<>();
        // The listener collects each week list the manager sends. getWeekDayList starts the load,
        // and its first day is the Monday the schedule uses.
        manager.registerWeekDayList(new Tv24HoursManager.WeekDayListListener() {
            @Override public void onUpdate(WeekDayList weekDayList) { weeks.add(weekDayList); }
            @Override public void getError() { }
        });
        manager.getWeekDayList();
        waitFor(() -> !weeks.isEmpty());
        WeekDay monday = weeks.get(0).getWeekDays().get(0);

        VideoScheduleFragment schedule = VideoScheduleFragment.newInstance(monday, true);
        // commitNow adds the fragment synchronously, so its view exists right after this line.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, schedule).commitNow();
        // programPagerAdapter is private, so reflection reads the adapter holding one page per
        // program. Each page title is the start time followed by the program name.
        Field adapterField = VideoScheduleFragment.class.getDeclaredField("programPagerAdapter");
        adapterField.setAccessible(true);
        PagerAdapter pages = (PagerAdapter) adapterField.get(schedule);
        waitFor(() -> pages.getCount() == 2);
        assertEquals(monday.getDate(), schedule.getDate());
        assertEquals("07:00 Morning news", pages.getPageTitle(0).toString());
        assertEquals("19:00 Evening news", pages.getPageTitle(1).toString());
        assertEquals(View.GONE, schedule.getView().findViewById(R.id.error_container).getVisibility());
    }

    /** The schedule's tutorial: the touch hint, then the scroll hint, then it closes and counts as seen. */
    @Test
    public void scheduleTutorialShowsTouchThenScrollHintsAndIsThenSeen() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // opened is a static flag that records whether the tutorial has been shown. The finally
        // block resets it so later tests start unseen.
        Field opened = VideoScheduleFragment.TutorialFragment.class.getDeclaredField("opened");
        opened.setAccessible(true);
        try {
            VideoScheduleFragment.TutorialFragment.launch(activity.getSupportFragmentManager(), new int[] {0, 300}, new int[] {0, 600});
            ShadowLooper.idleMainLooper();
            androidx.fragment.app.DialogFragment tutorial = (androidx.fragment.app.DialogFragment)
                    activity.getSupportFragmentManager().findFragmentByTag("TutorialFragment");
            View overlay = tutorial.getView();
            TextView next = overlay.findViewById(R.id.tvNext);
            // The first hint offers skip. One tap moves to the second hint, which offers done, and
            // a second tap closes the overlay.
            assertEquals(activity.getString(R.string.skip), next.getText().toString());
            overlay.performClick();
            assertEquals(activity.getString(R.string.done), next.getText().toString());
            overlay.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(!tutorial.isAdded());
            // Once closed, shouldOpen reports false, so the tutorial is not shown again in this
            // process.
            assertTrue(!VideoScheduleFragment.TutorialFragment.shouldOpen());
        } finally {
            opened.set(null, false); // a static of the process: later screens may show their tutorial again
        }
    }

    /** A live-calendar link opens the category's live schedule, a row a live program. */
    @Test
    public void liveCalendarLinkListsTheCategorysLivePrograms() throws Exception {
        // The link's last path segment names the category, and the activity is expected to show
        // that category's live schedule as its page.
        MainControlActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ytwnews://livecalendar/nav-sport")));
        waitFor(() -> page(activity) instanceof LiveScheduleFragment);
        LiveScheduleFragment live = (LiveScheduleFragment) page(activity);
        ListView list = live.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        ListAdapter rows = list.getAdapter();
        assertTrue(texts(rows.getView(0, null, list), new ArrayList<>()).contains("Cup final"));
        assertTrue(texts(rows.getView(1, null, list), new ArrayList<>()).contains("After the final"));
        assertEquals(View.GONE, live.getView().findViewById(R.id.error_container).getVisibility());
    }

    /** Back on the live schedule after the category's live programs ended: the list is told it is empty, and says so. */
    @Test
    public void liveScheduleReloadedEmptyTellsItsListAndShowsNoShows() throws Exception {
        // The ActivityController is kept, unlike launch(), so the screen can be paused and resumed
        // later.
        org.robolectric.android.controller.ActivityController<MainControlActivity> screen = org.robolectric.Robolectric
                .buildActivity(MainControlActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ytwnews://livecalendar/nav-sport")))
                .setup();
        MainControlActivity activity = screen.get();
        waitFor(() -> page(activity) instanceof LiveScheduleFragment);
        LiveScheduleFragment live = (LiveScheduleFragment) page(activity);
        ListView list = live.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        layOut(activity);
        List<String> told = new ArrayList<>();
        // The observer is registered after the first load, so it records only the notifications
        // from the reload.
        list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override public void onChanged() { told.add("changed " + list.getAdapter().getCount()); }
            @Override public void onInvalidated() { told.add("invalidated " + list.getAdapter().getCount()); }
        });

        // From now on the server answers with no live programs.
        serve(newsData().put("tv_live_programs", new JSONArray()));
        // Pausing and resuming returns to the screen, which is expected to reload the schedule.
        screen.pause().resume();
        TextView message = live.getView().findViewById(R.id.tvMessage);
        waitFor(() -> activity.getString(R.string.tv_no_live_schedule).equals(message.getText().toString()));
        assertEquals(0, list.getAdapter().getCount());
        // Either notification counts, as long as the adapter had 0 items when it fired. The list
        // of received notifications is the failure message.
        assertTrue(told.toString(), told.contains("invalidated 0") || told.contains("changed 0"));
        layOut(activity);
        // After layout the ListView must drop all the rows it showed before the reload.
        assertEquals(0, list.getChildCount());
    }
}
