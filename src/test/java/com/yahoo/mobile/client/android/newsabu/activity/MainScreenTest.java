package com.yahoo.mobile.client.android.newsabu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.yahoo.mobile.client.android.newsabu.R;
import com.quatador.mobile.platform.phoenix.core.LegalInformation;
import com.quatador.mobile.platform.phoenix.core.TermsAndPrivacyActivity;
import com.yahoo.mobile.client.android.abuwebbrowser.AbuSimpleWebViewActivity;
import com.yahoo.mobile.client.android.newsabu.account.AccountSdkActivity;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.notification.StartIntentFactory;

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

/** The main screen from its launch intent: the bottom bar's tabs and where deep links and notifications go. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerScreenTestBase {

    @Test
    public void launchShowsTheNewsTabAndTheBottomBarSwitchesTabs() {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("HomeFragment", page(activity).getClass().getSimpleName());
        String[] pages = {"HomeFragment", "StreamControlFragment", "TVMainFragment", "CollectionFragment"};
        for (int tab : new int[] {0, 2, 3, 1}) {
            activity.setTabOfBottomNavigation(tab);
            ShadowLooper.idleMainLooper();
            assertEquals(pages[tab], page(activity).getClass().getSimpleName());
            assertEquals(tab, activity.getCurrentTabOfBottomNavigation());
        }
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void deepLinksOpenTheirTab() {
        ActivityController<MainControlActivity> controller =
                Robolectric.buildActivity(MainControlActivity.class, link("ytwnews://weather")).setup();
        ShadowLooper.idleMainLooper();
        MainControlActivity activity = controller.get();
        assertEquals(0, activity.getCurrentTabOfBottomNavigation());
        assertEquals(1, page(activity).getArguments().getInt(Intent.ACTION_VIEW));

        controller.newIntent(link("yaunews://tvchannelcontent/ch-1"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getCurrentTabOfBottomNavigation());
        assertEquals("ChannelContentFragment", page(activity).getClass().getSimpleName());
    }

    @Test
    public void aMarketingPushsDeepLinkOpensItsPage() {
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put(com.flurry.android.marketing.messaging.FlurryMessaging.KEY_ID, "m-1");
        data.put("deeplink", "yaunews://tvchannelcontent/ch-1");
        android.content.Context app = RuntimeEnvironment.getApplication();
        com.flurry.android.marketing.messaging.FlurryMessaging.showNotification(app,
                new com.flurry.android.marketing.messaging.notification.FlurryMessage("m-1", "TV One", "Live now", data));
        android.app.Notification shown = Shadows.shadowOf((android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        MainControlActivity activity = launch(Shadows.shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(2, activity.getCurrentTabOfBottomNavigation());
        assertEquals("ChannelContentFragment", page(activity).getClass().getSimpleName());
    }

    @Test
    public void slideshowLinkStartsTheSlideshowScreen() {
        MainControlActivity activity = launch(link("ytwnews://slideshow/bridge-reopens/a-top-1"));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSlideshowActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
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
        Intent reminder = StartIntentFactory.createIntentForReminder(RuntimeEnvironment.getApplication(), "Live at nine", "v-live-1");
        MainControlActivity activity = launch(reminder);
        assertEquals(2, activity.getCurrentTabOfBottomNavigation());
        assertEquals("TVMainFragment", page(activity).getClass().getSimpleName());
        assertEquals(Intent.ACTION_MAIN, reminder.getAction());
    }

    @Test
    public void messageCentreSendsASignedOutUserToSignIn() {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(!HomerunAccountManager.getInstance().isUserLoggedIn());
        activity.startMessageCenter();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountSdkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("MboxFragment"));
    }

    @Test
    public void otherDrawerItemsOpenPagesChoosersAndTheLegalScreens() {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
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
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.menu_item_section_rate_this_app));
        assertEquals("market://details?id=" + activity.getPackageName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.menu_item_section_send_feedback));
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals(activity.getString(R.string.feedback_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.onNavigationItemSelected(new RoboMenuItem(R.id.menu_item_section_footer));
        android.app.Dialog footer = ShadowDialog.getLatestDialog();
        android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) footer).getListView();
        for (int which = 0; which < 3; which++) {
            items.performItemClick(null, which, which);
            footer.show();
        }
        Intent credits = Shadows.shadowOf(activity).getNextStartedActivity(); // the last started comes first
        assertEquals("file:///android_asset/credits.html?region=AU", AbuSimpleWebViewActivity.getUrlFromIntent(credits));
        for (int type : new int[] {LegalInformation.LAUNCH_TYPE_PRIVACY_POLICY, LegalInformation.LAUNCH_TYPE_TERMS_OF_SERVICE}) {
            Intent legal = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(TermsAndPrivacyActivity.class.getName(), legal.getComponent().getClassName());
            assertEquals(type, legal.getIntExtra(TermsAndPrivacyActivity.class.getName() + ".LegalLaunchType", 0));
        }
    }
}
