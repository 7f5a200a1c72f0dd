/*
 * Drives the app's feature views inside Robolectric activities and checks what each one shows and
 * which callbacks its taps reach. Most tests build a view or adapter, feed it JSON shaped like a
 * server response, let the main looper run, then read views back by id or by the text they show.
 * Several depend on state that outlives a single test, such as SharedStore flags, account and
 * manager singletons and the remote-config snapshot, so they reset it first or restore it in
 * finally blocks. The private helpers do the shared work: homeCallback turns a callback interface
 * into a recorder, showRows binds chosen adapter rows into a column, findText searches a view
 * tree, tap sends real touch events, and signIn and signOut add and remove a reader's account.
 * Requests for polls, follows, smart content and check-ins are answered through runService and
 * server, which come from ProcessorServiceJobs.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.quatador.mobile.platform.phoenix.core.AuthManager;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.PropertyKey;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.adapter.EverydayCardHomeAdapter;
import com.yahoo.mobile.client.android.newsabu.card.CardManager;
import com.yahoo.mobile.client.android.newsabu.card.model.Card;
import com.yahoo.mobile.client.android.newsabu.card.model.CardType;
import com.yahoo.mobile.client.android.newsabu.card.model.LotteryCard;
import com.yahoo.mobile.client.android.newsabu.home.HomeWidgetAdapter;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.service.ProcessorServiceJobs;
import com.yahoo.mobile.client.android.newsabu.model.WidgetGroup;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.StockCard;
import com.yahoo.mobile.client.android.newsabu.model.content.MyFollowFeed;
import com.yahoo.mobile.client.android.newsabu.model.content.ProviderInfo;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutDataItem;
import com.yahoo.mobile.client.android.newsabu.adapter.QuestionnaireListAdapter;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.Questionnaire;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.QuestionnaireList;
import com.yahoo.mobile.client.android.newsabu.onboarding.OnboardingTutorial;
import com.yahoo.mobile.client.android.newsabu.onboarding.OnboardingTutorialFragment;
import com.yahoo.mobile.client.android.newsabu.onboarding.OnboardingTutorialListener;
import com.yahoo.mobile.client.android.newsabu.onboarding.myfollow.MyFollowOnboardingHelper;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.ChannelListFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.UserProfileFragment;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelCategory;
import com.yahoo.mobile.client.android.newsabu.view.present.FollowPopupPresent;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.VideoScheduleFragment;
import com.yahoo.mobile.client.android.newsabu.tv24hours.Tv24HoursManager;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.WeekDayList;
import com.yahoo.mobile.client.android.newsabu.superPromote.SuperPromoteHelper;
import com.yahoo.mobile.client.android.newsabu.video.VideoAdCompletedListener;
import com.yahoo.mobile.client.android.newsabu.view.everyday.LotteryCardView649;
import com.yahoo.mobile.client.android.newsabu.view.home.DailyRecreationRowView;
import com.yahoo.mobile.client.android.newsabu.view.home.GameView;
import com.yahoo.mobile.client.android.newsabu.view.home.RecommendedProvidersView;
import com.yahoo.mobile.client.android.newsabu.view.home.SearchNearByViewGroup;
import com.yahoo.mobile.client.android.newsabu.view.home.TodayCarouselView;
import com.yahoo.mobile.client.android.newsabu.fragment.smartcontent.QuestionnaireFragment;
import com.yahoo.mobile.client.android.newsabu.view.smartcontent.AptitudeResultView;
import com.yahoo.mobile.client.android.newsabu.view.smartcontent.QuestionnaireView;
import com.yahoo.mobile.client.android.newsabu.view.smartcontent.QuizResultView;
import com.yahoo.mobile.client.android.newsabu.view.smartcontent.ResultViewCallback;
import com.yahoo.mobile.client.android.newsabu.view.youcard.QuoteCardView;
import com.yahoo.mobile.client.android.newsabu.view.youcard.YouCardView;
import com.yahoo.mobile.client.android.newsabu.view.youcard.YouCardViewFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The app's feature views: onboarding, home widgets, every-day cards, card stack, quiz and video overlays. */
@RunWith(RobolectricTestRunner.class)
public class FeatureViewsTest extends ProcessorServiceJobs {
    /**
     * Prefix of the intent actions for follow and smart-content requests; the full name adds the
     * request and _SUCCESS or _FAILURE, as in the prefix plus ACTION_ADD_FOLLOW_SUCCESS.
     */
    private static final String ACTION = "com.yahoo.mobile.client.android.newstw.action.";

    /** The main screen's part in onboarding: it is told when the user is done. */
    public static class Host extends FragmentActivity implements OnboardingTutorialListener {
        /**
         * A counter rather than a flag, so a second finish callback would show as 2 instead of
         * going unnoticed.
         */
        int finished;

        @Override
        public void onUserFinishOnboardingTutorial() {
            finished++;
        }
    }

    /**
     * Hosts OnboardingTutorialFragment as the main screen does: in a container with the
     * main_container id, committed at once, then idled so the pager has built its first pages
     * before anything is read.
     */
    private static Host showOnboarding() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        root.setId(R.id.main_container);
        host.setContentView(root);
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, OnboardingTutorialFragment.getInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void onboardingTutorialShowsThreePagesInTaiwanAndIsReadOnceClosed() {
        // false selects the tutorial without the follow step, the one whose pager has three pages;
        // the next test passes true for the follow onboarding.
        OnboardingTutorial.init(false);
        assertTrue(OnboardingTutorial.shouldOpen());
        Host host = showOnboarding();
        ViewPager pager = host.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Only the first page is checked: it offers skip and hides finish.
        View page = pager.getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.skip).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.finish).getVisibility());
        // Skipping from the first page ends the tutorial at once and calls the host back exactly
        // once.
        page.findViewById(R.id.skip).performClick();
        assertEquals(1, host.finished);

        // The tutorial counts as read once its fragment is removed, as when the main screen closes
        // it; shouldOpen is checked only after that.
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentById(R.id.main_container)).commitNow();
        assertFalse(OnboardingTutorial.shouldOpen());
    }

    @Test
    public void followOnboardingOffersTheEditorsTagsAndNextClosesAfterItsAnimation() throws Exception {
        try {
            // true starts preparing the follow onboarding; the loop allows up to 100 rounds of 50
            // ms, about 5 seconds, idling the main looper each round so posted results land before
            // shouldOpen is read.
            OnboardingTutorial.init(true);
            for (int i = 0; i < 100 && !MyFollowOnboardingHelper.isReadyForLaunch(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(OnboardingTutorial.shouldOpen());
            Host host = showOnboarding();
            ViewGroup tags = host.findViewById(R.id.tagsContainer);
            // The editors' list gives three tags, and next stays disabled until one of them is
            // picked.
            assertEquals(3, tags.getChildCount());
            View next = host.findViewById(R.id.next);
            assertFalse(next.isEnabled());
            // Picking any single tag, here the second, is enough to enable next.
            tags.getChildAt(1).performClick();
            assertTrue(next.isEnabled());
            next.performClick();
            // Next swaps in the preparing state with its own title; the host is not told yet.
            assertEquals(View.VISIBLE, host.findViewById(R.id.preparing).getVisibility());
            assertEquals(host.getString(R.string.onboarding_my_follow_preparing_title),
                    ((TextView) host.findViewById(R.id.title)).getText().toString());
            // the animation loads off the main thread, then plays to its end
            for (int i = 0; i < 100 && host.finished == 0; i++) {
                Thread.sleep(20);
                // Each round moves the main looper's clock on by 100 ms, so the animation's frames
                // can run to the end, for up to 100 rounds.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            assertEquals(1, host.finished);
        } finally {
            // Put back the tutorial without the follow step, so later tests do not start in the
            // follow flow.
            OnboardingTutorial.init(false);
        }
    }

    @Test
    public void homeWidgetsGetARowEachAndSearchNearbyCellsReportTheirPlace() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<Object> clicked = new ArrayList<>();
        // Only clicks on search-nearby cells are kept, each as the ShortcutDataItem passed first.
        HomeWidgetAdapter.Callback callback = homeCallback(activity, (name, args) -> {
            if (name.equals("onVerticalSearchNearByClick")) {
                clicked.add(args[0]);
            }
        });
        HomeWidgetAdapter adapter = new HomeWidgetAdapter(callback);
        List<WidgetItem> widgets = new ArrayList<>();
        // Three vertical widgets: the follow slot, a search-nearby shortcut with three cells, and
        // a news digest with two stories.
        widgets.add(WidgetItem.newInstanceByJson(new JSONObject("{\"id\":\"myfollow\",\"type\":\"slot\","
                + "\"ui_container\":\"hometab_vertical\"}")));
        widgets.add(WidgetItem.newInstanceByJson(new JSONObject("{\"id\":\"search_nearby\",\"type\":\"shortcut\","
                + "\"ui_container\":\"hometab_vertical\",\"result\":{\"array\":["
                + "{\"id\":\"food\",\"type\":\"search\",\"url\":\"https://search.example/?p=food\",\"data\":{\"label\":\"Food\"}},"
                + "{\"id\":\"park\",\"type\":\"search\",\"url\":\"https://search.example/?p=park\",\"data\":{\"label\":\"Parks\"}},"
                + "{\"id\":\"cafe\",\"type\":\"search\",\"url\":\"https://search.example/?p=cafe\",\"data\":{\"label\":\"Cafes\"}}]}}")));
        widgets.add(WidgetItem.newInstanceByJson(new JSONObject("{\"id\":\"news_digest\",\"type\":\"digest\","
                + "\"ui_container\":\"hometab_vertical\",\"result\":{\"display_name\":\"Morning digest\",\"date\":\"2026-12-16\","
                + "\"items\":[{\"uuid\":\"a-top-1\",\"type\":\"story\",\"title\":\"Harbour bridge reopens\",\"summary\":\"Open.\"},"
                + "{\"uuid\":\"a-top-2\",\"type\":\"story\",\"title\":\"Storm warning\",\"summary\":\"Rain.\"}]}}")));
        adapter.setVerticalWidgets(widgets);

        // Four rows for three widgets: the adapter puts a today-carousel base layer at position 0,
        // so the slot, search and digest sit at 1, 2 and 3.
        assertEquals(4, adapter.getItemCount());
        assertEquals(HomeWidgetAdapter.DIGEST, adapter.getItemViewType(3));
        assertEquals(HomeWidgetAdapter.TODAY_CAROUSEL_BASE_LAYER, adapter.getItemViewType(0));
        assertEquals(HomeWidgetAdapter.SLOT, adapter.getItemViewType(1));
        assertEquals(HomeWidgetAdapter.SEARCH_NEAR_BY, adapter.getItemViewType(2));

        // Only rows 2 and 3 are made and bound, each 600 px high; the other entries of the
        // returned array stay null.
        View[] rows = showRows(activity, adapter, 600, 2, 3);
        SearchNearByViewGroup nearby = (SearchNearByViewGroup) rows[2];
        ViewGroup grid = nearby.findViewById(R.id.innerContainer);
        // title, then a divider and a row of two cells, then a divider and a row of one
        assertEquals(5, grid.getChildCount());
        // With three cells in rows of two, child 4 is the second row and holds only the third
        // cell, cafe: children are title 0, divider 1, row 2 (food, park), divider 3, row 4
        // (cafe).
        LinearLayout secondRow = (LinearLayout) grid.getChildAt(4);
        secondRow.getChildAt(0).performClick();
        assertEquals("cafe", ((ShortcutDataItem) clicked.get(0)).getId());

        // The digest row shows the widget's display name as its title and lists the stories from
        // its items.
        assertEquals("Morning digest", ((TextView) rows[3].findViewById(R.id.tvGroupCardTitle)).getText().toString());
        assertNotNull(findText(rows[3], "Storm warning"));
    }

    @Test
    public void homeTabWeatherPagerDailyRecreationAndGamesReportTheirClicks() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        HomeWidgetAdapter.Callback callback = homeCallback(activity, (name, args) -> {
            // Each on-call with arguments is recorded as its name plus one argument: the first if
            // it is an Integer or the only one, else the second if that is an Integer, else both;
            // so a swipe to page 1 reads "onWeatherPagerSwiped 1" and an alert click with two URLs
            // keeps both.
            if (name.startsWith("on") && args != null) {
                calls.add(name + (args[0] instanceof Integer || args.length == 1 ? " " + args[0]
                        : args[1] instanceof Integer ? " " + args[1] : " " + args[0] + " " + args[1]));
            }
        });
        HomeWidgetAdapter adapter = new HomeWidgetAdapter(callback);
        // the pager's animated background, a one-pixel GIF the server would give
        File gif = File.createTempFile("weather", ".gif");
        // The GIF is written to a temporary file so its file URI can serve as the background's
        // image URL without the network.
        Files.write(gif.toPath(), Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", Base64.DEFAULT));
        // Story template; uuid and title are filled in by String.format.
        String story = "{\"uuid\":\"%s\",\"type\":\"story\",\"title\":\"%s\",\"summary\":\"-\"}";
        // Three widgets: a weather composite holding an hourly forecast and one typhoon alert, a
        // content-list group with two outings, and a list of two games.
        adapter.setVerticalWidgets(List.of(
                WidgetItem.newInstanceByJson(new JSONObject("{\"id\":\"weather\",\"type\":\"weather_composite\","
                        + "\"ui_container\":\"hometab_vertical\",\"result\":{\"array\":["
                        + "{\"id\":\"w\",\"type\":\"hourly_weather\",\"result\":{\"woeid\":\"2306179\",\"city\":\"Taipei\","
                        + "\"state\":\"TP\",\"country\":\"TW\",\"ts_update\":\"1765700000\",\"current_observation\":"
                        + "{\"title\":\"Rain\",\"temperature_c\":21,\"code\":\"12\",\"pop\":\"80\"},\"background\":{\"image_url\":\""
                        + gif.toURI() + "\",\"width\":2,\"height\":1},"
                        + "\"hourly\":[{\"time\":\"13:00\",\"temp\":\"22\",\"code\":\"12\"}]}},"
                        + "{\"id\":\"t\",\"type\":\"typhoon_alerts\",\"result\":{\"array\":[{\"id\":\"ty1\",\"type\":\"typhoon\","
                        + "\"name\":\"Kong-rey\",\"status\":\"Sea warning\",\"title\":\"Typhoon Kong-rey\",\"summary\":\"Gusts\","
                        + "\"last_updated_time\":1765700000,\"source\":\"CWA\",\"disclaimer\":\"\",\"deeplink\":\"\","
                        + "\"url\":\"https://weather.example/ty1\",\"page_url\":\"https://weather.example/page/ty1\","
                        + "\"background\":{\"url\":\"\",\"width\":0,\"height\":0}}]}}]}}")),
                WidgetItem.newInstanceByJson(new JSONObject("{\"id\":\"recreation\",\"type\":\"content_list_group\","
                        + "\"ui_container\":\"hometab_vertical\",\"result\":{\"group_name\":\"Weekend\",\"content_lists\":["
                        + "{\"display_name\":\"Outings\",\"items\":[" + String.format(story, "r1", "Hill walk") + ","
                        + String.format(story, "r2", "Night market") + "]}]}}")),
                WidgetItem.newInstanceByJson(new JSONObject("{\"id\":\"games\",\"type\":\"wakool_game\","
                        + "\"ui_container\":\"hometab_vertical\",\"result\":{\"array\":["
                        + "{\"title\":\"Mahjong\",\"link\":\"https://games.example/m\",\"image\":{\"url\":\"https://img.example/m.png\",\"width\":90,\"height\":90},\"description\":\"Tiles\"},"
                        + "{\"title\":\"Sudoku\",\"link\":\"https://games.example/s\",\"image\":{\"url\":\"https://img.example/s.png\",\"width\":90,\"height\":90},\"description\":\"Numbers\"}]}}"))));
        // Position 0 is still the carousel base layer, so the three widgets take positions 1 to 3.
        assertEquals(HomeWidgetAdapter.WEATHER_COMPOSITE, adapter.getItemViewType(1));
        assertEquals(HomeWidgetAdapter.DAILY_RECREATION, adapter.getItemViewType(2));
        assertEquals(HomeWidgetAdapter.GAME, adapter.getItemViewType(3));

        // Rows 1 to 3 are made and bound, each 900 px high.
        View[] rows = showRows(activity, adapter, 900, 1, 2, 3);

        // the weather pager: typhoon alert first with its animation, then the overall page on the GIF background
        ViewPager weather = rows[1].findViewById(R.id.viewPager);
        ImageView background = rows[1].findViewById(R.id.background);
        // The GIF background arrives asynchronously; the loop polls up to 100 times at 50 ms,
        // idling the main looper each time, until the ImageView holds a drawable.
        for (int i = 0; i < 100 && background.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The pager's adapter reports three pages for the two weather entries.
        assertEquals(3, weather.getAdapter().getCount());
        // The first recorded call, made while binding, is onWeatherCompositeReady; the final list
        // check starts after it.
        assertTrue(calls.get(0).startsWith("onWeatherCompositeReady"));
        // While the alert page is current its Lottie animation shows.
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.lottieView).getVisibility());
        // The alert page is found among the pager's children by its R.id.type tag of 3 and
        // clicked, rather than by child index.
        for (int i = 0; i < weather.getChildCount(); i++) {
            if (Integer.valueOf(3).equals(weather.getChildAt(i).getTag(R.id.type))) {
                weather.getChildAt(i).performClick();
            }
        }
        // Turning to page 1 without smooth scrolling is reported as a swipe, brings up the GIF
        // behind that page and hides the alert's animation.
        weather.setCurrentItem(1, false);
        assertTrue(background.getDrawable() instanceof GifDrawable);
        assertEquals(View.GONE, rows[1].findViewById(R.id.lottieView).getVisibility());
        assertNotNull(findText(rows[1], "Taipei"));

        // findText returns the TextView itself; walking up the parents reaches the
        // DailyRecreationRowView, the view the click is sent to.
        View row = findText(rows[2], "Night market");
        while (!(row instanceof DailyRecreationRowView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        View game = findText(rows[3], "Sudoku");
        while (!(game instanceof GameView)) {
            game = (View) game.getParent();
        }
        game.performClick();
        // The alert reports its page URL and then its URL; Night market is the second story and
        // Sudoku the second game, so both clicks report index 1.
        assertEquals(List.of("onWeatherAlertClicked https://weather.example/page/ty1 https://weather.example/ty1",
                "onWeatherPagerSwiped 1", "onDailyRecreationContentClick 1", "onVerticalGameClick 1"), calls.subList(1, calls.size()));
    }

    @Test
    public void aWeatherPagerSwipedBackDuringItsFirstShowStillReportsLaterSwipes() throws Exception {
        // Clearing the stored flag makes this the pager's first show.
        SharedStore.getInstance().setBoolean("key_weather_pager_shown", false);
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> swipes = new ArrayList<>();
        HomeWidgetAdapter adapter = new HomeWidgetAdapter(homeCallback(activity, (name, args) -> {
            if (name.equals("onWeatherPagerSwiped")) {
                swipes.add(name + " " + args[0]);
            }
        }));
        adapter.setVerticalWidgets(List.of(WidgetItem.newInstanceByJson(new JSONObject("{\"id\":\"weather\",\"type\":\"weather_composite\","
                + "\"ui_container\":\"hometab_vertical\",\"result\":{\"array\":[{\"id\":\"w\",\"type\":\"hourly_weather\",\"result\":"
                + "{\"woeid\":\"2306179\",\"city\":\"Taipei\",\"state\":\"TP\",\"country\":\"TW\",\"ts_update\":\"1765700000\","
                + "\"current_observation\":{\"title\":\"Rain\",\"temperature_c\":21,\"code\":\"12\",\"pop\":\"80\"},"
                + "\"background\":{\"image_url\":\"\",\"width\":0,\"height\":0},\"hourly\":[{\"time\":\"13:00\",\"temp\":\"22\",\"code\":\"12\"}]}}]}}"))));
        View[] rows = showRows(activity, adapter, 900, 1);
        ViewPager weather = rows[1].findViewById(R.id.viewPager);
        // the first show turns to the second page; the user swipes back before the pager does
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second of looper time the pager has turned itself to page 1.
        assertEquals(1, weather.getCurrentItem());
        weather.setCurrentItem(0, false);
        // Two more seconds give any automatic turn still pending the chance to run before the user
        // swipes to page 1 again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        weather.setCurrentItem(1, false);
        // Exactly one swipe, to page 1, is recorded, and no swipe to page 0.
        assertEquals(List.of("onWeatherPagerSwiped 1"), swipes);
    }

    @Test
    public void followSlotGetsHeaderIntroCardTagsAndProvidersAndTheIntroAsksForSignIn() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        HomeWidgetAdapter.Callback callback = homeCallback(activity, (name, args) -> {
            // Tag and provider calls are recorded with the id of the item passed first;
            // requestLogin is recorded by name alone.
            if (args != null && args.length > 0 && args[0] instanceof CapTerms.Item) {
                calls.add(name + " " + ((CapTerms.Item) args[0]).getId());
            } else if (args != null && args.length > 0 && args[0] instanceof ProviderInfo.Item) {
                calls.add(name + " " + ((ProviderInfo.Item) args[0]).getId());
            } else if (name.equals("requestLogin")) {
                calls.add("requestLogin");
            }
        });
        HomeWidgetAdapter adapter = new HomeWidgetAdapter(callback);
        adapter.setVerticalWidgets(List.of(WidgetItem.newInstanceByJson(new JSONObject("{\"id\":\"myfollow\","
                + "\"type\":\"slot\",\"ui_container\":\"hometab_vertical\"}"))));
        // Seven followed stories, plus one recommended tag and one recommended provider, make up
        // the follow feed.
        JSONArray stories = new JSONArray();
        for (int i = 0; i < 7; i++) {
            stories.put(new JSONObject().put("uuid", "f" + i).put("type", "story").put("title", "Followed " + i).put("summary", "-"));
        }
        MyFollowFeed feed = new MyFollowFeed(new JSONObject().put("items", new JSONObject().put("result", stories))
                .put("recommended_tags", new JSONObject("{\"result\":[{\"term\":\"Typhoons\",\"id\":\"t-typhoon\"}]}"))
                .put("recommended_providers", new JSONObject("{\"result\":[{\"id\":\"p-city\",\"provider_name\":\"City Desk\","
                        + "\"following_count\":12}]}")));
        // The slot's id, myfollow, is the follow widget's id; filling it with the feed returns
        // true.
        assertTrue(adapter.fillWidgetSlot(new WidgetGroup.Slot("myfollow", "/v1/follows/feed", "slot"), feed));

        // carousel, slot, header, intro card, then the stories with the tags after the second and providers after the last
        assertEquals(13, adapter.getItemCount());
        assertEquals(HomeWidgetAdapter.MY_FOLLOW_HEADER, adapter.getItemViewType(2));
        assertEquals(HomeWidgetAdapter.MY_FOLLOW_INTRO, adapter.getItemViewType(3));
        assertEquals(HomeWidgetAdapter.RECOMMENDED_TAGS, adapter.getItemViewType(6));
        assertEquals(HomeWidgetAdapter.RECOMMENDED_PROVIDERS, adapter.getItemViewType(12));

        // Only the intro card, tags and providers rows are made, each 600 px high.
        View[] rows = showRows(activity, adapter, 600, 3, 6, 12);

        // Tapping a tag reports both a click and a status change for it.
        findText(rows[6], "Typhoons").performClick();
        View provider = findText(rows[12], "City Desk");
        // Walk up to the view tagged with RecommendedProvidersView's ViewHolder, the item view the
        // click is sent to.
        while (!(provider.getTag() instanceof RecommendedProvidersView.ViewHolder)) {
            provider = (View) provider.getParent();
        }
        provider.performClick();
        // signed out, the intro card's second action asks for sign-in and the card goes for a week
        assertEquals(activity.getString(R.string.my_follow_stream_intro_action1_non_login),
                ((TextView) rows[3].findViewById(R.id.action1)).getText().toString());
        // Tapping the action both asks for sign-in and removes the intro card, so the count drops
        // from 13 to 12.
        rows[3].findViewById(R.id.action1).performClick();
        assertFalse(adapter.isMyFollowIntroCardVisible());
        assertEquals(12, adapter.getItemCount());
        // Calls are listed in the order of the taps.
        assertEquals(List.of("onTagClicked t-typhoon", "onTagStatusChanged t-typhoon", "onProviderInfoClicked p-city",
                "requestLogin"), calls);
    }

    @Test
    public void aFollowFeedThatArrivesBeforeTheHomeWidgetsIsShownInItsSlot() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeWidgetAdapter adapter = new HomeWidgetAdapter(homeCallback(activity, (name, args) -> { }));
        JSONArray stories = new JSONArray();
        for (int i = 0; i < 2; i++) {
            stories.put(new JSONObject().put("uuid", "f" + i).put("type", "story").put("title", "Followed " + i).put("summary", "-"));
        }
        // Two stories and no recommendations.
        MyFollowFeed feed = new MyFollowFeed(new JSONObject().put("items", new JSONObject().put("result", stories)));
        // The feed is accepted before setVerticalWidgets has given the adapter any slot; it must
        // still appear once the slot arrives.
        assertTrue(adapter.fillWidgetSlot(new WidgetGroup.Slot("myfollow", "/v1/follows/feed", "slot"), feed));
        adapter.setVerticalWidgets(List.of(WidgetItem.newInstanceByJson(new JSONObject("{\"id\":\"myfollow\","
                + "\"type\":\"slot\",\"ui_container\":\"hometab_vertical\"}"))));

        // carousel, slot, header, then the stories (after the intro card, if it shows)
        assertTrue(adapter.getItemCount() >= 5);
        assertEquals(HomeWidgetAdapter.SLOT, adapter.getItemViewType(1));
        assertEquals(HomeWidgetAdapter.MY_FOLLOW_HEADER, adapter.getItemViewType(2));
    }

    @Test
    public void todayCarouselAwayFromTheLeftEdgeOpensItsItemAfterLeavingTheWindowAndComingBack() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        TodayCarouselView carousel = new TodayCarouselView(activity);
        final List<String> opened = new ArrayList<>();
        // A dynamic proxy implements the listener: onCarouselItemClicked records the id of the
        // WidgetItem passed second, and every call returns null.
        carousel.setListener((TodayCarouselView.TodayCarouselListener) Proxy.newProxyInstance(FeatureViewsTest.class.getClassLoader(),
                new Class<?>[] {TodayCarouselView.TodayCarouselListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCarouselItemClicked")) {
                        opened.add(((WidgetItem) args[1]).getId());
                    }
                    return null;
                }));
        // A 200 by 200 px carousel with a 100 px left margin, away from the window's left edge;
        // the later tap is sent in window coordinates.
        FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(200, 200);
        place.leftMargin = 100;
        screen.addView(carousel, place);
        // the same carousel leaves the window and comes back, then gets its items
        screen.removeView(carousel);
        screen.addView(carousel, place);
        // The items are set only after the view has been re-added to the window.
        carousel.setData(List.of(WidgetItem.newInstanceByJson(new JSONObject("{\"id\":\"carousel_news\",\"type\":\"content_list\","
                + "\"ui_container\":\"hometab_carousel\",\"result\":{\"display_name\":\"Top stories\",\"items\":["
                + "{\"uuid\":\"c1\",\"type\":\"story\",\"title\":\"Harbour bridge reopens\",\"summary\":\"Open.\"}]}}"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(carousel, "Harbour bridge reopens"));
        // tap sends real touch events to the carousel's centre, so the carousel's own touch
        // handling must turn them into the click rather than a direct performClick.
        tap(activity, carousel);
        assertEquals(List.of("carousel_news"), opened);
    }

    @Test
    public void everydayCardsComeFromTheInfoCenterAndShowInTheCardList() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the cards' client names its host in full: the JVM's proxy setting (the start's) brings it to this machine
        final List<Object> results = new ArrayList<>();
        // Failures and cards go into one list in arrival order, so each index can be cast to what
        // it should be.
        CardManager.Listener listener = new CardManager.Listener() {
            @Override
            public void onFetchFailed(Exception e) {
                results.add(e);
            }

            @Override
            public void onFetchSucceed(Card card) {
                results.add(card);
            }
        };
        CardManager.getInstance().init(activity);
        // The lottery fetch answers asynchronously; the loop waits up to 100 rounds of 50 ms for
        // the first result.
        CardManager.getInstance().fetchCardData(activity, listener, CardType.LOTTERY);
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A failure here would be an Exception and make this cast throw, so the test stops at the
        // first wrong result.
        LotteryCard lottery = (LotteryCard) results.get(0);
        assertEquals("03 11 19 25 38 44", lottery.getResultString());

        // a tab without a card fails at once
        CardManager.getInstance().fetchCardData(activity, listener, "no-such-tab");
        assertEquals("This category does not have Card", ((Exception) results.get(1)).getMessage());

        // The same draw as a home widget: the lottery widget with id lottery-dynamic649 must be
        // shown by LotteryCardView649 with its top prize as text.
        EverydayCardHomeAdapter cards = new EverydayCardHomeAdapter(activity);
        cards.update(List.of(WidgetItem.newInstanceByJson(new JSONObject("{\"id\":\"lottery-dynamic649\","
                + "\"type\":\"lottery\",\"ui_container\":\"middle\",\"result\":{\"title\":\"Lotto 6/49\","
                + "\"result_period\":\"114000101\",\"result_date\":\"2026-12-15\",\"logo_image_url\":\"\","
                + "\"result_string\":\"03 11 19 25 38 44\",\"top_prize\":\"100000000\",\"ts_update\":\"1765700000\"}}"))));
        // No recycled view is passed, so the adapter makes a fresh row.
        View row = cards.getView(0, null, new FrameLayout(activity));
        assertTrue(row instanceof LotteryCardView649);
        assertNotNull(findText(row, "100000000"));
    }

    @Test
    public void anOilCardRefreshedFromUnchangedToAFallShowsItsChangeBubbleAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EverydayCardHomeAdapter cards = new EverydayCardHomeAdapter(activity);
        // Oil-price template with only the change field left open; every other field is the same
        // on each refresh.
        String oil = "{\"id\":\"oil\",\"type\":\"oil_price\",\"ui_container\":\"middle\",\"result\":{\"cpc_92\":\"29.1\","
                + "\"cpc_95\":\"30.6\",\"cpc_98\":\"32.6\",\"cpc_diesel\":\"27.0\",\"fpcc_92\":\"29.0\",\"fpcc_95\":\"30.5\","
                + "\"fpcc_98\":\"32.5\",\"fpcc_diesel\":\"26.8\",\"ts_update\":\"1765700000\",\"update_time\":\"2026-12-14\","
                + "\"change_info\":\"Mon 00:00,next week\",\"change\":\"%s\",\"change_value\":\"0.2\",\"url\":\"https://oil.example\"}}";
        // With the change Unchanged the row hides its tooltip bubble.
        cards.update(List.of(WidgetItem.newInstanceByJson(new JSONObject(String.format(oil, "Unchanged")))));
        FrameLayout list = new FrameLayout(activity);
        View row = cards.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.llTooltipBubble).getVisibility());
        // the next refresh of the same card: its row is reused
        cards.update(List.of(WidgetItem.newInstanceByJson(new JSONObject(String.format(oil, "Down")))));
        // Passing the old row as convertView gets the same row back, rebound; the bubble and the
        // change icon must return for Down although Unchanged had hidden them.
        assertTrue(row == cards.getView(0, row, list));
        assertEquals(View.VISIBLE, row.findViewById(R.id.llTooltipBubble).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivChangeIcon).getVisibility());
    }

    @Test
    public void aStockCardKeepsItsResultLinkAndUpdateTimeThroughAParcel() throws Exception {
        StockCard card = new StockCard();
        card.fillFromJson(new JSONObject("{\"id\":\"stock-tw\",\"type\":\"stock\",\"ui_container\":\"middle\","
                + "\"result\":{\"url\":\"https://stock.example/tw\",\"array\":[]}}"));
        // The update time is set after parsing, so the parcel must carry it separately from the
        // JSON.
        card.setTsUpdate("1765700000000");
        Parcel parcel = Parcel.obtain();
        card.writeToParcel(parcel, 0);
        // Rewind the parcel so reading starts at the first value written.
        parcel.setDataPosition(0);
        StockCard restored = StockCard.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the card has been read from it.
        parcel.recycle();
        assertEquals("stock-tw", restored.getId());
        assertEquals("https://stock.example/tw", restored.getUrl());
        // The result JSON keeps its url, and its empty array leaves no stock tickers.
        assertEquals("https://stock.example/tw", restored.getResult().getString("url"));
        assertEquals("1765700000000", restored.getTsUpdate());
        assertEquals(0, restored.getStockTickers().size());
    }

    /** A poll in its list of choices, then in its two-choice form: each voted on by taps, with the stand-in's count. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void pollsAreVotedOnByTapsAndShowTheCountedResult() throws Exception {
        // Prefix of the poll intent actions; each request is carried through by runService, given
        // its success and failure actions, which returns the resulting Intent.
        String polls = "com.yahoo.mobile.client.android.newsabu.action.ACTION_";
        try {
            // Voting needs a signed-in reader; finally signs out again even when an assertion
            // fails.
            signIn();
            // The polls for topstories are refreshed first, so poll-1 can then be read from the
            // content provider.
            StreamControllerFactory.getStreamController().startRefreshPolls("topstories");
            runService(polls + "REFRESH_POLLS_SUCCESS", polls + "REFRESH_POLLS_FAILURE");
            Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            final List<String> finished = new ArrayList<>();
            // the list as its caller's layout declares it
            PollSlideView list = new PollSlideView(activity, Robolectric.buildAttributeSet()
                    .addAttribute(android.R.attr.orientation, "vertical").build());
            activity.setContentView(list);
            list.addAnimFinishListener(new AnimFinishListener() {
                @Override
                public void onAnimFinished() {
                    finished.add("list");
                }
            });
            list.bind(activity, HomerunAccountManager.getInstance(), ContentProviderFactory.getContentProvider().getPoll("poll-1"),
                    1L, "topstories");
            shadowOf(Looper.getMainLooper()).idle();
            // The choice row is the parent of the TextView showing No.
            View no = (View) findText(list, "No").getParent();
            Rect shown = new Rect();
            // The qualifiers give 360 by 640 dp at xxhdpi, that is 1080 by 1920 px; the row must
            // span the full width and lie on screen for the taps to land.
            assertTrue(no.getGlobalVisibleRect(shown) && shown.width() == 1080 && shown.height() > 0 && shown.bottom <= 1920);
            // Tapping the source area selects No.
            tap(activity, no.findViewById(R.id.source_container));
            assertTrue(no.isSelected());
            ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS); // the tab back home
            // Tapping the target area then casts the vote; 400 ms of looper time lets the request
            // start before runService answers it.
            tap(activity, no.findViewById(R.id.target_container));
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            Intent answer = runService(polls + "VOTE_POLL_CHOICE_SUCCESS", polls + "VOTE_POLL_CHOICE_FAILURE");
            // updatePoll takes the refreshed poll together with the content ids from the vote's
            // reply Intent.
            list.updatePoll(ContentProviderFactory.getContentProvider().getPoll("poll-1"), answer.getIntArrayExtra("key_content_ids"));
            // Two seconds of looper time let the result animation finish.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // 2 of the stand-in's 4 votes each
            for (View option : new View[] {no, (View) findText(list, "Yes").getParent()}) {
                TextView percentage = option.findViewById(R.id.percentage_tv);
                // Each choice must show 50% fully visible, at alpha 1.
                assertEquals("50%", percentage.getText().toString());
                assertTrue(percentage.isShown() && percentage.getAlpha() == 1f);
            }

            // The two-choice form of the same poll, on a fresh content view.
            PKPollSlideView pk = new PKPollSlideView(activity);
            pk.onFinishInflate(); // as the inflater does for the view in a layout
            activity.setContentView(pk);
            pk.addAnimFinishListener(new AnimFinishListener() {
                @Override
                public void onAnimFinished() {
                    finished.add("pk");
                }
            });
            pk.bind(activity, HomerunAccountManager.getInstance(), ContentProviderFactory.getContentProvider().getPoll("poll-1"),
                    1L, "topstories");
            shadowOf(Looper.getMainLooper()).idle();
            View yes = pk.findViewById(R.id.source_container1);
            assertEquals("Yes", ((TextView) pk.findViewById(R.id.tvTitle1)).getText().toString());
            // The first choice must be on screen, inside the 1920 px height, before it is tapped.
            assertTrue(yes.getGlobalVisibleRect(shown) && shown.width() > 0 && shown.bottom <= 1920);
            tap(activity, yes);
            ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
            // In this form the vote is cast by tapping the box area after choosing.
            tap(activity, pk.findViewById(R.id.box_container));
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            answer = runService(polls + "VOTE_POLL_CHOICE_SUCCESS", polls + "VOTE_POLL_CHOICE_FAILURE");
            pk.updatePoll(ContentProviderFactory.getContentProvider().getPoll("poll-1"), answer.getIntArrayExtra("key_content_ids"));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // 3 of 5 for "Yes": its tab grows over the other's
            assertTrue(pk.findViewById(R.id.percentage_container).isShown());
            // After the first vote there were 4 in all, 2 each; this vote for Yes makes 3 of 5,
            // giving 60% and 40%.
            assertEquals("60%", ((TextView) pk.findViewById(R.id.tvPercentage1)).getText().toString());
            assertEquals("40%", ((TextView) pk.findViewById(R.id.tvPercentage2)).getText().toString());
            assertTrue(yes.getScaleX() > pk.findViewById(R.id.source_container2).getScaleX());
            // The provider's copy of the poll now counts the 5 votes.
            assertEquals(5, ContentProviderFactory.getContentProvider().getPoll("poll-1").getVotes());
            // Each view's listener fired once its animation finished, the list view's first.
            assertEquals(List.of("list", "pk"), finished);
        } finally {
            signOut();
        }
    }

    /** A finger's tap on the middle of the view, as the screen hands it on. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: the top-left from getLocationInWindow plus half the
        // width and height.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, sent through the decor view so every parent's
        // touch handling takes part, as on a screen.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view posts its click when the finger lifts, so the looper is idled to run it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cardStackMakesAViewPerCardTypeAndReusesPooledOnes() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YouCardViewFactory factory = new YouCardViewFactory();
        NewsCard quote = NewsCard.newInstance(new JSONObject("{\"id\":\"q1\",\"type\":\"quote\",\"title\":\"Said\","
                + "\"quote\":\"We reopen on Monday\",\"quote_source\":\"Mayor\",\"thumbnail\":\"\","
                + "\"bg_image\":{\"url\":\"https://img.example/q1.jpg\"}}"), "1");
        // With an empty pool the factory makes a QuoteCardView for the quote type and binds its
        // source and text.
        YouCardView view = factory.getYouCardView(activity, quote, null);
        assertTrue(view instanceof QuoteCardView);
        assertEquals("Mayor", ((TextView) ((View) view).findViewById(R.id.source)).getText().toString());
        assertTrue(((TextView) ((View) view).findViewById(R.id.quote)).getText().toString().contains("We reopen on Monday"));

        // A pooled view comes back, as the same object, for the next card of the same type.
        factory.putIntoYouCardViewPool(view);
        assertTrue(view == factory.getYouCardView(activity, quote, null));
        // never pooled: a chart card gets a new view each time
        assertFalse(YouCardViewFactory.shouldCacheView(NewsCard.TYPE_CHART));
    }

    @Test
    public void aPooledAuthorCardShowsTheNextAuthorsThumbnail() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YouCardViewFactory factory = new YouCardViewFactory();
        String me = "{\"id\":\"%s\",\"type\":\"me\",\"nickname\":\"Ann\",\"category\":\"bright\",\"thumbnail\":\"%s\"}";
        // The first author card has an empty thumbnail.
        YouCardView first = factory.getYouCardView(activity, NewsCard.newInstance(new JSONObject(String.format(me, "m1", "")), "1"), null);
        factory.putIntoYouCardViewPool(first);
        // The pooled view is reused for m2, so rebinding must show the orb image for m2's
        // thumbnail although m1 had none.
        YouCardView second = factory.getYouCardView(activity,
                NewsCard.newInstance(new JSONObject(String.format(me, "m2", "https://img.example/ann.jpg")), "1"), null);
        assertTrue(first == second);
        assertEquals(View.VISIBLE, ((View) second).findViewById(R.id.orbImage).getVisibility());
    }

    @Test
    public void questionnaireCountsTheScoreOfTheChosenAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QuestionnaireView view = new QuestionnaireView(activity);
        activity.setContentView(view);
        List<Questionnaire.Question> questions = new ArrayList<>();
        Questionnaire.Question question = new Questionnaire.Question();
        // One question taking one option: Harbour scores 5 and River 0.
        question.fillFromJson(new JSONObject("{\"id\":\"q1\",\"title\":\"Which bridge reopened?\",\"number_for_options\":1,"
                + "\"options\":[{\"id\":\"o1\",\"title\":\"Harbour\",\"score\":5},{\"id\":\"o2\",\"title\":\"River\",\"score\":0}]}"));
        questions.add(question);
        final List<String> answers = new ArrayList<>();
        view.setCallback(new QuestionnaireView.Callback() {
            @Override
            public boolean enforceLogin() {
                return false;
            }

            @Override
            public void onQuestionnaireAnswered(JSONObject sheet, float totalScore, int correctCount, int incorrectCount) {
                answers.add(sheet + " " + (int) totalScore);
            }

            @Override
            public void onQuestionnairePageChanged(int questionIndex, boolean isAskPage) {
            }
        });
        view.setup(false, false, null, "Quiz", "News", "Test yourself", questions, true, 12, "Next");

        TextView action = view.findViewById(R.id.tvAction);
        // Acting before any option is picked reports nothing.
        action.performClick();
        assertTrue(answers.isEmpty());
        ViewGroup options = view.findViewById(R.id.llOptionContainner);
        // Picking Harbour and then acting reports the answer sheet, q1 mapped to [o1], with a
        // total score of 5.
        options.getChildAt(0).performClick();
        action.performClick();
        assertEquals(new JSONObject().put("q1", new JSONArray().put("o1")) + " 5", answers.get(0));
    }

    @Test
    public void quizListMarksClosedQuizzesAndTheResultOffersPlayAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        long now = System.currentTimeMillis() / 1000;
        List<QuestionnaireList.Item> quizzes = new ArrayList<>();
        // One quiz ends an hour from now and one ended an hour ago; ended_at is in seconds, like
        // now.
        for (long end : new long[] {now + 3600, now - 3600}) {
            QuestionnaireList.Item item = new QuestionnaireList.Item();
            item.fillFromJson(new JSONObject().put("id", "quiz-" + end).put("type", "quiz").put("title", "Quiz")
                    .put("category", "News").put("ended_at", end)
                    .put("result_stats", new JSONArray().put(new JSONObject().put("result_id", "r1").put("count", 4))));
            quizzes.add(item);
        }
        QuestionnaireListAdapter adapter = new QuestionnaireListAdapter(activity, quizzes);
        FrameLayout parent = new FrameLayout(activity);
        // The open quiz offers start; the closed one is marked expired.
        View open = adapter.getView(0, null, parent);
        View closed = adapter.getView(1, null, parent);
        assertEquals(activity.getString(R.string.start_questionnaire),
                ((TextView) open.findViewById(R.id.tvStart)).getText().toString());
        assertEquals(activity.getString(R.string.poll_expired),
                ((TextView) closed.findViewById(R.id.tvStart)).getText().toString());
        // The participant count shown is the result_stats count, 4.
        assertEquals(activity.getString(R.string.participant_count, 4),
                ((TextView) open.findViewById(R.id.tvParticipantCount)).getText().toString());

        QuizResultView result = new QuizResultView(activity);
        activity.setContentView(result);
        final List<String> calls = new ArrayList<>();
        result.setCallback(new ResultViewCallback() {
            @Override
            public void onShareButtonClicked(int shareType, String url, String text) {
            }

            @Override
            public void onPlayAgainClicked() {
                calls.add("again");
            }
        });
        // The 3 passed here shows as the number of correct answers.
        result.set("News", "Quiz", "Well read", 3, 1, null, 12);
        assertEquals(activity.getString(R.string.ans_count, 3),
                ((TextView) result.findViewById(R.id.tvCorrectCount)).getText().toString());
        result.findViewById(R.id.tvPlayAgain).performClick();
        assertEquals(List.of("again"), calls);
    }

    @Test
    public void aptitudeTestShowsTheResultOfTheScoreAndHowManyShareIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QuestionnaireFragment page = QuestionnaireFragment.getInstance("q-cup");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        String smartContent = ACTION + "ACTION_REQUEST_SMART_CONTENT";
        runService(smartContent + "_SUCCESS", smartContent + "_FAILURE"); // the questions
        runService(smartContent + "_SUCCESS", smartContent + "_FAILURE"); // the answers so far
        ViewGroup options = page.getView().findViewById(R.id.llOptionContainner);
        // a one-answer question goes on by itself once its option is picked
        options.getChildAt(0).performClick();
        // 100 ms of looper time lets the automatic step to the result run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // "Up front" scores 2: the striker, as 2 of 3 earlier players plus this one (3 of 4) are
        AptitudeResultView result = null;
        // The result view is a sibling of the questionnaire view, found by type among its parent's
        // children.
        ViewGroup column = (ViewGroup) page.getView().findViewById(R.id.questionnaireView).getParent();
        for (int i = 0; i < column.getChildCount(); i++) {
            if (column.getChildAt(i) instanceof AptitudeResultView) {
                result = (AptitudeResultView) column.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("Striker", ((TextView) result.findViewById(R.id.tvResult)).getText().toString());
        // The share is printed with one decimal: 3 of 4 gives 75.0.
        assertEquals(activity.getString(R.string.same_group_tip, "75.0"),
                ((TextView) result.findViewById(R.id.tvSameGroup)).getText().toString());
        // Two rows of result stats are listed.
        assertEquals(2, ((ViewGroup) result.findViewById(R.id.llResultStatsLayout)).getChildCount());
        // Play again hides the result.
        result.findViewById(R.id.tvPlayAgain).performClick();
        assertEquals(View.GONE, result.getVisibility());
    }

    @Test
    public void profileShowsTheUsersCheckInBadgeInItsColour() throws Exception {
        // a check-in that the user made in a live chat, as the chat service keeps it
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:" + server.getPort()
                + "/v1/tv/set_user_tag?method=SET").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(new JSONObject().put("guid", "g-7").put("qid", "q1").put("oid", "o1").put("color", "ff8800")
                .put("iconUrl", "https://img.example/owl.png").put("name", "Night owl").toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = UserProfileFragment.newInstance("g-7", "Cy", null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        BadgeView badge = null;
        // The badge appears only once the profile's request is answered; the loop polls up to 250
        // rounds of 20 ms.
        for (int i = 0; i < 250 && badge == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            badge = page.getView().findViewById(R.id.fl_badge);
        }
        // The check-in's ff8800 becomes the fully opaque 0xffff8800 of the badge background.
        assertEquals(0xffff8800, ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        // With an icon URL the icon shows and the unknown placeholder stays hidden.
        assertEquals(View.VISIBLE, badge.findViewById(R.id.ivIcon).getVisibility());
        assertEquals(View.GONE, badge.findViewById(R.id.tvUnknown).getVisibility());
        assertEquals("Night owl", ((TextView) ((View) badge.getParent()).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void tvScheduleTimelineStepsThroughTheDaysProgramsAndStopsAtItsEnds() throws Exception {
        // The field is read by its declared name, sInstnace, and cleared so getInstnace builds a
        // fresh manager.
        Field instance = Tv24HoursManager.class.getDeclaredField("sInstnace");
        instance.setAccessible(true);
        instance.set(null, null); // the manager keeps the schedules of an earlier test's week
        final List<WeekDayList> weeks = new ArrayList<>();
        // The week on success and null on error both go into weeks, so either outcome ends the
        // wait.
        Tv24HoursManager.getInstnace(app).registerWeekDayList(new Tv24HoursManager.WeekDayListListener() {
            @Override
            public void onUpdate(WeekDayList weekDayList) {
                weeks.add(weekDayList);
            }

            @Override
            public void getError() {
                weeks.add(null);
            }
        });
        Tv24HoursManager.getInstnace(app).getWeekDayList();
        await(weeks);

        // Monday: the morning and the evening news
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = VideoScheduleFragment.newInstance(weeks.get(0).getWeekDays().get(0), true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ViewPager programs = page.getView().findViewById(R.id.verticalviewpager);
        // The day's programs arrive asynchronously; the loop waits up to 250 rounds of 20 ms for
        // two pages.
        for (int i = 0; i < 250 && programs.getAdapter().getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, programs.getAdapter().getCount());
        TimeLineViewPager timeline = page.getView().findViewById(R.id.timeline);
        // At the first program the header line shows and the footer line is hidden.
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.line_header).getVisibility());
        assertEquals(View.GONE, timeline.findViewById(R.id.line_footer).getVisibility());
        View footer = timeline.findViewById(R.id.footer);
        // The footer steps forward from 0 to 1; a second tap at the last program stays at 1, and
        // the header steps back to 0.
        footer.performClick();
        assertEquals(1, programs.getCurrentItem());
        footer.performClick();
        assertEquals(1, programs.getCurrentItem());
        timeline.findViewById(R.id.header).performClick();
        assertEquals(0, programs.getCurrentItem());
    }

    @Test
    public void videoAdOverlayHandsReplayAndCallToActionToItsListener() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        VideoAdCompletedOverlay overlay = new VideoAdCompletedOverlay(null, new int[] {320, 180}, 0,
                new VideoAdCompletedListener() {
                    @Override
                    public void onCallToActionClick() {
                        calls.add("cta");
                    }

                    @Override
                    public void onReplayClick() {
                        calls.add("replay");
                    }
                });
        // The call-to-action text is set before inflate and must appear in the inflated button.
        overlay.setCallToActionText("Learn more");
        overlay.inflate(LayoutInflater.from(activity), new FrameLayout(activity));
        TextView cta = overlay.getView().findViewById(R.id.video_more_button);
        assertEquals("Learn more", cta.getText().toString());
        cta.performClick();
        overlay.getView().findViewById(R.id.play_button).performClick();
        // setProgressVisibility drives the pb_video progress bar.
        overlay.setProgressVisibility(View.GONE);
        assertEquals(List.of("cta", "replay"), calls);
        assertEquals(View.GONE, overlay.getView().findViewById(R.id.pb_video).getVisibility());
    }

    @Test
    public void followButtonFollowsAndUnfollowsWithTheFollowerCount() throws Exception {
        try {
            signIn();
            Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // showCount and all four size attributes, as a layout would declare them.
            FollowButton button = new FollowButton(activity, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.showCount, "true")
                    .addAttribute(R.attr.button_width, "wrap_content").addAttribute(R.attr.button_height, "wrap_content")
                    .addAttribute(R.attr.count_width, "wrap_content").addAttribute(R.attr.count_height, "wrap_content")
                    .build());
            activity.setContentView(button);
            final List<String> seen = new ArrayList<>();
            button.setListener(new FollowButton.Listener() {
                @Override
                public void onStatusChanged(FollowButton view, boolean isFollowing, int followerCount) {
                    seen.add(isFollowing + " " + followerCount);
                }

                @Override
                public void onClicked(FollowButton view, boolean isFollowing, boolean isSignInNeeded) {
                }
            });
            // setup names the provider to follow; 300 ms of looper time lets the status query
            // start before runService answers it.
            button.setup("p-city", "content-provider", "City Desk");
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            runService(ACTION + "ACTION_QUERY_FOLLOW_STATUS_SUCCESS", ACTION + "ACTION_QUERY_FOLLOW_STATUS_FAILURE");
            // The count stays below 0 until the status arrives; the loop waits up to 100 rounds of
            // 20 ms.
            for (int i = 0; i < 100 && button.getCurrentCount() < 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(button.isFollowing());
            assertEquals(0, button.getCurrentCount());

            // The button is whichever of the two children is not the count view, whatever their
            // order.
            View follow = button.findViewById(R.id.follow_button_count) == button.getChildAt(0)
                    ? button.getChildAt(1) : button.getChildAt(0);
            follow.performClick();
            // The click turns the state to following at once, before the add request is answered.
            assertTrue(button.isFollowing());
            assertEquals(ACTION + "ACTION_ADD_FOLLOW_SUCCESS",
                    runService(ACTION + "ACTION_ADD_FOLLOW_SUCCESS", ACTION + "ACTION_ADD_FOLLOW_FAILURE").getAction());
            assertTrue(button.isFollowing());
            assertEquals(1, button.getCurrentCount());
            TextView count = button.findViewById(R.id.follow_button_count);
            // The count is shown through the person_count plural for 1.
            assertEquals(activity.getResources().getQuantityString(R.plurals.person_count, 1, "1"), count.getText().toString());

            // A second click unfollows; after the remove request the count is back to 0.
            follow.performClick();
            runService(ACTION + "ACTION_REMOVE_FOLLOW_SUCCESS", ACTION + "ACTION_REMOVE_FOLLOW_FAILURE");
            assertFalse(button.isFollowing());
            assertEquals(0, button.getCurrentCount());
            // The next-to-last status report is following with 1, so the unfollow made the last.
            assertEquals("true 1", seen.get(seen.size() - 2));
        } finally {
            signOut();
        }
    }

    @Test
    public void followButtonWithoutSizeAttributesWrapsItsButtonAndCount() {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Only showCount is given, so both children must fall back to wrap_content width.
        FollowButton button = new FollowButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.showCount, "true").build());
        assertEquals(2, button.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, button.getChildAt(i).getLayoutParams().width);
        }
    }

    @Test
    public void firstChannelFollowShowsTheFollowTutorialOnce() throws Exception {
        try {
            signIn();
            // Clearing the flag makes this the user's first channel follow.
            SharedStore.getInstance().setBoolean("channel_follow_popup_displayed", false);
            ChannelCategory category = new ChannelCategory();
            // org.json's lenient parser accepts the unquoted keys and single-quoted strings here.
            category.fillFromJson(new JSONObject("{uuid:'cat-news',title:'News',url:'https://tv.example/news',alias:'news',"
                    + "subchannels:[]}"));
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            Fragment page = ChannelListFragment.newInstance(category);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            View follow = page.getView().findViewById(R.id.tvFollow);
            // The follow view carries the category's uuid as its R.id.uuid tag.
            assertEquals("cat-news", follow.getTag(R.id.uuid));
            follow.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The popup is a child fragment of the list page, tagged popup_tutorial, and its
            // arguments carry a FollowPopupPresent.
            DialogFragment popup = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("popup_tutorial");
            assertTrue(popup.getArguments().getParcelable("cover_present") instanceof FollowPopupPresent);
            assertNotNull(findText(popup.getDialog().getWindow().getDecorView(), activity.getString(R.string.msg_channel_follow_popup)));
            // Showing the popup sets the stored flag.
            assertTrue(SharedStore.getInstance().getBoolean("channel_follow_popup_displayed", false));
        } finally {
            signOut();
        }
    }

    /** A reader signs in, handed back by the sign-in screen as the app's account manager takes it. */
    private void signIn() throws Exception {
        // The claims carry the reader's sub and alias.
        String claims = new JSONObject().put("sub", "reader9-guid").put("alias", "reader9").toString();
        // Three dot-separated parts, the middle one the claims in URL-safe base64 without padding
        // or line breaks.
        String idToken = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        Map<String, String> info = new HashMap<>();
        // Extra sign-in details: the flow kind, a lifetime of 3600 and the cookies as a JSON
        // array.
        info.put("add_account_flow", "add_account_by_sso");
        info.put("expires_in", "3600");
        info.put("cookies", new JSONArray().put(new JSONObject().put("name", "Y")
                .put("value", "u=reader9; Domain=.news.example; Path=/")).toString());
        ((AuthManager) AuthManager.getInstance(app)).addAccount(idToken, "access", "refresh", info);
        // The app's account manager then takes up the added account under the alias reader9.
        HomerunAccountManager.getInstance().onSignInScreenResultOk("reader9");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reader signs out again: the account singletons outlive the test. */
    private static void signOut() throws Exception {
        HomerunAccountManager.logoutAccount(HomerunAccountManager.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing AuthManager's static instance by reflection means the next signIn starts
        // without the earlier instance.
        Field instance = AuthManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void superPromoteTakesTheConfiguredSurveyUntilItIsAnswered() throws Exception {
        // This local app hides the inherited one for the rest of the method.
        Application app = RuntimeEnvironment.getApplication();
        ConfigManagerImpl config = (ConfigManagerImpl) ConfigManager.getInstance(app);
        // The current snapshot is kept and put back in finally, since ConfigManager is shared by
        // every test.
        ExperimentsDataStore original = config.snapShots.getOriginalSnapshot();
        try {
            // the remote config's "superPromote" object, as its server would give it
            HashMap<PropertyKey, Object> values = new HashMap<>();
            values.put(new PropertyKey(app.getPackageName(), "superPromote"),
                    new JSONObject("{\"isEnabled\":true,\"url\":\"https://survey.example/7\",\"number\":7}"));
            // A snapshot holding only the superPromote property.
            config.snapShots.setOriginalSnapshot(new ExperimentsDataStore(values, new HashMap<>(), ""));
            SuperPromoteHelper helper = new SuperPromoteHelper(app);
            assertEquals("https://survey.example/7", helper.getConfig().getLink());
            // Marking survey 7 as answered hides the config, for a new helper too, so the answer
            // is kept beyond this helper.
            helper.setSurveyed(7);
            assertNull(helper.getConfig());
            assertNull(new SuperPromoteHelper(app).getConfig());

            // an empty link counts as no survey
            values.put(new PropertyKey(app.getPackageName(), "superPromote"),
                    new JSONObject("{\"isEnabled\":true,\"url\":\"\",\"number\":8}"));
            // Survey 8 has not been answered, so only its empty url can make the config null.
            assertNull(new SuperPromoteHelper(app).getConfig());
        } finally {
            config.snapShots.setOriginalSnapshot(original);
        }
    }

    /** The home tab's callback: answers the activity, hands every other call to {@code calls}, returns nothing. */
    private static HomeWidgetAdapter.Callback homeCallback(Activity activity, java.util.function.BiConsumer<String, Object[]> calls) {
        return (HomeWidgetAdapter.Callback) Proxy.newProxyInstance(FeatureViewsTest.class.getClassLoader(),
                new Class<?>[] {HomeWidgetAdapter.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getActivity")) {
                        return activity;
                    }
                    calls.accept(method.getName(), args);
                    // Boolean methods answer false, since a proxy returning null for a primitive
                    // return type throws; all others get null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    /** The adapter's rows at the given positions, made and bound as the home list does, shown in a column. */
    private static View[] showRows(Activity activity, HomeWidgetAdapter adapter, int height, int... positions) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(column);
        // The RecyclerView is only the parent passed to createViewHolder; the rows go into the
        // column.
        RecyclerView list = new RecyclerView(activity);
        // Sized by the item count so each row stays at its adapter position; positions not asked
        // for stay null.
        View[] rows = new View[adapter.getItemCount()];
        for (int position : positions) {
            HomeWidgetAdapter.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            rows[position] = holder.itemView;
            // Each row is 1080 px wide and the given height.
            column.addView(holder.itemView, new LinearLayout.LayoutParams(1080, height));
        }
        // Idling runs whatever binding posted before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    /**
     * Depth-first search in child order, the view itself first, for the first TextView whose text
     * contains the given text; null when none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
