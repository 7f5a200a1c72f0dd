/*
 * Robolectric tests that open the secondary screens directly and check what each shows or stores,
 * with the news server, account reset and provider start-up of ServerScreenTestBase's set-up
 * behind them. Each test opens its screen through start, then reaches into it by fragment manager
 * lookups or, for private adapters, pagers and list views, by reflection. Tests that need loaded
 * data poll with the base class's waitFor, which also runs the data services the screens start.
 * The category, experiment and autoplay tests read their results back from the SharedStore
 * singleton or the managers that keep the choice, not from the views.
 */
package com.yahoo.mobile.client.android.newsabu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.AccountSdkActivity;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.fragment.settings.PrivacySettingsFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.youcard.YouCardFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.youcard.YouCardListFragment;
import com.yahoo.mobile.client.android.newsabu.notification.MessagingSdkManager;
import com.yahoo.mobile.client.android.newsabu.view.youcard.HeaderView;
import com.yahoo.mobile.common.util.LikeHelper;
import com.yahoo.mobile.common.util.NewsCategoryManager;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.views.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;


/** The screens the main screen starts: settings, category order, card stack, card list, slideshow, mail chooser. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends ServerScreenTestBase {

    /**
     * Takes the activity through its whole start (create, start, resume, visible), then runs what
     * that start posted on the main looper. An activity that finished itself while starting, for
     * example on an intent it rejects, fails here with its class name.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(type.getSimpleName(), activity.isFinishing());
        return activity;
    }

    @Test
    public void settingsShowsItsPreferences() {
        SettingsActivity activity = start(SettingsActivity.class, new Intent());
        assertNotNull(activity.getActionBar());
        // The default settings page is a platform fragment in the content frame, so it is looked
        // up through getFragmentManager, not the support one.
        assertNotNull(activity.getFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void categoryOrderSavesAnUncheckedCategoryOnBack() throws Exception {
        // The list is asked for only after the categories are stored, so its rows are real
        // categories.
        DragSortListView list = categoryList();
        CategorySettingActivity activity = (CategorySettingActivity) list.getContext();
        // Rows before getHeaderViewsCount are headers, so that index is the first category row.
        String first = (String) list.getAdapter().getItem(list.getHeaderViewsCount());
        list.setItemChecked(list.getHeaderViewsCount(), false);
        // Back is what saves the order: the assertion expects the unchecked category's entry in
        // "SectionList" to read as its name followed by ",0".
        activity.findViewById(R.id.menu_item_back).performClick();
        assertTrue(SharedStore.getInstance().getString("SectionList", "").contains(first + ",0"));
    }

    private DragSortListView categoryList() throws Exception {
        // Forces a fetch and ignores the callback, then waits until the store holds a non-empty
        // "SectionList"; without it the screen could open on an empty list.
        NewsCategoryManager.getInstance(RuntimeEnvironment.getApplication()).fetchCategories(true, (list, type) -> { });
        waitFor(() -> !SharedStore.getInstance().getString("SectionList", "").isEmpty());
        return start(CategorySettingActivity.class, new Intent()).findViewById(R.id.lvCategorySetting);
    }

    @Test
    public void categoryResetChecksEveryDefaultCategoryAgain() throws Exception {
        DragSortListView list = categoryList();
        CategorySettingActivity activity = (CategorySettingActivity) list.getContext();
        int first = list.getHeaderViewsCount();
        list.setItemChecked(first, false);
        activity.findViewById(R.id.menu_reset).performClick();
        // Guards the loop below, which would pass without checking anything if the list had no
        // category rows.
        assertTrue(list.getAdapter().getCount() > first);
        for (int i = first; i < list.getAdapter().getCount(); i++) {
            assertTrue(String.valueOf(i), list.isItemChecked(i));
        }
    }

    /**
     * Finds the preference with the key among the list's adapter items, which can hold other
     * objects too, and clicks its row with the position as id; a missing key fails the test with
     * the key in the message.
     */
    private static android.preference.Preference clickPreference(android.preference.PreferenceFragment fragment, String key) {
        android.widget.ListView list = fragment.getView().findViewById(android.R.id.list);
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof android.preference.Preference
                    && key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                return (android.preference.Preference) adapter.getItem(i);
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void experimentSwitchesStoreTheBucketAndCardViewChoices() throws Exception {
        // the screen logs the push module's token: the module comes when the start-up's token task ends, and an
        // earlier test's start may have taken that callback with its looper
        Method initModule = MessagingSdkManager.class.getDeclaredMethod("initModule", Context.class, String.class,
                MessagingSdkManager.Environment.class);
        // initModule is private, so it is opened by reflection and called with a null token and
        // the production environment.
        initModule.setAccessible(true);
        initModule.invoke(MessagingSdkManager.INSTANCE, RuntimeEnvironment.getApplication(), null,
                MessagingSdkManager.Environment.PRODUCTION);
        SettingsActivity activity = start(SettingsActivity.class, new Intent(SettingsActivity.ACTION_EXPERIMENT));
        android.preference.PreferenceFragment fragment =
                (android.preference.PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("ExperimentSettingsFragment", fragment.getClass().getSimpleName());
        // The default of true for an absent key means the switch starts on, so a single click must
        // turn it off.
        assertTrue(SharedStore.getInstance().getBoolean("enable_bucket", true));
        clickPreference(fragment, "enable_bucket");
        assertFalse(SharedStore.getInstance().getBoolean("enable_bucket", true));

        // The card view choice is compared with its earlier value negated, so the test holds
        // whatever state it starts in.
        boolean cardView = com.yahoo.mobile.common.util.StreamStyleManager.isOpenCardView();
        clickPreference(fragment, "cardview");
        assertEquals(!cardView, com.yahoo.mobile.common.util.StreamStyleManager.isOpenCardView());
    }

    @Test
    public void autoplayChoiceIsStoredAndShownAsTheSummary() {
        SettingsActivity activity = start(SettingsActivity.class, new Intent());
        android.preference.PreferenceFragment fragment =
                (android.preference.PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        android.preference.Preference autoplay = clickPreference(fragment, "video_autoplay");
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("SingleChoiceDialogFragment");
        android.widget.RadioGroup choices = dialog.getDialog().findViewById(R.id.rgSingleChoice);
        // Picks the option after the current one, wrapping within three: a current setting of 2
        // gives 0. RadioGroup.check takes a view id, so this relies on the dialog's buttons having
        // ids equal to their option indexes.
        int other = (com.yahoo.mobile.common.util.ConnectivityUtil.getAutoPlaySetting() + 1) % 3;
        choices.check(other); // this dialog takes a choice as it is checked
        // Runs the posted work so the stored setting, the summary and the dialog's dismissal are
        // all done before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(other, com.yahoo.mobile.common.util.ConnectivityUtil.getAutoPlaySetting());
        assertEquals(activity.getResources().getStringArray(R.array.video_autoplay_options)[other],
                autoplay.getSummary().toString());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void pushTopicListShowsTheTopics() {
        // The launch type extra makes the screen show the push topic list, which sits in the
        // support fragment manager rather than the platform one.
        SettingsActivity activity = start(SettingsActivity.class,
                new Intent().putExtra(SettingsActivity.KEY_TYPE, SettingsActivity.LAUNCH_TYPE_PUSH_TOPIC_SETTING));
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("PushTopicSettingFragment", fragment.getClass().getSimpleName());
        androidx.recyclerview.widget.RecyclerView list = fragment.getView().findViewById(R.id.list);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    /**
     * Returns the first fragment of the type that the activity's support fragment manager holds,
     * or fails naming the type.
     */
    private static <T> T fragmentOf(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void cardStackShowsItsCardsAndTheCardListItsStacks() throws Exception {
        YouCardActivity stack = start(YouCardActivity.class, new Intent().putExtra("KEY_UUID", "cs-bridge"));
        YouCardFragment cards = fragmentOf(stack, YouCardFragment.class);
        // The pager's adapter is a private field, so it is read by reflection.
        java.lang.reflect.Field pages = YouCardFragment.class.getDeclaredField("adapter");
        pages.setAccessible(true);
        androidx.viewpager.widget.PagerAdapter adapter = (androidx.viewpager.widget.PagerAdapter) pages.get(cards);
        // Waits until the stack has loaded, then asserts the count so a timeout fails with the
        // count it reached.
        waitFor(() -> adapter.getCount() == 4);
        assertEquals(4, adapter.getCount()); // the cover, the stack's two cards, the back cover
        java.lang.reflect.Field pager = YouCardFragment.class.getDeclaredField("viewPager");
        pager.setAccessible(true);
        ((androidx.viewpager.widget.ViewPager) pager.get(cards)).setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertNotNull(stack.findViewById(R.id.canvass_carousel)); // the back cover's top comments

        YouCardListActivity list = start(YouCardListActivity.class, new Intent());
        YouCardListFragment grid = fragmentOf(list, YouCardListFragment.class);
        java.lang.reflect.Field rows = YouCardListFragment.class.getDeclaredField("recyclerView");
        rows.setAccessible(true);
        androidx.recyclerview.widget.RecyclerView stacks = (androidx.recyclerview.widget.RecyclerView) rows.get(grid);
        waitFor(() -> stacks.getAdapter().getItemCount() > 0);
        // the screen lays out its header, its category row and the first stacks' cards
        android.view.View screen = list.getWindow().getDecorView();
        // The list builds view holders only when laid out; without measure and layout the lookups
        // below would all give null.
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        assertTrue(stacks.findViewHolderForAdapterPosition(0) instanceof YouCardListFragment.HeaderViewHolder);
        assertTrue(stacks.findViewHolderForAdapterPosition(1) instanceof YouCardListFragment.CategoryViewHolder);
        assertTrue(stacks.findViewHolderForAdapterPosition(2) instanceof YouCardListFragment.ItemViewHolder);
        // isShown also needs every ancestor visible, so this checks the first stack's row really
        // appears on the screen.
        assertTrue(stacks.findViewHolderForAdapterPosition(2).itemView.isShown());
    }

    /** The card list panel scrolls a current card that lies below its shown part into view. */
    @Test
    public void cardListPanelScrollsAHiddenCurrentCardIntoView() throws Exception {
        YouCardActivity stack = start(YouCardActivity.class, new Intent().putExtra("KEY_UUID", "cs-bridge"));
        YouCardFragment cards = fragmentOf(stack, YouCardFragment.class);
        // Waits until the fragment can build its panel view, that is, until it has something to
        // show.
        waitFor(() -> cards.onFullScreenDialogCreateView() != null);
        java.lang.reflect.Field pages = YouCardFragment.class.getDeclaredField("adapter");
        pages.setAccessible(true);
        Object adapter = pages.get(cards);
        java.lang.reflect.Field held = adapter.getClass().getDeclaredField("cardStack");
        held.setAccessible(true);
        java.util.List<com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard> many = new java.util.ArrayList<>();
        // Copies the stack's cards 20 times; with the two cards of this stack that is 40 entries,
        // so child 39 is the last row.
        for (int i = 0; i < 20; i++) {
            many.addAll(((com.yahoo.mobile.client.android.newsabu.model.cardnews.CardStack) held.get(adapter)).getCards());
        }
        com.yahoo.mobile.client.android.newsabu.view.youcard.NavigationPanel panel =
                (com.yahoo.mobile.client.android.newsabu.view.youcard.NavigationPanel) cards.onFullScreenDialogCreateView();
        panel.bind(many);
        // The panel is laid out only 600 high, far shorter than its 40 rows, so the last row
        // starts below the shown part.
        panel.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 600);
        android.widget.ScrollView scroll = panel.findViewById(R.id.scrollView);
        android.view.View last = ((android.view.ViewGroup) panel.findViewById(R.id.itemContainer)).getChildAt(39);
        assertTrue(last.getTop() > 600); // wholly below the panel's shown part

        panel.setCurrentIndex(39);
        // Moves the looper's clock by a second so the panel's scroll animation can run, then
        // computeScroll applies the scroller's latest position.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        scroll.computeScroll();
        assertTrue(scroll.getScrollY() > 0);
        // getLocalVisibleRect is true when any part of the row lies inside the scrolled view's
        // shown area.
        assertTrue(last.getLocalVisibleRect(new android.graphics.Rect()));
    }

    /** A card stack's header shows its like total: the sum of the ratings server's ratings (a reader's like). */
    @Test
    public void cardStackHeaderShowsTheLikeTotalOfItsRatings() throws Exception {
        signInAs("fan");
        java.util.List<Object> liked = new java.util.ArrayList<>();
        // Sends a like for the stack as the signed-in reader and collects the callback's result,
        // so the wait below ends once the server has answered.
        LikeHelper.sendLikeRequest(new LikeHelper.LikeState("cs-bridge", null, false, 0), true, liked::add);
        waitFor(() -> !liked.isEmpty());
        HomerunAccountManager.logoutAccount(HomerunAccountManager.getInstance());
        ShadowLooper.idleMainLooper();
        // Clearing the cache means the header's count can only come from the ratings server.
        LikeHelper.likeStateCache.evictAll(); // a later start of the app, signed out: no like state in memory

        YouCardActivity stack = start(YouCardActivity.class, new Intent().putExtra("KEY_UUID", "cs-bridge"));
        android.widget.TextView count = stack.findViewById(R.id.likeCount);
        waitFor(() -> count.getText().length() > 0);
        layOut(stack);
        // One like was sent, so the total is 1; the header shows it as not liked because no reader
        // is signed in any more.
        assertEquals("1", count.getText().toString());
        assertTrue(count.isShown());
        assertFalse(((HeaderView) count.getParent()).isLiked());
    }

    @Test
    public void slideshowByUuidOpens() {
        // A bare host activity only records the intents it starts, so the launch intent can be
        // checked and then used to open the slideshow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoSlideshowActivity.launchActivity(host, "a-top-1");
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoSlideshowActivity.class.getName(), intent.getComponent().getClassName());
        start(PhotoSlideshowActivity.class, intent);
    }

    @Test
    public void slideshowOfGivenPhotosOpensAtTheChosenPhoto() {
        com.yahoo.android.slideshow.model.SlideShowElement[] photos =
                new com.yahoo.android.slideshow.model.SlideShowElement[3];
        for (int i = 0; i < photos.length; i++) {
            com.yahoo.android.slideshow.model.Image image = new com.yahoo.android.slideshow.model.Image();
            image.url = "https://img.example/photo" + i + ".jpg";
            // Each photo has one image tagged as the original size.
            image.tags = new String[] {com.yahoo.android.slideshow.model.Image.TAG_ORIGINAL_SIZE};
            photos[i] = new com.yahoo.android.slideshow.model.SlideShowElement();
            photos[i].images = new com.yahoo.android.slideshow.model.Image[] {image};
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens at index 1; the page label counts from one, so it should read as page 2 of 3.
        PhotoSlideshowActivity.launchActivity(host, photos, 1);
        PhotoSlideshowActivity slideshow = start(PhotoSlideshowActivity.class, Shadows.shadowOf(host).getNextStartedActivity());
        assertEquals(slideshow.getString(R.string.slideshow_page, 2, 3),
                ((android.widget.TextView) slideshow.findViewById(R.id.tvPageNumber)).getText().toString());
    }

    @Test
    public void mailChooserOpens() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MailInterstitialActivity.launch(host);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        MailInterstitialActivity chooser = start(MailInterstitialActivity.class, intent);
        // Both choices must carry text once the screen is up.
        for (int choice : new int[] {R.id.installAppTextView, R.id.mailMobileTextView}) {
            assertTrue(((android.widget.TextView) chooser.findViewById(choice)).getText().length() > 0);
        }
    }

    @Test
    public void privacySwitchesAskASignedOutUserToSignIn() {
        SettingsActivity activity = start(SettingsActivity.class, new Intent());
        // The base class's set-up signed everyone out, so this fragment sees a signed-out user.
        assertFalse(HomerunAccountManager.getInstance().isUserLoggedIn());
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PrivacySettingsFragment()).commitNow();
        assertEquals(activity.getString(R.string.privacy_settings_title), activity.getActionBarTitle().toString());
        // The sign-in screen is started through the application context, so it is read from the
        // application's shadow rather than the activity's.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountSdkActivity.class.getName(), started.getComponent().getClassName());
    }
}
