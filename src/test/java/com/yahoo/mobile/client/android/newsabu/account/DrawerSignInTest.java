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
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatador.mobile.platform.phoenix.core.AccountPickerActivity;
import com.quatador.mobile.platform.phoenix.core.AuthActivity;
import com.quatador.mobile.platform.phoenix.core.AuthManager;
import com.quatador.mobile.platform.phoenix.core.OnRefreshTokenResponse;
import com.quatador.mobile.platform.phoenix.core.PhoenixAccount;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity;
import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import server.IdpRoutes;

/** Signing in from the drawer's header against the sign-in stand-in, as the README's start reaches it. */
@RunWith(RobolectricTestRunner.class)
public class DrawerSignInTest extends ServerScreenTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void useTheSignInService() {
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(IdpRoutes.proxyPort()));
    }

    @After
    public void dropTheProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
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
    public void signInRefreshAnotherAccountAndSignOutShowInTheHeader() throws Exception {
        MainControlActivity activity = launch(new Intent(Intent.ACTION_MAIN));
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

        HomerunAccountManager.logoutAccount(HomerunAccountManager.getInstance());
        waitFor(() -> shows(header, activity.getString(R.string.account_sign_in) + " / " + activity.getString(R.string.account_sign_up)));
        assertFalse(shows(header, "Bob Tan"));
    }
}
