/*
 * Robolectric tests of the sign-in library's account screens, with one signed-in account named
 * "ann". setUp clears the AuthManager singleton, signs out and resets the app's account manager,
 * initialises both and signs the account in; tearDown waits for screen work and then calls
 * newProcess. open() builds an activity, sets it up and idles the main looper. startInForeground
 * reruns the app's start with its providers, and awaitSync and loadedPage poll until an account
 * sync ends or a web page loads. Two tests start the local sign-in server and route HTTPS through
 * its proxy port with system properties, which they clear in finally.
 */
package com.quatador.mobile.platform.phoenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.share.android.ads.AdFetchAndViewTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The account screens as the app opens them, with one signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class PhoenixAccountScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the sign-in library's manager outlives each test's application: the app's account manager starts again on a
        // fresh one, as the app's start does
        AuthManager.instance = null;
        // and so does the app's account manager: signed out, before its account sync
        HomerunAccountManager.logoutAccount(HomerunAccountManager.getInstance());
        // Marking sync unfinished here lets a later awaitSync tell when the next sync has ended.
        HomerunAccountManager.setSsoFinished(HomerunAccountManager.getInstance(), false);
        Phoenix.init(app);
        HomerunAccountManager.getInstance().init(app);
        // Sign-in comes after both inits, so the account lands in the fresh manager; its alias
        // "ann" is the user name used throughout, and "Ann Lee" is its display name.
        PhoenixSignInTest.signIn(app, "{\"alias\":\"ann\",\"sub\":\"G1\",\"name\":\"Ann Lee\",\"email\":\"ann@idp.example\"}");
        // Runs the main-thread work that sign-in posted before the test body starts.
        ShadowLooper.idleMainLooper();
    }

    private static boolean shows(View view, String text) {
        // The texts come from AdFetchAndViewTest's helper, and the match is on a whole text.
        return AdFetchAndViewTest.texts(view).contains(text);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, and the idle then runs what
        // those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @org.junit.After
    public void tearDown() throws Exception {
        // Screen work still running is awaited before newProcess, so it ends within this test.
        com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase.waitForScreenWork();
        com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase.newProcess();
    }

    @Test
    public void theSwitcherListsTheAccountAndATapMakesItCurrent() {
        AccountSwitcherActivity switcher = open(AccountSwitcherActivity.class,
                new AccountSwitcherActivity.IntentBuilder().build(app));
        View root = switcher.getWindow().getDecorView();
        assertTrue(shows(root, "Ann Lee"));

        RecyclerView list = switcher.findViewById(com.quatador.mobile.switcher.R.id.phoenix_account_switcher_recycler);
        // Tapping the first row makes ann the current account and finishes the switcher.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ann", CurrentAccount.get(app));
        assertTrue(switcher.isFinishing());
    }

    @Test
    public void manageAccountsAndAccountInfoShowTheAccount() {
        Activity manage = open(ManageAccountsActivity.class, new IntentBuilder.ManageAccountsActivityIntent().build(app));
        assertFalse(manage.isFinishing());
        assertTrue(shows(manage.getWindow().getDecorView(), "Ann Lee"));

        Activity info = open(AccountInfoActivity.class, new IntentBuilder.AccountInfoActivityIntent("ann").build(app));
        assertFalse(info.isFinishing());
        assertEquals("Ann Lee", ((TextView) info.findViewById(R.id.account_info_name)).getText().toString());
        // The email field shows the alias "ann", not the email given at sign-in.
        assertEquals("ann", ((TextView) info.findViewById(R.id.account_info_email)).getText().toString());
    }

    @Test
    public void aPickedPictureThatCannotBeReadStopsTheAvatarSpinner() {
        AccountInfoActivity info = open(AccountInfoActivity.class, new IntentBuilder.AccountInfoActivityIntent("ann").build(app));
        // Request code 345 with RESULT_OK and an intent carrying no data: no picture can be read,
        // so the spinner is hidden and the avatar's alpha goes back to 1.
        info.onActivityResult(345, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, info.findViewById(R.id.account_change_avatar_progress).getVisibility());
        assertEquals(1f, info.findViewById(R.id.account_img_avatar).getAlpha(), 0f);
    }

    @Test
    public void securitySettingsShowTheLocksOff() {
        Activity security = open(SecurityActivity.class, new IntentBuilder.SecurityActivityIntent().build(app));
        assertFalse(security.isFinishing());
        // Both the account lock and the app lock start off.
        assertFalse(((android.widget.CompoundButton) security.findViewById(R.id.account_security_switch)).isChecked());
        assertFalse(((android.widget.CompoundButton) security.findViewById(R.id.app_security_switch)).isChecked());
    }

    @Test
    public void partnerAuthAndMfaNeedACurrentAccountAndARegisteredClient() {
        Intent partner = new PartnerAuth.Authorize().setPartnerClientId("p1").setPartnerState("s")
                .setPartnerNonce("n").setPartnerRedirectUrl("https://partner.example/cb").buildIntent(app);
        // Without a current account the partner screen ends with result code 3001; once ann is
        // current it ends with 3004.
        assertEquals(3001, shadowOf(open(PartnerAuthActivity.class, partner)).getResultCode());
        CurrentAccount.set(app, "ann");
        assertEquals(3004, shadowOf(open(PartnerAuthActivity.class, partner)).getResultCode());

        // The extra key is the library's package name followed by "_internalUsername"; the MFA
        // screen for ann ends with result code 5000.
        Intent mfa = new Intent(app, MultiFactorAuthActivity.class)
                .putExtra("com.quatador.mobile.platform.phoenix.core_internalUsername", "ann");
        assertEquals(5000, shadowOf(open(MultiFactorAuthActivity.class, mfa)).getResultCode());
    }

    @Test
    public void theQrEntryOpensTheScanner() {
        Activity qr = open(QRInternalLinkActivity.class, new Intent(app, QRInternalLinkActivity.class));
        // The internal QR entry launches the scanner activity at once.
        assertEquals(QrScannerActivity.class.getName(),
                shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEnabledAppLockShowsTheLockScreenOnResume() throws Exception {
        // startInForeground reruns the app's start so that the process lifecycle sees this screen;
        // no activity has been started yet.
        org.robolectric.android.controller.ActivityController<Activity> screen = startInForeground(Activity.class);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // The device must report itself secure before the app lock can apply.
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsDeviceSecure(true);
        AppLockManager.getInstance().setAppLock(app, true);
        // With an interval of 0, the one second spent in the background is enough to lock the app
        // on return.
        AppLockManager.getInstance().setAppLockInterval(app, 0L);
        // to the background and back
        screen.pause();
        // Advances the main looper's clock by one second while the screen is paused.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Resume runs inside awaitSync because the app's resume starts an account sync.
        awaitSync(screen::resume);
        assertEquals(AppLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The app's start again, after the providers that its process start creates (the process lifecycle among them),
     * and a screen in the foreground, once the account sync that the app's resume starts has ended.
     */
    private <T extends Activity> org.robolectric.android.controller.ActivityController<T> startInForeground(Class<T> type)
            throws Exception {
        // Providers come first and setUp reruns after them, so the managers are set up again once
        // the process lifecycle exists.
        com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase.startProviders(app);
        setUp();
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type);
        // setup runs inside awaitSync because the resume it includes starts an account sync.
        awaitSync(() -> screen.setup());
        return screen;
    }

    /** Runs the step and waits for the account sync that it starts to end (it would outlive the test otherwise). */
    private static void awaitSync(Runnable step) throws InterruptedException {
        HomerunAccountManager manager = HomerunAccountManager.getInstance();
        // The flag is cleared before the step, so that a finished earlier sync cannot end the wait
        // at once.
        HomerunAccountManager.setSsoFinished(manager, false);
        step.run();
        // At most 200 rounds of 10 ms with looper idles, about two seconds; if sync has not
        // finished by then, it returns without failing.
        for (int i = 0; i < 200 && !HomerunAccountManager.isSsoFinished(manager); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits for a web screen to load its page (the account's cookies are set on a worker first). */
    private static Uri loadedPage(BaseWebViewActivity screen) throws InterruptedException {
        // At most 200 rounds of idling and 10 ms sleeps, until the web view has a loaded URL.
        for (int i = 0; i < 200 && shadowOf(screen.webView).getLastLoadedUrl() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return Uri.parse(shadowOf(screen.webView).getLastLoadedUrl());
    }

    @Test
    public void theAccountWebScreensOpenTheirPagesOnTheLoginHost() throws Exception {
        // the identity cookies a token exchange stores: with them the pages load without a refresh
        org.json.JSONArray cookies = new org.json.JSONArray().put(new org.json.JSONObject().put("name", "T").put("value", "z; Domain=.idp.example"));
        ((PhoenixAccount) AuthManager.getInstance(app).getAccount("ann")).saveIdentityCredentials(AuthTokenResult.parse(
                new org.json.JSONObject().put("cookies", cookies.toString()).put("expires_in", "3600").put("tcrumb", "c1").toString()));

        // The phone channel page loads on the api.login host and carries the tcrumb.
        Uri phones = loadedPage(open(CommChannelActivity.class, new IntentBuilder.CommChannelActivityIntent("ann")
                .setCommChannel(IntentBuilder.CommChannelActivityIntent.Channel.PHONE).build(app)));
        assertEquals("api.login.idp.example", phones.getHost());
        assertEquals("/account/comm-channel/add/phones", phones.getPath());
        assertEquals("c1", phones.getQueryParameter("tcrumb"));

        // The account key page loads on the login host itself.
        Uri key = loadedPage(open(AccountKeyActivity.class, new IntentBuilder.AccountKeyActivityIntent("ann").build(app)));
        assertEquals("login.idp.example", key.getHost());
        assertEquals("/account/module/authorize", key.getPath());

        AccountInfoActivity info = open(AccountInfoActivity.class, new IntentBuilder.AccountInfoActivityIntent("ann").build(app));
        // openMemberCenter starts a member-center screen; the started intent is opened here to see
        // which URL it loads.
        info.openMemberCenter("/account/personal-info", "1");
        Intent page = shadowOf(info).getNextStartedActivity();
        Uri member = loadedPage(open(MemberCenterActivity.class, page));
        assertEquals("/account/personal-info", member.getPath());
        assertEquals("1", member.getQueryParameter("clientAuth"));
    }

    @Test
    public void termsAskTheSignInServerForTheLinkAndOpenIt() throws Exception {
        // the sign-in stand-in, reached as the README's start reaches it
        server.NewsStandInServer idp = server.NewsStandInServer.start(0, new java.io.File(server.NewsStandInServer.DEFAULT_DATA));
        // The standard JVM proxy properties send HTTPS through the server's proxy port; finally
        // clears them, so later tests connect directly.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(server.IdpRoutes.proxyPort()));
        try {
            TermsAndPrivacyActivity terms = open(TermsAndPrivacyActivity.class, new LegalInformation.IntentBuilder().setUserName("ann")
                    .build(app, LegalInformation.LAUNCH_TYPE_TERMS_OF_SERVICE));
            // At most 300 rounds of 20 ms, until the screen has launched the link.
            for (int i = 0; i < 300 && !terms.isLaunched; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // The link the server returns is opened as the data of the next started activity.
            assertEquals(Uri.parse("https://legal.idp.example/terms"), shadowOf(terms).getNextStartedActivity().getData());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            idp.stop();
        }
    }

    @Test
    public void aRejectThatTheSignInServerRefusesShowsNoRejectedNotice() throws Exception {
        // the stand-in knows no such reject path: it answers 404
        server.NewsStandInServer idp = server.NewsStandInServer.start(0, new java.io.File(server.NewsStandInServer.DEFAULT_DATA));
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(server.IdpRoutes.proxyPort()));
        try {
            androidx.fragment.app.FragmentActivity top = open(androidx.fragment.app.FragmentActivity.class,
                    new Intent(app, androidx.fragment.app.FragmentActivity.class));
            QRInAppNotificationDialogFragment sheet = new QRInAppNotificationDialogFragment();
            android.os.Bundle arguments = new android.os.Bundle();
            arguments.putString("guid", "G1");
            // The reject path is one that the server does not know.
            arguments.putString("com.yahoo.android.account.auth.no", "/qr/unknown/reject");
            sheet.setArguments(arguments);
            java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
            // Wrapping postJson tells the test that the request was made; the flag is set after
            // the real call returns.
            sheet.setAccountNetworkRequest(new AccountRequests() {
                @Override
                public void postJson(android.content.Context context, String userName, String url,
                        org.json.JSONObject json, AccountRequests.ResponseCallback callback) {
                    super.postJson(context, userName, url, json, callback);
                    answered.set(true);
                }
            });
            sheet.show(top.getSupportFragmentManager(), QRInAppNotificationDialogFragment.TAG);
            ShadowLooper.idleMainLooper();
            sheet.getView().findViewById(com.quatador.mobile.platform.phoenix.accountkey.R.id.qrNotificationButtonRejectSignIn)
                    .performClick();
            // Waits up to 300 × 20 ms for the request, then idles the looper so its callback runs
            // on the main thread.
            for (int i = 0; i < 300 && !answered.get(); i++) {
                Thread.sleep(20);
            }
            ShadowLooper.idleMainLooper();
            assertTrue(answered.get());
            // After a refused reject, no FloatingNotification fragment is shown.
            for (androidx.fragment.app.Fragment shown : top.getSupportFragmentManager().getFragments()) {
                assertFalse(shown instanceof FloatingNotification);
            }
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            idp.stop();
        }
    }

    @Test
    public void qrCodesNeedTheFeatureAndTheInfoScreenMarksTheInstructionsSeen() {
        // The external QR link carries a sessionData query; the feature is unsupported, so an
        // error dialog appears and no activity starts.
        Activity external = open(QRExternalLinkActivity.class, new Intent(app, QRExternalLinkActivity.class)
                .setData(Uri.parse("https://login.provider.example/qr/?sessionData=%7B%7D")));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.phoenix_qr_error_qr_feature_not_supported_title)));
        assertEquals(null, shadowOf(external).getNextStartedActivity());

        Activity info = open(QRScanInfoActivity.class, new Intent(app, QRScanInfoActivity.class));
        // Opening the info screen stores show_qr_instruction_flow as false; the default of true
        // means an unset key fails the check.
        assertFalse(app.getSharedPreferences("phoenix_preferences", 0).getBoolean("show_qr_instruction_flow", true));
        info.findViewById(com.quatador.mobile.platform.phoenix.qrcore.R.id.qr_scan_info_close_button).performClick();
        // The close button finishes the info screen.
        assertTrue(info.isFinishing());
    }

    @Test
    public void theAutoSignInMessageShowsOverTheResumedScreen() throws Exception {
        // A resumed screen must exist for the message to show over it, hence startInForeground.
        androidx.fragment.app.FragmentActivity top = startInForeground(androidx.fragment.app.FragmentActivity.class).get();
        AuthManager manager = (AuthManager) AuthManager.getInstance(app);
        // The message shows as an AutoSignInDialogFragment whose arguments and text carry the user
        // name "ann".
        AutoSignInManager.showAutoSignInMessage(app, manager.getAccount("ann"));
        ShadowLooper.idleMainLooper();
        AutoSignInDialogFragment shown = (AutoSignInDialogFragment)
                top.getSupportFragmentManager().findFragmentByTag("AutoSignInDialogFragment");
        assertEquals("ann", shown.getArguments().getString(AutoSignInDialogFragment.DISPLAY_USERNAME_KEY));
        assertEquals(app.getString(R.string.phoenix_account_sign_in_toast_message, "ann"),
                ((TextView) shown.getView().findViewById(R.id.autoSignInUsername)).getText().toString());
        // the message goes away by itself
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        // Eleven seconds of looper time have passed before this check, and the fragment must be
        // gone by then.
        assertEquals(null, top.getSupportFragmentManager().findFragmentByTag("AutoSignInDialogFragment"));
    }
}
