/*
 * Drives the main activity with Robolectric from several kinds of start intent and checks which
 * bottom-bar tab and page fragment end up shown, or which activity is started. The start intents
 * are the launcher intent, deep-link view intents, a marketing notification's content intent and a
 * reminder intent. Several tests first put their own articles, videos or config values into the
 * served data and then launch. They poll the UI with waitFor while layOut and main-looper idling
 * let loading and binding run. Tests that change lasting state restore it in their last steps or
 * in finally blocks, so the change does not carry past the test: the stream style, the autoplay
 * setting, the config snapshot and the local HLS server.
 */
package com.yahoo.mobile.client.android.newsabu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.internal.ConfigManagerImpl;
import com.yahoo.android.yconfig.internal.ExperimentsDataStore;
import com.yahoo.android.yconfig.internal.PropertyKey;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.SingleChoiceDialogFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.VideoChatFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.VodFragment;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.view.CardRowView;
import com.yahoo.mobile.client.android.newsabu.view.video.AbuVideoViewImpl;
import com.yahoo.mobile.common.views.ActionBarOptionView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.quatador.mobile.platform.phoenix.core.LegalInformation;
import com.quatador.mobile.platform.phoenix.core.TermsAndPrivacyActivity;
import com.yahoo.mobile.client.android.abuwebbrowser.AbuSimpleWebViewActivity;
import com.yahoo.mobile.client.android.newsabu.account.AccountSdkActivity;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.notification.StartIntentFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The main screen from its launch intent: the bottom bar's tabs and where deep links and notifications go. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerScreenTestBase {

    @Test
    public void launchShowsTheNewsTabAndTheBottomBarSwitchesTabs() {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("HomeFragment", page(activity).getClass().getSimpleName());
        // pages is indexed by tab number, so pages[tab] names the fragment expected after that tab
        // is chosen; for example, tab 2 must show TVMainFragment.
        String[] pages = {"HomeFragment", "StreamControlFragment", "TVMainFragment", "CollectionFragment"};
        // Tabs are visited in the order 0, 2, 3, 1, so tab 0 is chosen while the home page is
        // already showing and every other tab is reached from a different one.
        for (int tab : new int[] {0, 2, 3, 1}) {
            activity.setTabOfBottomNavigation(tab);
            // Idling the main looper lets the tab's fragment transaction commit before page() is
            // read; without it page() could still return the previous fragment.
            ShadowLooper.idleMainLooper();
            assertEquals(pages[tab], page(activity).getClass().getSimpleName());
            assertEquals(tab, activity.getCurrentTabOfBottomNavigation());
        }
    }

    /** The home tab's weather card shows the first place's weather; the place picked in its location picker replaces it. */
    @Test
    public void theHomeWeatherCardShowsThePlacePickedInItsLocationPicker() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Fragment home = page(activity);
        // A one-element array lets the lambda below hand the weather page it found back to the
        // test body, since a lambda can only capture effectively final locals.
        View[] page = new View[1];
        // Each check lays the activity out again, then takes the parent of the first city view
        // inside the weather pager as the current page. It holds only once that city text is
        // non-empty, that is, once the weather data has been bound.
        BooleanSupplier shows = () -> {
            layOut(activity);
            View pager = home.getView().findViewById(R.id.vpWeatherPager);
            page[0] = pager == null || pager.findViewById(R.id.city) == null ? null : (View) pager.findViewById(R.id.city).getParent();
            return page[0] != null && ((TextView) page[0].findViewById(R.id.city)).getText().length() > 0;
        };
        waitFor(shows);
        // Taipei and 19 are the first place's values in the served weather data.
        assertEquals("Taipei", ((TextView) page[0].findViewById(R.id.city)).getText().toString());
        assertEquals("19", ((TextView) page[0].findViewById(R.id.degree)).getText().toString());
        // on the screen: the pager gives its page room
        assertTrue(page[0].getHeight() > 0 && page[0].findViewById(R.id.degree).getBottom() <= page[0].getHeight());

        // Tapping the info container opens the location picker as a SingleChoiceDialogFragment in
        // the home fragment's child fragment manager; idling the looper commits it so the tag
        // lookup below finds it.
        page[0].findViewById(R.id.rlInfoContainer).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog picker = ((SingleChoiceDialogFragment) home.getChildFragmentManager()
                .findFragmentByTag("SingleChoiceDialogFragment")).getDialog();
        // The choice is looked up by view id 1, which the next line asserts reads Taichung.
        TextView second = picker.findViewById(1);
        assertEquals("Taichung", second.getText().toString());
        second.performClick();
        // Clicking a row only selects it; the OK button confirms the choice, after which the card
        // loads the new place.
        picker.findViewById(R.id.btnOk).performClick();
        // The wait reuses shows, so the page is found again after each layout. It also requires
        // the city to read Taichung, since the old Taipei page already satisfies shows by itself.
        waitFor(() -> shows.getAsBoolean()
                && ((TextView) page[0].findViewById(R.id.city)).getText().toString().equals("Taichung"));
        assertEquals("Taichung", ((TextView) page[0].findViewById(R.id.city)).getText().toString());
        // 24 is Taichung's value in the served data; both fields must change, not only the city
        // name.
        assertEquals("24", ((TextView) page[0].findViewById(R.id.degree)).getText().toString());
    }

    /**
     * Wraps a URI string in an ACTION_VIEW intent, the form in which deep links reach the
     * activity.
     */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void deepLinksOpenTheirTab() {
        // Built with a controller instead of launch so that newIntent can later hand a second link
        // to the same running activity.
        ActivityController<MainControlActivity> controller =
                Robolectric.buildActivity(MainControlActivity.class, link("ytwnews://weather")).setup();
        ShadowLooper.idleMainLooper();
        MainControlActivity activity = controller.get();
        // The weather link lands on tab 0, and the page fragment's arguments carry the int 1 under
        // the Intent.ACTION_VIEW key.
        assertEquals(0, activity.getCurrentTabOfBottomNavigation());
        assertEquals(1, page(activity).getArguments().getInt(Intent.ACTION_VIEW));

        // newIntent delivers the TV channel link to the activity that is already running; it must
        // move to tab 2 and show the channel content fragment.
        controller.newIntent(link("yaunews://tvchannelcontent/ch-1"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getCurrentTabOfBottomNavigation());
        assertEquals("ChannelContentFragment", page(activity).getClass().getSimpleName());
    }

    @Test
    public void aMarketingPushsDeepLinkOpensItsPage() {
        // The message data holds the Flurry message id and a deeplink entry; showNotification
        // posts a notification whose content intent carries that link.
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put(com.flurry.android.marketing.messaging.FlurryMessaging.KEY_ID, "m-1");
        data.put("deeplink", "yaunews://tvchannelcontent/ch-1");
        android.content.Context app = RuntimeEnvironment.getApplication();
        com.flurry.android.marketing.messaging.FlurryMessaging.showNotification(app,
                new com.flurry.android.marketing.messaging.notification.FlurryMessage("m-1", "TV One", "Live now", data));
        android.app.Notification shown = Shadows.shadowOf((android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The saved intent of the notification's PendingIntent is what a tap would start.
        // Launching from it must reach the same page as the direct channel link: tab 2,
        // ChannelContentFragment.
        MainControlActivity activity = launch(Shadows.shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(2, activity.getCurrentTabOfBottomNavigation());
        assertEquals("ChannelContentFragment", page(activity).getClass().getSimpleName());
    }

    @Test
    public void slideshowLinkStartsTheSlideshowScreen() {
        MainControlActivity activity = launch(link("ytwnews://slideshow/bridge-reopens/a-top-1"));
        // A slideshow link opens no tab page; the activity starts PhotoSlideshowActivity, read
        // from its shadow's started activities.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSlideshowActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // items and screens are parallel arrays: selecting items[i] must be handled (return true)
        // and must start screens[i].
        int[] items = {R.id.menu_item_section_settings, R.id.menu_item_section_category,
                R.id.menu_item_section_contact_us};
        Class<?>[] screens = {SettingsActivity.class, CategorySettingActivity.class, ContactInfoActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(activity.onNavigationItemSelected(new RoboMenuItem(items[i])));
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void reminderOpensTheTabItsKeyTabNames() {
        // createIntentForReminder builds the intent a reminder opens, with a title and a video id.
        // The activity puts it on tab 2 with TVMainFragment, and the intent's action is
        // ACTION_MAIN.
        Intent reminder = StartIntentFactory.createIntentForReminder(RuntimeEnvironment.getApplication(), "Live at nine", "v-live-1");
        MainControlActivity activity = launch(reminder);
        assertEquals(2, activity.getCurrentTabOfBottomNavigation());
        assertEquals("TVMainFragment", page(activity).getClass().getSimpleName());
        assertEquals(Intent.ACTION_MAIN, reminder.getAction());
    }

    @Test
    public void messageCentreSendsASignedOutUserToSignIn() {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // The test depends on starting signed out; with no user, startMessageCenter must start
        // AccountSdkActivity and add no MboxFragment.
        assertTrue(!HomerunAccountManager.getInstance().isUserLoggedIn());
        activity.startMessageCenter();
        // This start is read from the application's shadow, not the activity's, because that is
        // where it is recorded.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountSdkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("MboxFragment"));
    }

    /** A live-chat outlink in the news stream opens its running room's chat page over the stream; back leaves it. */
    @Test
    public void aLiveChatOutlinkInTheStreamOpensTheChatPage() throws Exception {
        JSONObject data = newsData();
        // The live outlink article is built first and the served data's own articles are appended
        // after it, so it heads the list that serve then serves.
        JSONArray articles = new JSONArray().put(new JSONObject().put("uuid", "live-room-1").put("type", "outlink")
                .put("category", "topstories").put("title", "Live: harbour festival").put("published_at", 1765800000)
                .put("link", "https://news.example/festival?yapp=live"));
        for (int i = 0; i < data.getJSONArray("articles").length(); i++) {
            articles.put(data.getJSONArray("articles").get(i));
        }
        serve(data.put("articles", articles));
        Map<String, Object> room = new HashMap<>();
        room.put("moderationType", "pre");
        // A chat room record for the article's uuid is written to the LiveChat database before
        // launch, so the room exists by the time the outlink is tapped.
        LiveChat.getInstance().getDatabase().getReference().child(LiveChat.buildChatRoomPath("live-room-1")).setValue(room);

        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Tab 1 is the news stream, StreamControlFragment in the tab table of the first test.
        activity.setTabOfBottomNavigation(1);
        ShadowLooper.idleMainLooper();
        tapInTheNewsStream(activity, "live-room-1");
        // The chat page opens asynchronously, so the test waits until page() is a
        // VideoChatFragment; its key_content argument must hold the tapped article, live-room-1.
        waitFor(() -> page(activity) instanceof VideoChatFragment);
        assertEquals("live-room-1", ((Content) page(activity).requireArguments().getParcelable("key_content")).getUuid());

        // Back must pop only the chat page and leave the stream fragment showing.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("StreamControlFragment", page(activity).getClass().getSimpleName());
    }

    /** A video story in the news tab, switched to the card style, shows its player in its row each time the row is bound. */
    @Test
    public void aVideoStoryInTheCardStyleShowsItsPlayerWhenItsRowIsBoundAgain() throws Exception {
        JSONObject data = newsData();
        // The video article goes first in the list, ahead of the served articles, with a 640x360
        // main image for its card.
        JSONArray articles = new JSONArray().put(new JSONObject().put("uuid", "v-news-1").put("type", "cavideo")
                .put("category", "topstories").put("title", "Evening news").put("published_at", 1765800000)
                .put("main_image", new JSONObject().put("original_url", "https://img.example/v-news-1.png")
                        .put("original_width", 640).put("original_height", 360)));
        for (int i = 0; i < data.getJSONArray("articles").length(); i++) {
            articles.put(data.getJSONArray("articles").get(i));
        }
        serve(data.put("articles", articles));

        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.setTabOfBottomNavigation(1);
        ShadowLooper.idleMainLooper();
        ActionBarOptionView options = page(activity).getView().findViewById(R.id.menu_options);
        // The same option toggles the style, so the pick at the end of the test puts the stream
        // back the way it was found.
        options.onOptionPicked(ActionBarOptionView.OPTION_STREAM_STYLE); // the card style
        // The check walks every child fragment of the stream page and finds the CardRowView bound
        // to v-news-1 in its content list. It passes only when that row's video root holds a
        // container whose first child is an AbuVideoViewImpl. Pages without a view, lists without
        // that row, and rows whose root is still empty all give false.
        BooleanSupplier showsPlayer = () -> {
            layOut(activity);
            for (Fragment child : page(activity).getChildFragmentManager().getFragments()) {
                ListView list = child.getView() != null ? child.getView().findViewById(R.id.content_list) : null;
                for (int i = 0; list != null && i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    if (row instanceof CardRowView && "v-news-1".equals(((CardRowView) row).getContent().getUuid())) {
                        ViewGroup root = row.findViewById(R.id.fl_video_root);
                        return root.getChildCount() > 0
                                && ((ViewGroup) root.getChildAt(0)).getChildAt(0) instanceof AbuVideoViewImpl;
                    }
                }
            }
            return false;
        };
        // each layout of the list binds the video's row again, to the same story
        waitFor(showsPlayer);
        // Checked again after the wait: the extra layout rebinds the row, and the player must
        // still be in it.
        assertTrue(showsPlayer.getAsBoolean());
        options.onOptionPicked(ActionBarOptionView.OPTION_STREAM_STYLE); // the list style again
    }

    /** Card style, autoplay set to "always" in the settings: back on the news tab, the video story's row, whole on the
     *  1080x1920 screen, is the stream's pick and plays by itself, muted. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aVideoStoryInTheCardStyleStartsByItselfWhenAutoplayIsSetToAlways() throws Exception {
        // LocalHls serves the stream that the video data points at through hls.url(""); it is
        // stopped in the finally block.
        com.dratemex.mobile.client.android.player.LocalHls hls = new com.dratemex.mobile.client.android.player.LocalHls();
        JSONObject data = newsData();
        // first in the page that the news tab opens on (its position 1: the data's second category)
        JSONArray articles = new JSONArray().put(new JSONObject().put("uuid", "v-news-1").put("type", "cavideo")
                .put("category", "sports").put("title", "Evening news").put("published_at", 1765800000)
                .put("main_image", new JSONObject().put("original_url", "https://img.example/v-news-1.png")
                        .put("original_width", 640).put("original_height", 360)));
        for (int i = 0; i < data.getJSONArray("articles").length(); i++) {
            articles.put(data.getJSONArray("articles").get(i));
        }
        // The videos entry gives v-news-1 one HLS stream, with its host taken from the local
        // server and the path /video.m3u8, so the player has something to load.
        data.put("videos", new JSONArray().put(new JSONObject().put("id", "v-news-1")
                .put("status", new JSONObject().put("code", "100")).put("meta", new JSONObject().put("title", "Evening news"))
                .put("streams", new JSONArray().put(new JSONObject().put("host", hls.url("")).put("path", "/video.m3u8")
                        .put("mime_type", "application/x-mpegURL")))));
        serve(data.put("articles", articles));
        pointLibrariesAt(RuntimeEnvironment.getApplication(), server.getPort());

        // A controller is kept so the main activity can be paused, stopped, restarted and resumed
        // around the settings screen.
        ActivityController<MainControlActivity> main = Robolectric.buildActivity(MainControlActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        MainControlActivity activity = main.get();
        activity.setTabOfBottomNavigation(1);
        ShadowLooper.idleMainLooper();
        ActionBarOptionView options = page(activity).getView().findViewById(R.id.menu_options);
        options.onOptionPicked(ActionBarOptionView.OPTION_STREAM_STYLE); // the card style
        CardRowView[] row = new CardRowView[1];
        // Each round lays out, advances the main looper by 250 ms, and then searches the current
        // stream page's list for the CardRowView of v-news-1. The row is kept in row[0], and the
        // wait ends once it is found.
        waitFor(() -> {
            layOut(activity);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            View shown = ((com.yahoo.mobile.client.android.newsabu.fragment.StreamControlFragment) page(activity))
                    .getCurrentFragment().getView();
            ListView list = shown != null ? shown.findViewById(R.id.content_list) : null;
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof CardRowView && ((CardRowView) list.getChildAt(i)).getContent() != null
                        && "v-news-1".equals(((CardRowView) list.getChildAt(i)).getContent().getUuid())) {
                    row[0] = (CardRowView) list.getChildAt(i);
                }
            }
            return row[0] != null;
        });

        // the settings: video autoplay, "Always"
        main.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings are a platform PreferenceFragment in android.R.id.content. Its list is
        // searched for the Preference keyed video_autoplay, and that row is clicked by position,
        // which opens the choice dialog.
        android.preference.PreferenceFragment fragment =
                (android.preference.PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView preferences = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < preferences.getAdapter().getCount(); i++) {
            if (preferences.getAdapter().getItem(i) instanceof android.preference.Preference && "video_autoplay".equals(
                    ((android.preference.Preference) preferences.getAdapter().getItem(i)).getKey())) {
                preferences.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        ((SingleChoiceDialogFragment) settings.getSupportFragmentManager().findFragmentByTag("SingleChoiceDialogFragment"))
                .getDialog().<android.widget.RadioGroup>findViewById(R.id.rgSingleChoice).check(0); // Always
        ShadowLooper.idleMainLooper();
        settings.finish();
        // Restart and resume bring the main screen back, the return to the news tab that autoplay
        // reacts to.
        main.restart().resume();

        // The row's video manager is a private field of ContentItemsAdapter.VideoHolder, read by
        // reflection so its mute state can be asserted.
        Field holder = com.yahoo.mobile.client.android.newsabu.adapter.ContentItemsAdapter.VideoHolder.class
                .getDeclaredField("videoManager");
        holder.setAccessible(true);
        com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager video =
                (com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager) holder.get(row[0].getVideoHolder());
        // Playback is seen through the UI: once the player is asked to play, the row's play button
        // becomes GONE. Each poll lays out and advances the looper by 100 ms.
        BooleanSupplier plays = () -> {
            layOut(activity);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // the player is asked to play: its play button goes
            return row[0].findViewById(R.id.iv_play).getVisibility() == View.GONE;
        };
        waitFor(plays);
        try {
            assertTrue(plays.getAsBoolean());
            // An autoplayed video must start muted.
            assertTrue(video.getMute());
        } finally {
            // Cleanup runs even if an assertion fails: it pauses the video, toggles back to the
            // list style, sets autoplay to Wi-Fi only and stops the HLS server.
            row[0].pauseVideo();
            options.onOptionPicked(ActionBarOptionView.OPTION_STREAM_STYLE); // the list style again
            com.yahoo.mobile.common.util.ConnectivityUtil.setAutoPlaySetting(com.yahoo.mobile.common.util.ConnectivityUtil.AUTOPLAY_WIFI_ONLY);
            hls.stop();
        }
    }

    /** A TV channel's video opens its video page with its player; back closes the page and shows the channel again. */
    @Test
    public void backFromAChannelsVideoPageShowsTheChannelAgain() throws Exception {
        MainControlActivity activity = launch(link("yaunews://tvchannelcontent/news24"));
        // The channel page's view is a ListView; the wait needs more than one item before position
        // 1 can be clicked.
        waitFor(() -> page(activity).getView() instanceof ListView && ((ListView) page(activity).getView()).getCount() > 1);
        ((ListView) page(activity).getView()).performItemClick(null, 1, 1);
        // The video page counts as ready only when the content control fragment's current fragment
        // is a VodFragment whose video root holds a child.
        waitFor(() -> page(activity) instanceof ContentControlFragment
                && ((ContentControlFragment) page(activity)).getCurrentFragment() instanceof VodFragment
                && ((VodFragment) ((ContentControlFragment) page(activity)).getCurrentFragment()).getVideoRoot().getChildCount() > 0);
        VodFragment video = (VodFragment) ((ContentControlFragment) page(activity)).getCurrentFragment();
        // Position 1 of the channel list must open v-news-1.
        assertEquals("v-news-1", video.getContent().getUuid());
        assertTrue(video.getVideoRoot().getChildCount() > 0);

        activity.onBackPressed();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the exit animation
        assertEquals("ChannelContentFragment", page(activity).getClass().getSimpleName());
        // A fragment's getView() is null once its view is destroyed, so this shows the video page
        // was torn down, not merely hidden.
        assertNull(video.getView());
    }

    /** A TV channel's live video plays on its video page, whose live tag shows its viewers (not its views). */
    @Test
    public void aChannelsLiveVideoShowsItsViewersOnItsLiveTag() throws Exception {
        com.dratemex.mobile.client.android.player.LocalHls hls = new com.dratemex.mobile.client.android.player.LocalHls();
        try {
            JSONObject data = newsData();
            // meta carries both viewer_count 73 and view_count 12408. The final assertion expects
            // "73 watching", so the tag must use the viewer count.
            data.put("videos", new JSONArray().put(new JSONObject().put("id", "v-news-1")
                    .put("status", new JSONObject().put("code", "100"))
                    .put("meta", new JSONObject().put("title", "Evening news").put("viewer_count", 73).put("view_count", 12408))
                    .put("streams", new JSONArray().put(new JSONObject().put("host", hls.url("")).put("path", "/live.m3u8")
                            .put("mime_type", "application/x-mpegURL")))));
            serve(data);
            pointLibrariesAt(RuntimeEnvironment.getApplication(), server.getPort());
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

            MainControlActivity activity = launch(link("yaunews://tvchannelcontent/news24"));
            waitFor(() -> page(activity).getView() instanceof ListView && ((ListView) page(activity).getView()).getCount() > 1);
            ((ListView) page(activity).getView()).performItemClick(null, 1, 1);
            waitFor(() -> page(activity) instanceof ContentControlFragment
                    && ((ContentControlFragment) page(activity)).getCurrentFragment() instanceof VodFragment
                    && ((VodFragment) ((ContentControlFragment) page(activity)).getCurrentFragment()).getVideoRoot().getChildCount() > 0);
            VodFragment video = (VodFragment) ((ContentControlFragment) page(activity)).getCurrentFragment();
            // The play button starts the player. The loop then advances the looper clock by 20 ms
            // and sleeps 10 ms per round, up to 500 rounds (about 5 s of real time), until the
            // live viewer count view exists and is VISIBLE.
            video.getPlayButton().performClick();
            TextView[] count = new TextView[1];
            for (int i = 0; i < 500 && (count[0] == null || count[0].getVisibility() != View.VISIBLE); i++) {
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // the player's clock
                Thread.sleep(10);
                count[0] = video.getVideoRoot().findViewById(R.id.tv_live_viewer_count);
            }
            // a tap on the video shows its chrome, where the live tag sits
            View player = video.getVideoRoot().getChildAt(0);
            // A down and then an up at (10,10), 10 ms apart, make a tap on the player that shows
            // its controls. isShown then requires the count view and every parent of it to be
            // visible.
            player.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            player.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
            assertTrue(count[0].isShown());
            assertEquals("73 watching", count[0].getText().toString());
        } finally {
            // The local HLS server is stopped whether or not the assertions pass.
            hls.stop();
        }
    }

    /** With the config's super-promote survey, the main screen shows its panel; its button opens the survey, once. */
    @Test
    public void aPromotedSurveyShowsItsPanelAndItsButtonOpensTheSurveyOnce() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConfigManagerImpl config = (ConfigManagerImpl) ConfigManager.getInstance(app);
        // The config manager's original snapshot is saved and then replaced by one holding only
        // superPromote for this package (enabled, survey URL, number 7); the finally block puts
        // the saved one back.
        ExperimentsDataStore original = config.snapShots.getOriginalSnapshot();
        HashMap<PropertyKey, Object> values = new HashMap<>();
        values.put(new PropertyKey(app.getPackageName(), "superPromote"),
                new JSONObject("{isEnabled:true,url:'https://news.example/survey-7',number:7}"));
        config.snapShots.setOriginalSnapshot(new ExperimentsDataStore(values, new HashMap<>(), ""));
        try {
            MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
            // tvOk is the panel's button; it must carry the panel button text and be on screen.
            TextView ok = activity.findViewById(R.id.tvOk);
            assertEquals(activity.getString(R.string.main_control_bottom_panel_button), ok.getText().toString());
            assertTrue(ok.isShown());
            ok.performClick();
            // The button opens the survey URL as the data of the next started activity.
            assertEquals("https://news.example/survey-7", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
            ShadowLooper.idleMainLooper();
            // After the looper runs, the panel must be gone from this activity.
            assertNull(activity.findViewById(R.id.tvOk));
            assertNull(launch(new Intent(Intent.ACTION_MAIN)).findViewById(R.id.tvOk)); // answered: not offered again
        } finally {
            config.snapShots.setOriginalSnapshot(original);
        }
    }

    @Test
    public void otherDrawerItemsOpenPagesChoosersAndTheLegalScreens() {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // pages and urls are parallel arrays: each drawer item must start MiniBrowserActivity with
        // its own URL.
        int[] pages = {R.id.menu_item_section_search, R.id.menu_item_section_poll,
                R.id.menu_item_section_smart_content_quiz_list};
        String[] urls = {"https://search.example", "https://news.example/poll", "https://news.example/ybrain"};
        for (int i = 0; i < pages.length; i++) {
            activity.onNavigationItemSelected(new RoboMenuItem(pages[i]));
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(MiniBrowserActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], AbuSimpleWebViewActivity.getUrlFromIntent(started));
        }
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.menu_item_section_share_this_app));
        // Share starts an intent that wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser
        // does; its text must contain the package name.
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.menu_item_section_rate_this_app));
        assertEquals("market://details?id=" + activity.getPackageName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.menu_item_section_send_feedback));
        // Feedback also wraps its intent: a mailto: intent whose first address is the
        // feedback_mail string.
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals(activity.getString(R.string.feedback_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.onNavigationItemSelected(new RoboMenuItem(R.id.menu_item_section_footer));
        android.app.Dialog footer = ShadowDialog.getLatestDialog();
        android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) footer).getListView();
        // Each of the footer list's first three rows is clicked in turn, and the dialog is shown
        // again after every click, because a list click dismisses it.
        for (int which = 0; which < 3; which++) {
            items.performItemClick(null, which, which);
            footer.show();
        }
        Intent credits = Shadows.shadowOf(activity).getNextStartedActivity(); // the last started comes first
        assertEquals("file:///android_asset/credits.html?region=AU", AbuSimpleWebViewActivity.getUrlFromIntent(credits));
        // The two remaining starts must both be TermsAndPrivacyActivity, with the privacy policy
        // launch type and then the terms of service launch type. The type is read under
        // TermsAndPrivacyActivity's name plus .LegalLaunchType, with 0 when it is absent.
        for (int type : new int[] {LegalInformation.LAUNCH_TYPE_PRIVACY_POLICY, LegalInformation.LAUNCH_TYPE_TERMS_OF_SERVICE}) {
            Intent legal = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(TermsAndPrivacyActivity.class.getName(), legal.getComponent().getClassName());
            assertEquals(type, legal.getIntExtra(TermsAndPrivacyActivity.class.getName() + ".LegalLaunchType", 0));
        }
    }
}
