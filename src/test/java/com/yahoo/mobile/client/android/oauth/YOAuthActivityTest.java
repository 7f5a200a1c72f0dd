/*
 * Runs YOAuthActivity under Robolectric against a local HttpServer serving the request-token and
 * access-token endpoints, with endpoints, consumer key and secret, callback and one extra
 * parameter passed in the "oauth_login_param" intent extra. On success the authorize URL goes into
 * the web view, a page start on the callback URL hands over the verifier, and the activity
 * finishes with the access token. A verifier the server rejects keeps the activity open behind a
 * dialog; an unreachable host ends it without a result.
 */
package com.yahoo.mobile.client.android.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import net.oauth.OAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** The OAuth login screen: request token, authorize page in the web view, verifier from the callback, access token as result. */
@RunWith(RobolectricTestRunner.class)
public class YOAuthActivityTest {
    /**
     * Neither URL is fetched by these tests; both are only passed around and compared as strings.
     */
    private static final String AUTHORIZE = "https://login.example.com/oauth/authorize";
    private static final String CALLBACK = "https://app.example.com/oauth-done";
    private HttpServer provider;

    @After
    public void stop() {
        if (provider != null) {
            provider.stop(0);
        }
    }

    /** Sign-in stand-in: hands out one request token and trades it with the verifier for an access token. */
    private String startProvider() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        provider = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        provider.createContext("/request", ex -> answer(ex, 200, "oauth_token=rt1&oauth_token_secret=rs1&oauth_callback_confirmed=true"));
        provider.createContext("/access", ex -> {
            String q = ex.getRequestURI().getRawQuery();
            // Answers 200 only when the raw query carries both the verifier from the callback and
            // the request token handed out by /request; anything else gets 401 with an
            // oauth_problem body.
            boolean ok = q.contains("oauth_verifier=v42") && q.contains("oauth_token=rt1");
            answer(ex, ok ? 200 : 401, ok ? "oauth_token=at1&oauth_token_secret=as1&xoauth_yahoo_guid=G1"
                    : "oauth_problem=token_rejected");
        });
        provider.start();
        return "http://localhost:" + provider.getAddress().getPort();
    }

    private static void answer(com.sun.net.httpserver.HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static YOAuthActivity launch(String host) {
        YOAuthLoginParam param = new YOAuthLoginParam(host + "/request", host + "/access", AUTHORIZE, "key", "secret",
                CALLBACK, new java.util.ArrayList<>(Collections.<Map.Entry<String, String>>singletonList(
                new OAuth.Parameter("lang", "zh-tw"))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YOAuthActivity.class)
                .putExtra("oauth_login_param", param);
        // The checks right after setup expect the request-token call to have finished by the time
        // setup returns.
        return Robolectric.buildActivity(YOAuthActivity.class, intent).setup().get();
    }

    @Test
    public void signsInAndReturnsTheAccessToken() throws Exception {
        YOAuthActivity activity = launch(startProvider());
        WebView web = activity.findViewById(R.id.webview);
        // Token from /request, then the callback unencoded, then the extra lang parameter from the
        // login param.
        assertEquals(AUTHORIZE + "?oauth_token=rt1&oauth_callback=" + CALLBACK + "&lang=zh-tw",
                shadowOf(web).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // Before the verifier is handled the callback URL is not overridden, so the web view would
        // load it.
        assertFalse(client.shouldOverrideUrlLoading(web, CALLBACK + "?oauth_verifier=v42"));

        client.onPageStarted(web, CALLBACK + "?oauth_verifier=v42", null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        YOAuthLoginResult result = shadowOf(activity).getResultIntent().getParcelableExtra("oauth_login_result");
        assertEquals("key", result.consumer_key);
        assertEquals("at1", result.oauth_token);
        assertEquals("as1", result.oauth_secret);
        assertEquals("G1", result.getExtraOauthResultParameter("xoauth_yahoo_guid"));
        // once the callback was caught, its load is skipped
        assertTrue(client.shouldOverrideUrlLoading(web, CALLBACK + "?oauth_verifier=v42"));
    }

    @Test
    public void aRejectedVerifierOrNoNetworkEndsWithoutAResult() throws Exception {
        YOAuthActivity activity = launch(startProvider());
        WebView web = activity.findViewById(R.id.webview);
        // A wrong verifier makes /access answer 401.
        shadowOf(web).getWebViewClient().onPageStarted(web, CALLBACK + "?oauth_verifier=wrong", null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.yoauth_login_oauth_failed), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());

        provider.stop(0);
        // Nulled so @After does not stop the server a second time.
        provider = null;
        // The test expects nothing to listen on port 1, so the request-token call fails to
        // connect.
        YOAuthActivity offline = launch("http://localhost:1");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(offline.getString(R.string.yoauth_login_network_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper before finishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(offline).getResultCode());
        // The result code is RESULT_OK here as on success, so only the missing extra tells the two
        // apart.
        assertFalse(shadowOf(offline).getResultIntent().hasExtra("oauth_login_result"));
    }
}
