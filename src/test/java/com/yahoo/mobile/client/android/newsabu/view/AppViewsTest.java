/*
 * Exercises the app's small views, adapters, menus and dialogs one at a time under Robolectric,
 * each on a fresh activity. The tests drive them with clicks, binds and hand-run measure and
 * layout passes, then read back listener calls, visibilities, child counts and started intents.
 * The settings tests go through SettingsActivity's PreferenceFragment and the value SharedStore
 * keeps. The share sheet tests register fake ACTION_SEND handlers with the shadow package manager;
 * one also adds an EventForwarder to YSNSnoopy's list and removes it in a finally block.
 * findWithText searches view trees by text where no id identifies the view wanted.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatador.mobile.analytics.EventForwarder;
import com.quatador.mobile.analytics.YSNSnoopy;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity;
import com.yahoo.mobile.client.android.newsabu.activity.SettingsActivity;
import com.yahoo.mobile.client.android.newsabu.fragment.ShareOverlayFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.settings.SettingsFragment;
import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.client.android.newsabu.adapter.BreakingNewsItemAdapter;
import com.yahoo.mobile.client.android.newsabu.adapter.CategoryItemsAdapter;
import com.yahoo.mobile.client.android.newsabu.card.model.CardFactory;
import com.yahoo.mobile.client.android.newsabu.card.model.LotteryCard;
import com.yahoo.mobile.client.android.newsabu.card.model.ReceiptCard;
import com.yahoo.mobile.client.android.newsabu.model.content.BreakingNews;
import com.yahoo.mobile.client.android.newsabu.model.content.PromotionEvent;
import com.yahoo.mobile.client.android.newsabu.model.content.WikiSearchResult;
import com.yahoo.mobile.client.android.newsabu.ncp_model.NcpBreakingNewsKt;
import com.yahoo.mobile.client.android.newsabu.sidebar.PromotionItemCreator;
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup;
import com.yahoo.mobile.client.android.newsabu.sidebar.SidebarCreator;
import com.yahoo.mobile.client.android.newsabu.view.recyclerview.HorizontalSpaceItemDecoration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppViewsTest {

    /**
     * setup() and visible() attach the activity's window, so views set as its content can be laid
     * out and clicked.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().visible().get();
    }

    @Test
    public void wikiCardSearchLinkReportsTheCardsQuery() throws Exception {
        Activity activity = activity();
        WikiCardPager pager = new WikiCardPager(activity);
        activity.setContentView(pager);
        // Two result items; only the first card, "Taipei", is clicked.
        WikiSearchResult result = new WikiSearchResult(new JSONObject("{\"result\":["
                + "{\"query\":\"Taipei\",\"description\":\"capital\",\"wiki_url\":\"https://wiki.example/Taipei\","
                + "\"yahoo_url\":\"https://search.example/?p=Taipei\"},"
                + "{\"query\":\"Tainan\",\"description\":\"city\",\"wiki_url\":\"https://wiki.example/Tainan\","
                + "\"yahoo_url\":\"https://search.example/?p=Tainan\"}]}"));
        final List<String> clicked = new ArrayList<>();
        // Only onYahooSearchClicked records anything; the other two callbacks are left empty.
        pager.setListener(new WikiCardPager.Listener() {
            @Override
            public void onWikiCardShown(WikiSearchResult.Item item, int index) {
            }

            @Override
            public void onYahooSearchClicked(String queryUrl, String query) {
                clicked.add(query + " " + queryUrl);
            }

            @Override
            public void onWikiSearchClicked(String queryUrl, String query) {
            }
        });
        pager.bind(result);
        // The pager is measured at 1080x600 and laid out by hand, then the looper is idled, so its
        // pages exist as views before the search.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 600);
        shadowOf(Looper.getMainLooper()).idle();

        // The card's query TextView is found by text; its parent holds that card's click_to_search
        // button.
        View card = findWithText(pager, "Taipei");
        assertTrue(card != null);
        ((View) card.getParent()).findViewById(R.id.click_to_search).performClick();
        // The listener gets the query first and the item's yahoo_url second.
        assertEquals("Taipei https://search.example/?p=Taipei", clicked.get(0));
    }

    @Test
    public void newStoriesPillCountsStoriesAndTellsItsListenerOnClick() {
        Activity activity = activity();
        // The view is built through its AttributeSet constructor, using an empty set from
        // Robolectric.
        NewStoriesNotificationView pill = new NewStoriesNotificationView(activity,
                Robolectric.buildAttributeSet().build());
        final boolean[] clicked = {false};
        pill.setListener(v -> clicked[0] = true);
        pill.show(3);
        TextView count = pill.findViewById(R.id.numNewStoriesTextView);
        // The count is both the plural selector and the format argument of R.plurals.new_stories,
        // so 3 picks the form for 3 and prints "3".
        assertEquals(activity.getResources().getQuantityString(R.plurals.new_stories, 3, 3), count.getText().toString());
        pill.performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void networkErrorToastShowsTheConnectionMessage() {
        Activity activity = activity();
        ToastManager.getInstance().showNetworkErrorMessage(activity);
        // ShadowToast records the latest toast shown, so its text can be read without a window.
        assertEquals(activity.getString(R.string.homerun_connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyDayCardFactoryMakesOnlyTheCardsThatHaveAModel() {
        assertTrue(CardFactory.getCard("lottery") instanceof LotteryCard);
        assertTrue(CardFactory.getCard("receipt") instanceof ReceiptCard);
        // Only keys with a card model produce a card; "oil" has none and yields null.
        assertNull(CardFactory.getCard("oil"));
    }

    @Test
    public void carouselSpacingPutsStartIntervalAndEndAroundItems() {
        Activity activity = activity();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The arguments act as start, interval and end: the first item gets 10 on its left; each
        // later item gets 4 on its left and 0 on its right; the last item gets 20 on its right.
        list.addItemDecoration(new HorizontalSpaceItemDecoration(10, 4, 20));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Three 50-pixel items fit in the 1000-pixel list, so all are laid out and have
                // decorations to read.
                item.setLayoutParams(new RecyclerView.LayoutParams(50, 50));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(list);
        // RecyclerView computes child decorations only during layout, so the list is measured and
        // laid out by hand.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100);

        RecyclerView.LayoutManager lm = list.getLayoutManager();
        assertEquals(10, lm.getLeftDecorationWidth(list.getChildAt(0)));
        assertEquals(4, lm.getLeftDecorationWidth(list.getChildAt(1)));
        assertEquals(0, lm.getRightDecorationWidth(list.getChildAt(1)));
        assertEquals(20, lm.getRightDecorationWidth(list.getChildAt(2)));
    }

    @Test
    public void sidebarTakesAtMostTenPromotionItems() throws Exception {
        Activity activity = activity();
        Menu menu = new PopupMenu(activity, new FrameLayout(activity)).getMenu();
        List<PromotionEvent> events = new ArrayList<>();
        // Twelve events go in; the creator keeps ten, both as menu items and as map entries.
        for (int i = 0; i < 12; i++) {
            PromotionEvent event = new PromotionEvent();
            event.fillFromJson(new JSONObject().put("id", "e" + i).put("title", "Event " + i));
            events.add(event);
        }
        SparseArray<PromotionEvent> map = new SparseArray<>();
        new PromotionItemCreator().addPromotionItem(menu, events, map);

        assertEquals(10, menu.size());
        assertEquals(10, map.size());
        // The first event gets the first promotion id, promotion_1; isPromotionMenuId accepts
        // promotion_10 and rejects non-promotion ids such as settings.
        assertEquals("Event 0", menu.findItem(R.id.menu_item_section_promotion_1).getTitle().toString());
        assertTrue(PromotionItemCreator.Companion.isPromotionMenuId(R.id.menu_item_section_promotion_10));
        assertFalse(PromotionItemCreator.Companion.isPromotionMenuId(R.id.menu_item_section_settings));
    }

    @Test
    public void surveyPromptHandsItsLinkToOpenOrDeny() {
        Activity activity = activity();
        NpsView nps = new NpsView(activity);
        final List<String> calls = new ArrayList<>();
        nps.setListener(new NpsView.NPSClickListener() {
            @Override
            public void onDenySurvey(String surveyLink) {
                calls.add("deny " + surveyLink);
            }

            @Override
            public void onGotoSurvey(String surveyLink) {
                calls.add("go " + surveyLink);
            }
        });
        // The link set before the taps is passed to both callbacks unchanged.
        nps.setSurveyLink("http://localhost/survey");
        // OK goes to onGotoSurvey and close goes to onDenySurvey, recorded in tap order.
        nps.findViewById(R.id.tvNpsOk).performClick();
        nps.findViewById(R.id.ivNpsClose).performClick();
        assertEquals("go http://localhost/survey", calls.get(0));
        assertEquals("deny http://localhost/survey", calls.get(1));
    }

    @Test
    public void streamFooterShowsEitherTheLoaderOrTheMessage() {
        FooterView footer = new FooterView(activity());
        // The loader and the message are shown one at a time: each call hides the other.
        footer.showLoader();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.pbFooter).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.containerMessage).getVisibility());
        footer.showMessage();
        assertEquals(View.GONE, footer.findViewById(R.id.pbFooter).getVisibility());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.containerMessage).getVisibility());
    }

    @Test
    public void breakingNewsRowOpensItsLinkInTheMainScreen() throws Exception {
        Activity activity = activity();
        BreakingNewsView view = new BreakingNewsView(activity);
        BreakingNewsItemAdapter adapter = new BreakingNewsItemAdapter(activity, 0);
        view.bind(activity, adapter, null);
        BreakingNews news = new BreakingNews();
        // The JSON is converted by toNcpBreakingNews, then loaded by fillFromNcpResult. Its single
        // stream item gives the header its label, the row its title, and the click its linkUrl.
        news.fillFromNcpResult(NcpBreakingNewsKt.toNcpBreakingNews(new JSONObject("{\"data\":{\"breakingnews\":"
                + "{\"stream\":[{\"editorialContent\":{\"title\":\"Storm warning\",\"label\":\"Breaking\","
                + "\"severity\":\"high\",\"linkUrl\":\"ytwnews://story?uuid=a-top-2\","
                + "\"content\":{\"id\":\"a-top-2\",\"contentType\":\"WEBPAGE\"}}}]}}}")));
        view.refreshBreakingNews(news);

        assertEquals("Breaking", view.mHeader.getText().toString());
        // A row is built from the adapter with the flipper as its parent.
        TextView row = (TextView) adapter.getView(0, null, view.mFlipper);
        assertEquals("Storm warning", row.getText().toString());
        // Tapping the row starts an ACTION_VIEW intent with the item's linkUrl as data, aimed at
        // MainControlActivity.
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("ytwnews://story?uuid=a-top-2", started.getDataString());
        assertEquals(MainControlActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void sidebarMenuHasTheSettingsThenTheToolsSection() {
        Activity activity = activity();
        Menu menu = new PopupMenu(activity, new FrameLayout(activity)).getMenu();
        SidebarCreator.INSTANCE.createMenu(menu);

        // Settings is the second-to-last top-level item; its submenu holds category, then
        // settings.
        MenuItem settingsSection = menu.getItem(menu.size() - 2);
        SubMenu settings = settingsSection.getSubMenu();
        assertEquals(activity.getString(R.string.sidebar_section_settings), settingsSection.getTitle().toString());
        assertEquals(R.id.menu_item_section_category, settings.getItem(0).getItemId());
        assertEquals(R.id.menu_item_section_settings, settings.getItem(1).getItemId());
        SubMenu tools = menu.getItem(menu.size() - 1).getSubMenu();
        // Tools is the last section: four items, with rate_this_app fourth and the first one in
        // the tools group.
        assertEquals(4, tools.size());
        assertEquals(R.id.menu_item_section_rate_this_app, tools.getItem(3).getItemId());
        assertEquals(SideBarGroup.SIDEBAR_GROUP_TOOLS.getGroupId(), tools.getItem(0).getGroupId());
    }

    @Test
    public void smallViewsReportWhatWasPicked() {
        Activity activity = activity();
        FontSizeSelector selector = new FontSizeSelector(activity);
        final List<Integer> sizes = new ArrayList<>();
        // One list collects both the font size and the share tap (recorded as -1), which is why
        // the share's entry is read at index 1.
        selector.setFontSizeListener(sizes::add);
        // Tapping large reports FONT_SIZE_LARGE once, selects that button and deselects small.
        selector.findViewById(R.id.bLargeFont).performClick();
        assertEquals(List.of(FontSizeSelector.FONT_SIZE_LARGE), sizes);
        assertTrue(selector.findViewById(R.id.bLargeFont).isSelected());
        assertFalse(selector.findViewById(R.id.bSmallFont).isSelected());

        ShareItemView share = new ShareItemView(activity);
        share.setOnShareClickListener(() -> sizes.add(-1));
        share.findViewById(R.id.bShare).performClick();
        assertEquals(-1, (int) sizes.get(1));

        CategoryItemsAdapter categories = new CategoryItemsAdapter(activity, 0);
        categories.add("Sports");
        View row = categories.getView(0, null, new FrameLayout(activity));
        // The adapter puts each added string into the row's R.id.text.
        assertEquals("Sports", ((TextView) row.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void bottomBarReportsATappedTabOnceAndShowsTheTvDot() {
        Activity activity = activity();
        BottomNavigation bar = new BottomNavigation(activity);
        final List<String> picks = new ArrayList<>();
        // The listener gets the tab and a logging flag.
        bar.setOnSelectedListener((tab, logYi13n) -> picks.add(tab + " " + logYi13n));
        // There are 4 tabs when HOME is present, otherwise 3; in either case TV is the
        // second-to-last child.
        int tabs = bar.hasTab(BottomNavigation.Tab.HOME) ? 4 : 3;
        assertEquals(tabs, bar.getChildCount());
        View tv = bar.getChildAt(tabs - 2);
        assertEquals(BottomNavigation.Tab.TV, ((BottomNavigation.ViewHolder) tv.getTag()).tab);
        tv.performClick();
        // The second tap on the already current tab is not reported, so only one pick with the
        // flag true is recorded.
        tv.performClick();
        assertEquals(List.of(BottomNavigation.Tab.TV + " true"), picks);
        assertEquals(BottomNavigation.Tab.TV, bar.getCurrentSelection());

        // Each tab's tag is its ViewHolder, which holds the tab and its dot; the dot starts GONE
        // until setNotification turns it on.
        View dot = ((BottomNavigation.ViewHolder) tv.getTag()).notification;
        assertEquals(View.GONE, dot.getVisibility());
        bar.setNotification(BottomNavigation.Tab.TV, true);
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void settingsSwitchTakesOnlyTheSwitchsTapAndTellsTheSettingsPage() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the preference fragment's commit run, so the page is found in
        // android.R.id.content through the framework fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment page = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // the push topics' manager tells the page once its subscriptions are set up: the switches show then
        ((MessageSubscribeManager.MessageSubscribeManagerInitListener) page).onMessageSubscribeManagerInitialized();
        FujifySwitchPreference headlines = (FujifySwitchPreference) page.findPreference(
                SettingsFragment.KEY_PUSH_NOTIFICATION_TOPIC_HEADLINE);
        // The value before any tap, used to show that tapping the row does not toggle it.
        boolean before = headlines.isChecked();
        // Builds the row with the page's list as its parent, as the list itself would.
        View row = headlines.getView(null, (ViewGroup) page.getView().findViewById(android.R.id.list));
        row.performClick();
        assertEquals(before, headlines.isChecked());

        ((CompoundButton) row.findViewById(R.id.fujify_switch_widget)).setChecked(!before);
        // Toggling the switch widget updates the preference and writes SharedStore. getBoolean
        // falls back to the old value, so the check only passes if a new value was stored.
        assertEquals(!before, headlines.isChecked());
        assertEquals(!before, SharedStore.getInstance().getBoolean(SettingsFragment.KEY_PUSH_NOTIFICATION_TOPIC_HEADLINE, before));
    }

    @Test
    public void bindingASettingsSwitchToItsStoredValueTellsTheSettingsPageNoChange() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment page = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ((MessageSubscribeManager.MessageSubscribeManagerInitListener) page).onMessageSubscribeManagerInitialized();
        FujifySwitchPreference headlines = (FujifySwitchPreference) page.findPreference(
                SettingsFragment.KEY_PUSH_NOTIFICATION_TOPIC_HEADLINE);
        // Set before the listener is attached, so this change itself is not reported.
        headlines.setChecked(true);
        List<Object> told = new ArrayList<>();
        headlines.setOnPreferenceChangeListener((preference, value) -> told.add(value));
        // a new row: its switch starts off while the stored value is on
        View row = headlines.getView(null, (ViewGroup) page.getView().findViewById(android.R.id.list));
        assertTrue(((CompoundButton) row.findViewById(R.id.fujify_switch_widget)).isChecked());
        // Binding the row to the stored value must not call the change listener.
        assertEquals(List.of(), told);
    }

    @Test
    public void shareSheetPutsLineAndTumblrFirstThenTheOtherAppsFourToARow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Four fake apps, each registered for a text/plain ACTION_SEND with a package of
        // "com.example." plus its lowercase label.
        for (String label : new String[] {"Notes", "LINE", "Chat", "Messages"}) {
            ResolveInfo app = new ResolveInfo();
            app.nonLocalizedLabel = label;
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.example." + label.toLowerCase();
            app.activityInfo.name = "Share";
            app.activityInfo.applicationInfo = new ApplicationInfo();
            app.activityInfo.applicationInfo.packageName = app.activityInfo.packageName;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        }
        ShareOverlayFragment share = ShareOverlayFragment.newInstanceFromStream("Bridge reopens", "Open.", "a-top-1",
                "https://news.example/a-top-1", 0, "story", "topstories");
        // Idling after show creates the dialog and its rows.
        share.show(activity.getSupportFragmentManager(), "ShareOverlay");
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup rows = share.getDialog().findViewById(R.id.llshareViews);
        // The four resolved apps plus the sheet's own R.string.tumblr entry make five cells. That
        // fills a row of four and a row of one. The second entry of the label list and the tumblr
        // entry take cells 0 and 1.
        assertEquals(2, rows.getChildCount());
        ShareAppRowView first = (ShareAppRowView) rows.getChildAt(0);
        assertEquals(4, first.getChildCount());
        // The fourth cell of a full row has layout weight 1.
        assertEquals(1f, ((LinearLayout.LayoutParams) first.getChildAt(3).getLayoutParams()).weight, 0f);
        assertTrue(findWithText(first.getChildAt(0), "LINE") != null);
        assertTrue(findWithText(first.getChildAt(1), activity.getString(R.string.tumblr)) != null);
        assertEquals(1, ((ViewGroup) rows.getChildAt(1)).getChildCount());
    }

    /** A share from the weather detail page's overlay is logged like the page's own share buttons, with the app tapped. */
    @Test
    public void weatherDetailShareOverlayLogsTheShare() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResolveInfo app = new ResolveInfo();
        app.nonLocalizedLabel = "Chat";
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "Share";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = app.activityInfo.packageName;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        List<Map<String, Object>> logged = new ArrayList<>();
        EventForwarder recorder = new EventForwarder() {
            @Override
            public void forwardEvent(String name, YSNSnoopy.YSNEventType type, Map<String, Object> params,
                                     List<Map<String, String>> linkedViews) {
                // Only share events are kept; their params carry the tapped app and the shared
                // link.
                if ("article_share_btn_click".equals(name)) {
                    logged.add(params);
                }
            }

            @Override public void setGlobalParameter(String key, Object value) { }

            @Override public void removeGlobalParameter(String key) { }
        };
        // forwarders is shared by the whole process, so the recorder is removed in finally even
        // when an assertion fails.
        YSNSnoopy.getInstance().forwarders.add(recorder);
        try {
            ShareOverlayFragment share = ShareOverlayFragment.newInstanceFromWeatherDetail("Typhoon watch",
                    "A storm nears the coast", "https://news.example/share/typhoon");
            share.show(activity.getSupportFragmentManager(), "ShareOverlay");
            shadowOf(Looper.getMainLooper()).idle();
            ((View) findWithText(share.getDialog().findViewById(R.id.llshareViews), "Chat").getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, logged.size());
            // dest holds the tapped app's label and pstaid the share URL passed to
            // newInstanceFromWeatherDetail.
            assertEquals("Chat", logged.get(0).get("dest"));
            assertEquals("https://news.example/share/typhoon", logged.get(0).get("pstaid"));
        } finally {
            YSNSnoopy.getInstance().forwarders.remove(recorder);
        }
    }

    /**
     * Depth-first search in child order returning the first TextView whose text matches character
     * for character, spans included, or null when none matches.
     */
    private static View findWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
