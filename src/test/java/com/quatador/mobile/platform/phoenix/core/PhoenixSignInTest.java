/*
 * Robolectric tests of the sign-in library's flow: which screen the sign-in builders pick, how the
 * sign-in screen builds the login page request and turns an error redirect into a result code,
 * which ID-token claims become accounts, and how refresh callbacks added during a callback are
 * still answered. Each test starts from a new AuthManager made in setUp, and the static signIn
 * helper builds an ID token from JSON claims and adds it through that manager; PhoenixTrapTest
 * reuses it. Tests that need the network point the JVM's HTTPS proxy properties at a local port
 * and clear them in finally.
 */
package com.quatador.mobile.platform.phoenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Sign-in: the builders pick the screen, the sign-in screen opens the login page, its answer becomes the result. */
@RunWith(RobolectricTestRunner.class)
public class PhoenixSignInTest {
    /**
     * The Robolectric application; every call into the library gets it as its context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clearing the static singleton makes Phoenix.init build a new manager, so accounts added
        // by an earlier test can't show up in this test's lookups, such as the empty
        // getAllAccounts check.
        AuthManager.instance = null;
        Phoenix.init(app);
        // Runs whatever init posted to the main looper before the test body starts.
        ShadowLooper.idleMainLooper();
    }

    /** The account that a token exchange adds, from an ID token with these claims. */
    static IAccount signIn(Application app, String claims) {
        // Unpadded, URL-safe Base64 with no line breaks is the form of a token segment, so the
        // payload carries no '=' or '/' characters.
        String payload = Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The token is built as header.payload.signature with a fixed header and the signature
        // "sig", plus access token "at" and refresh token "rt". A null return means addAccount
        // rejected the claims, which the token test checks.
        return ((AuthManager) AuthManager.getInstance(app)).addAccount("e30." + payload + ".sig", "at", "rt", new HashMap<>());
    }

    /** A refresh that a refresh's callback asks for is answered too (the last success is recent: no request). */
    @Test
    public void aRefreshAskedForFromARefreshCallbackIsAnswered() {
        PhoenixAccount account = (PhoenixAccount) signIn(app, "{\"alias\":\"ann\",\"sub\":\"G1\"}");
        // A last-success refresh time of now makes refreshToken treat the token as fresh and
        // answer without a request.
        account.putUserData("account_app_token_last_success_refresh_timestamp", String.valueOf(System.currentTimeMillis()));
        AtomicInteger answers = new AtomicInteger();
        account.refreshToken(app, new OnRefreshTokenResponse() {
            @Override
            public void onSuccess() {
                // Only the first answer calls refreshToken again, so an answered nested call gives
                // exactly 2 and a lost one leaves 1.
                if (answers.incrementAndGet() == 1) {
                    account.refreshToken(app, this);
                }
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        // Both answers must have arrived by the time refreshToken returns, since no looper is
        // idled before this check.
        assertEquals(2, answers.get());
    }

    /** The caller's listener hears how adding a recovery channel ended, even after a garbage collection. */
    @Test
    public void anAddedRecoveryChannelIsAnsweredAfterAGarbageCollection() throws Exception {
        // the sign-in stand-in knows no recovery channels: it answers 404
        server.NewsStandInServer idp = server.NewsStandInServer.start(0, new java.io.File(server.NewsStandInServer.DEFAULT_DATA));
        // Routes the library's HTTPS connections to the local proxy port, so the recovery-channel
        // request reaches NewsStandInServer.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(server.IdpRoutes.proxyPort()));
        try {
            signIn(app, "{\"alias\":\"ann\",\"sub\":\"G1\"}");
            AtomicInteger answers = new AtomicInteger();
            ((AuthManager) AuthManager.getInstance(app)).getAccount("ann").addRecoveryChannel(app, "{}", "phone", new OnAddRecoveryChannel() {
                @Override
                public void onSuccess() {
                    answers.incrementAndGet();
                }

                @Override
                public void onError(int errorCode) {
                    // Errors are counted like successes: the test only checks that exactly one
                    // answer arrives, whichever way the call ended.
                    answers.incrementAndGet();
                }
            });
            // the task has ended (its answer waits on the main thread) once the serial executor takes the next
            java.util.concurrent.CountDownLatch ended = new java.util.concurrent.CountDownLatch(1);
            // SERIAL_EXECUTOR runs tasks one at a time in order, so this latch counts down only
            // after the recovery-channel task queued ahead of it has finished.
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
            // The ten-second bound makes a hung request fail the test instead of blocking it.
            assertTrue(ended.await(10, java.util.concurrent.TimeUnit.SECONDS));
            // Collecting garbage before the main looper delivers the posted answer checks that the
            // listener is still held at delivery time.
            System.gc();
            ShadowLooper.idleMainLooper();
            // Exactly one: zero means the listener was lost, two means it was answered twice.
            assertEquals(1, answers.get());
        } finally {
            // Clearing in finally keeps the proxy from reaching later tests even when an assertion
            // fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            idp.stop();
        }
    }

    @Test
    public void signInOpensTheLoginPageAndAnErrorRedirectFailsWith9001() {
        // With no account signed in, the builder targets AuthActivity directly.
        Intent intent = new Auth.SignIn().setLoginHint("ann").build(app);
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        // The intent the sign-in screen started during setup: the web view screen that carries the
        // login URL and the user name.
        Intent web = shadowOf(auth).getNextStartedActivity();
        assertEquals(AuthWebViewActivity.class.getName(), web.getComponent().getClassName());
        Uri page = Uri.parse(web.getStringExtra("url"));
        assertEquals("https", page.getScheme());
        assertEquals("api.login.idp.example", page.getHost());
        assertEquals("newsabu-android", page.getQueryParameter("client_id"));
        assertEquals("ann", page.getQueryParameter("login_hint"));
        assertEquals("ann", web.getStringExtra("userName"));

        // Simulates the redirect with error=access_denied; the state value "x" is arbitrary.
        auth.handleAuthResponse(new Intent().setData(Uri.parse(
                "com.yahoo.mobile.client.android.newsabu:/phoenix/callback_auth?error=access_denied&state=x")));
        // Runs the posted error handling so the dialog exists before it is looked up.
        ShadowLooper.idleMainLooper();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.phoenix_try_again_error),
                ((TextView) error.findViewById(R.id.account_custom_dialog_message)).getText().toString());
        // The result code 9001 and the finishing state are checked only after the dialog's button
        // is clicked.
        error.findViewById(R.id.account_custom_dialog_button).performClick();
        assertEquals(9001, shadowOf(auth).getResultCode());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void signedInAccountsGoThroughThePickerUnlessSkipped() {
        // sub becomes the GUID and alias the user name that getAccount looks up; name and email
        // are extra claims.
        IAccount ann = signIn(app, "{\"alias\":\"ann\",\"sub\":\"G1\",\"name\":\"Ann Lee\",\"email\":\"ann@idp.example\"}");
        assertEquals("G1", ann.getGUID());
        assertEquals(ann, AuthManager.getInstance(app).getAccount("ann"));

        // With one signed-in account, a plain SignIn goes to the picker, skipAccountPicker(true)
        // goes straight to AuthActivity, and SignUpOrAccountPicker with shouldSkipSingleAccount
        // builds no intent at all.
        assertEquals(AccountPickerActivity.class.getName(), new Auth.SignIn().build(app).getComponent().getClassName());
        assertEquals(AuthActivity.class.getName(),
                new Auth.SignIn().skipAccountPicker(true).build(app).getComponent().getClassName());
        assertNull(new Auth.SignUpOrAccountPicker().shouldSkipSingleAccount().build(app));
    }

    @Test
    public void tokensWithoutAnAliasOrWithAnUnknownIssuerNonceAddNoAccount() {
        // Claims without an alias add no account.
        assertNull(signIn(app, "{\"sub\":\"G2\"}"));
        AuthManager manager = (AuthManager) AuthManager.getInstance(app);
        // Sets the expected nonce to n1; the next token names the login host as issuer but carries
        // n2, and is rejected.
        manager.nonce = "n1";
        assertNull(signIn(app, "{\"alias\":\"bob\",\"sub\":\"G3\",\"iss\":\"https://api.login.idp.example\",\"nonce\":\"n2\"}"));
        // Neither rejected token left an account behind.
        assertTrue(manager.getAllAccounts().isEmpty());
    }

    @Test
    public void anAppInstanceRefreshCallbackMayQueueTheNextOne() {
        // With this keystore provider installed, AppInstanceAccount can read its stored data with
        // its key, as on a device.
        keystore.AndroidKeyStoreStandIn.install(); // as a device has it: the stored app instance is read with its key
        AppInstanceAccount account = new AppInstanceAccount(app);
        // A one-element array lets the anonymous callbacks change a count that they capture.
        int[] told = new int[1];
        OnRefreshTokenResponse next = new OnRefreshTokenResponse() {
            @Override public void onSuccess() { }
            @Override public void onError(int errorCode) { }
        };
        OnRefreshTokenResponse first = new OnRefreshTokenResponse() {
            // Each answer adds next to the pending list while that list is being notified.
            @Override public void onSuccess() { told[0]++; account.pendingRefreshCallbacks.add(next); }
            @Override public void onError(int errorCode) { told[0]++; account.pendingRefreshCallbacks.add(next); }
        };
        account.pendingRefreshCallbacks.add(first);
        // After a success, only first was told (count 1) and next is still queued (size 1): a
        // callback added during notification waits for a later refresh.
        account.notifyRefreshSuccess("refresh_token");
        assertEquals(1, told[0]);
        assertEquals(1, account.pendingRefreshCallbacks.size());

        // a failed refresh likewise
        account.pendingRefreshCallbacks.set(0, first);
        // A failure with code 3, passed through RefreshTokenResponseListener, ends the same way:
        // count 2, with next queued once more.
        new RefreshTokenResponseListener(account, "refresh_token").onFailure(3);
        assertEquals(2, told[0]);
        assertEquals(1, account.pendingRefreshCallbacks.size());
    }

    @Test
    public void theRedirectReceiverHandsTheAnswerToTheSignInScreen() {
        Intent redirect = new Intent(Intent.ACTION_VIEW,
                Uri.parse("com.yahoo.mobile.client.android.newsabu:/phoenix/callback_auth?code=c1&state=s1"));
        Activity receiver = Robolectric.buildActivity(PhoenixRedirectUriReceiverActivity.class, redirect).setup().get();
        Intent forwarded = shadowOf(receiver).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), forwarded.getComponent().getClassName());
        // The forwarded intent carries the same URI, so AuthActivity reads the code and state from
        // it.
        assertEquals(redirect.getData(), forwarded.getData());
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void progressiveRegistrationSignsUpWithThePickedPhoneOrCloses() {
        ProgressiveRegActivity reg = Robolectric.buildActivity(ProgressiveRegActivity.class,
                new Intent(app, ProgressiveRegActivity.class)).setup().get();
        // Request 2777 with result 1001 starts a sign-up through AuthActivity whose query has
        // specId phoneregwithnodata and an empty phone.
        reg.onActivityResult(2777, 1001, null);
        Intent signUp = shadowOf(reg).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signUp.getComponent().getClassName());
        // The custom query params travel as a serialized HashMap, hence the cast.
        HashMap<?, ?> query = (HashMap<?, ?>) signUp.getSerializableExtra("com.quatador.mobile.platform.phoenix.core_CustomQueryParams");
        assertEquals("phoneregwithnodata", query.get("specId"));
        assertEquals("", query.get("phone"));

        // A canceled result for the same request closes the screen.
        reg.onActivityResult(2777, Activity.RESULT_CANCELED, null);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void aPhonePickedAfterTheScreenIsRecreatedStillSignsUp() {
        ProgressiveRegActivity reg = Robolectric.buildActivity(ProgressiveRegActivity.class,
                new Intent(app, ProgressiveRegActivity.class)).setup().recreate().get();
        reg.onActivityResult(2777, Activity.RESULT_OK, null);
        Intent signUp = shadowOf(reg).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signUp.getComponent().getClassName());
    }
}
