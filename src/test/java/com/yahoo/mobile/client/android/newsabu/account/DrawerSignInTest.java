package com.yahoo.mobile.client.android.newsabu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quatador.mobile.platform.phoenix.core.AccountPickerActivity;
import com.quatador.mobile.platform.phoenix.core.AccountSwitcherActivity;
import com.quatador.mobile.platform.phoenix.core.AuthActivity;
import com.quatador.mobile.platform.phoenix.core.AuthHelper;
import com.quatador.mobile.platform.phoenix.core.AuthManager;
import com.quatador.mobile.platform.phoenix.core.OnRefreshTokenResponse;
import com.quatador.mobile.platform.phoenix.core.PhoenixAccount;
import com.quatador.mobile.platform.phoenix.core.PhoenixRemoteConfigManager;
import com.sun.net.httpserver.HttpHandler;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;
import com.yahoo.mobile.client.share.android.ads.AdFetchAndViewTest;
import com.yahoo.onepush.notification.NotificationService;
import com.yahoo.onepush.notification.registration.PrivateCometService;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import server.NewsStandInServer;

/** Signing in from the drawer's header against the sign-in stand-in, as the README's start reaches it. */
@RunWith(RobolectricTestRunner.class)
public class DrawerSignInTest extends ServerScreenTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean shows(View view, String text) {
        return AdFetchAndViewTest.texts(view).contains(text);
    }

    /** The sign-in screens that the app's sign-in entry started, with the login page answered as a user would. */
    private void signIn(String user) throws Exception {
        Activity sdk = Robolectric.buildActivity(AccountSdkActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent request = shadowOf(sdk).getNextStartedActivityForResult().intent;
        Intent signIn = request;
        AccountPickerActivity picker = null;
        if (AccountPickerActivity.class.getName().equals(request.getComponent().getClassName())) {
            // with an account on the device: the picker's "add account"
            picker = Robolectric.buildActivity(AccountPickerActivity.class, request).setup().get();
            picker.onAddAccount();
            signIn = shadowOf(picker).getNextStartedActivityForResult().intent;
        }
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, signIn).setup().get();
        // the browser: the login page with the user's name, and its redirect back to the app
        String page = shadowOf(auth).getNextStartedActivity().getStringExtra("url");
        HttpURLConnection login = (HttpURLConnection) new URL(page + "&username=" + user).openConnection();
        login.setInstanceFollowRedirects(false);
        auth.handleAuthResponse(new Intent().setData(Uri.parse(login.getHeaderField("Location"))));
        // the token request and the identity exchange: two round trips, up to 5 s each
        waitFor(auth::isFinishing);
        waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        Intent result = shadowOf(auth).getResultIntent();
        if (picker != null) {
            shadowOf(picker).receiveResult(signIn, Activity.RESULT_OK, result);
            result = shadowOf(picker).getResultIntent();
        }
        shadowOf(sdk).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void signInRefreshAnotherAccountSwitchAndSignOutShowInTheHeader() throws Exception {
        ActivityController<MainControlActivity> screen = Robolectric.buildActivity(MainControlActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        MainControlActivity activity = screen.get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View header = activity.findViewById(R.id.yahoo_account_identity_view);
        header.findViewById(R.id.account_sign_in).performClick();
        signIn("ann");
        waitFor(() -> shows(header, "Ann Lee"));
        assertTrue(shows(header, "Ann Lee"));

        PhoenixAccount ann = (PhoenixAccount) AuthManager.getInstance(app).getAccount("ann");
        String token = ann.getToken();
        AtomicInteger refreshed = new AtomicInteger();
        ann.refreshToken(app, new OnRefreshTokenResponse() {
            @Override
            public void onSuccess() {
                refreshed.set(1);
            }

            @Override
            public void onError(int errorCode) {
                refreshed.set(errorCode);
            }
        });
        waitFor(() -> refreshed.get() != 0);
        assertEquals(1, refreshed.get());
        assertFalse(token.equals(ann.getToken()));

        // the app's sign-in entry for another account: the app follows it
        AccountSdkActivity.launchToSignIn(activity, "bob");
        signIn("bob");
        waitFor(() -> shows(header, "Bob Tan"));
        assertTrue(shows(header, "Bob Tan"));
        assertEquals("bob", HomerunAccountManager.getInstance().getUsername());

        // the drawer's account row, its manage-accounts row, and in the switcher the other account
        RecyclerView rows = header.findViewById(R.id.yahoo_account_inset_recycler);
        layOut(activity);
        rows.getChildAt(0).performClick();
        layOut(activity);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        AccountSwitcherActivity switcher = Robolectric.buildActivity(AccountSwitcherActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView accounts = switcher.findViewById(com.quatador.mobile.switcher.R.id.phoenix_account_switcher_recycler);
        accounts.measure(1080, 1920);
        accounts.layout(0, 0, 1080, 1920);
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if (shows(accounts.getChildAt(i), "Ann Lee")) {
                accounts.getChildAt(i).performClick();
            }
        }
        waitFor(switcher::isFinishing);
        assertTrue(switcher.isFinishing());
        // back on the main screen, after the start's account sync (its process's resume runs it on a device; this
        // test's process lifecycle is a fresh one)
        HomerunAccountManager.setSsoFinished(HomerunAccountManager.getInstance(), true);
        screen.pause().resume();
        waitFor(() -> shows(header, "Ann Lee"));
        assertTrue(shows(header, "Ann Lee"));
        assertEquals("ann", HomerunAccountManager.getInstance().getUsername());

        HomerunAccountManager.logoutAccount(HomerunAccountManager.getInstance());
        waitFor(() -> shows(header, activity.getString(R.string.account_sign_in) + " / " + activity.getString(R.string.account_sign_up)));
        assertFalse(shows(header, "Ann Lee"));
        HomerunAccountManager.setSsoFinished(HomerunAccountManager.getInstance(), false);
    }

    /** With the remote config's client registration on, the app's config set-up registers the app with the sign-in
     *  service, and the account library keeps the client id that the service issued. */
    @Test
    public void theRemoteConfigsClientRegistrationRegistersTheApp() throws Exception {
        JSONObject data = newsData().put("yconfig", new JSONObject().put("changeIndex", "1")
                .put("features", new JSONObject().put(app.getPackageName(), new JSONObject().put("dcr", "{\"isRegEnabled\":1}"))));
        server.stop();
        server = NewsStandInServer.start(0, data);
        askConfigUntil(() -> AuthHelper.getDcrClientId(app) != null);
        assertFalse(android.text.TextUtils.isEmpty(AuthHelper.getDcrClientId(app)));
        // the config manager outlives the test: it takes the config without registration again
        synchronized (data) {
            data.put("yconfig", new JSONObject().put("changeIndex", "2"));
        }
        askConfigUntil(() -> !PhoenixRemoteConfigManager.getInstance(app).isFeatureEnabled(
                PhoenixRemoteConfigManager.Feature.DCR_CLIENT_REGISTRATION));
    }

    /** Runs the app's config set-up again until the condition holds, at most 10 s. */
    private void askConfigUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            com.yahoo.android.yconfig.ConfigManager.getInstance(app).setup();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** An account-key push that the push server publishes on the signed-in account's channel: the app asks the sign-in
     *  service for the request's status. */
    @Test
    public void anAccountKeyPushOnTheAccountsChannelAsksForTheRequestsStatus() throws Exception {
        // the push client's comet server: the stand-in's (a setting of this machine)
        app.getSharedPreferences(NotificationService.SHARED_PREFERENCE_FILE, 0).edit()
                .putString(PrivateCometService.SERVER_URL_KEY, "http://localhost:" + server.getPort() + "/comet").commit();
        // the sign-in service's requests, as it gets them
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpHandler routes = (HttpHandler) System.getProperties().get("stubs.server.idp");
        System.getProperties().put("stubs.server.idp", (HttpHandler) ex -> {
            asked.add(ex.getRequestURI().getPath());
            routes.handle(ex);
        });
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.yahoo_account_identity_view).findViewById(R.id.account_sign_in).performClick();
        signIn("ann");
        // the account's registration with the push client is listened to
        NotificationService push = NotificationService.getInstance(app.getPackageName(), null);
        waitFor(() -> !push.registrations.isEmpty() && !push.registrations.get(0).getMessageListeners().isEmpty());

        JSONObject message = new JSONObject().put("meta", new JSONObject().put("topic", "auth"))
                .put("data", new JSONObject().put("alert", "Is it you signing in?").put("auth_info", new JSONObject()
                        .put("path", "account/key/r1").put("yesv3", "account/key/r1/yes").put("nov3", "account/key/r1/no")
                        .put("alias", "ann").put("guid", "G1").put("statusPath", "account/key/r1/status")
                        .put("expiry_time", "2099-01-01T00:00:00Z")));
        HttpURLConnection publish = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/comet").openConnection();
        publish.setDoOutput(true);
        try (OutputStream out = publish.getOutputStream()) {
            out.write(new JSONArray().put(new JSONObject().put("channel", "/" + app.getPackageName() + "/G1").put("data", message))
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(1, new JSONArray(new String(publish.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject(0).getInt("delivered"));
        waitFor(() -> asked.contains("/account/key/r1/status"));
        assertTrue(asked.contains("/account/key/r1/status"));
        HomerunAccountManager.logoutAccount(HomerunAccountManager.getInstance());
    }
}
