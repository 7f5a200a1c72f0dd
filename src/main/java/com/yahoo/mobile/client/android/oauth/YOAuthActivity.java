/*
 * Runs an OAuth request-token, verifier and access-token exchange inside a WebView, and hands the
 * resulting tokens back to the calling activity. onCreate reads the login parameters from the
 * intent and calls doOAuth. doOAuth builds the consumer, accessor and client, fetches a request
 * token in up to four attempts, and loads the authorization page. The nested web client watches
 * for a page that starts with the callback URL, stores its verifier in mVerifierCode and runs
 * getAccessToken through mHandler. getAccessToken finishes with a YOAuthLoginResult, while
 * failures go through showErrorDialog, whose OK button finishes with no result extra.
 */
package com.yahoo.mobile.client.android.oauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.mobile.client.android.oauth.util.OAuthTimeAdjuster;
import com.yahoo.mobile.client.share.logging.Log;

import io.embrace.android.embracesdk.WebViewClientSwazzledHooks;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthServiceProvider;
import net.oauth.client.OAuthClient;
import net.oauth.client.httpclient4.HttpClient4;

/**
 * This is the main class for showing the OAuth login WebView.
 * To use this activity, 'oauth_login_param' has to 
 * be set to intent as extra. <br>
 * 'sign_up_user_name' and 'sign_up_user_token' may be set to the intent as well.
 * <br>
 * 
 * This activity will return back with one param 'oauth_login_result'
 *
 * @see com.yahoo.mobile.client.android.oauth.YOAuthLoginParam
 * @see com.yahoo.mobile.client.android.oauth.YOAuthLoginResult
 * 
 */
public class YOAuthActivity extends Activity {

    /**
     * Selects the message showErrorDialog shows: NETWORK_EXCEPTION and REQUEST_TOKEN_EXCEPTION
     * have their own strings, while OAUTH_EXCEPTION and URI_EXCEPTION share the general
     * OAuth-failed string.
     */
    public enum ErrorType {
        NETWORK_EXCEPTION, OAUTH_EXCEPTION, REQUEST_TOKEN_EXCEPTION, URI_EXCEPTION
    }

    /**
     * The web client sends a message with this code so that mHandler runs getAccessToken; any
     * other code falls to the default Handler handling.
     */
    private static final int MESSAGE_CODE_GET_ACCESS = 102;

    private static final String LOG_TAG = "YOAuthActivity";
    private static final String YAHOO_TOKEN_VERIFIER_URL = "https://secure.flickr.com/signin/yahoo?.ytoken=";

    /**
     * Set by the web client from the callback URL's oauth_verifier query parameter and read by
     * getAccessToken; it is null if the callback URL lacks that parameter.
     */
    private String mVerifierCode = null;

    // For login
    private WebView mWeb = null;
    /**
     * Built by initOAuthClient; mOAuthAccessor carries the request token from getRequestToken into
     * getVerifier and getAccessToken.
     */
    private OAuthAccessor mOAuthAccessor;
    private OAuthClient mOAuthClient;
    private OAuthConsumer mOAuthConsumer;

    private YOAuthLoginParam mLoginParam;
    private YOAuthLoginResult mLoginResult;

    /**
     * Optional intent extras: a non-null name adds a user_name parameter to the authorization URL,
     * and a non-empty token wraps that URL in the token verifier URL.
     */
    private String mNewUserName = null;
    private String mNewUserToken = null;

    /**
     * Request-token attempts left. getRequestToken decrements it before each try and sets it to 0
     * on errors that retrying cannot help. It is never reset, so a second doOAuth run only gets
     * the attempts that remain.
     */
    private int maxTry = 4;
    /**
     * Supplies the timestamp parameter added to each token request, and receives every
     * OAuthException from getRequestToken before the next retry.
     */
    public OAuthTimeAdjuster mOAuthTimeAdjuster = OAuthTimeAdjuster.create();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_CODE_GET_ACCESS) {
                getAccessToken();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    // init the OAuth client, and try to request a new token
    private void doOAuth() {
        initOAuthClient();
        // Each getRequestToken call decrements maxTry, so the loop stops after the remaining
        // attempts at most; URI and unexpected failures set maxTry to 0 to end it at once. Only a
        // successful token leads to getVerifier.
        while (maxTry > 0) {
            if (getRequestToken()) {
                getVerifier();
                break;
            }
        }
    }

    // get access token according to verifier code
    private void getAccessToken() {
        OAuthMessage accessTokenResp = null;
        boolean has_result = false;
        // Parameters for the access-token request: the verifier, the request token, and whatever
        // timestamp mOAuthTimeAdjuster adds.
        ArrayList<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>(
                3);
        params.add(new OAuth.Parameter(OAuth.OAUTH_VERIFIER, mVerifierCode));
        params.add(new OAuth.Parameter(OAuth.OAUTH_TOKEN, mOAuthAccessor.requestToken));
        mOAuthTimeAdjuster.addTimestampToParams(params);

        if (Log.sLogLevel <= 2) {
            Log.v(LOG_TAG, "verifiercode = " + mVerifierCode);
        }

        if (Log.sLogLevel <= 2) {
            Log.v(LOG_TAG, "request_token = " + mOAuthAccessor.requestToken);
        }

        try {
            accessTokenResp = mOAuthClient.getAccessToken(mOAuthAccessor, "GET", params);

            if (Log.sLogLevel <= 2) {
                Log.v(LOG_TAG, "access token response received");
            }

            accessTokenResp.getParameters();

            // Consumer credentials come from the accessor and the token and secret from the
            // response; the response's whole parameter list is kept as extra_result so callers can
            // look up other fields with getExtraOauthResultParameter.
            mLoginResult = new YOAuthLoginResult(mOAuthAccessor.consumer.consumerKey,
                    mOAuthAccessor.consumer.consumerSecret,
                    accessTokenResp.getParameter(OAuth.OAUTH_TOKEN),
                    accessTokenResp.getParameter(OAuth.OAUTH_TOKEN_SECRET),
                    accessTokenResp.getParameters());
            has_result = true;
        } catch (IOException e) {
            // On any of these failures mLoginResult stays unset, and the dialog's OK button ends
            // the activity with no result extra.
            showErrorDialog(ErrorType.NETWORK_EXCEPTION);
        } catch (OAuthException e) {
            showErrorDialog(ErrorType.OAUTH_EXCEPTION);
            e.printStackTrace();
        } catch (URISyntaxException e) {
            showErrorDialog(ErrorType.URI_EXCEPTION);
            e.printStackTrace();
        }

        // Only a completed exchange returns from here; failure paths leave finishing to the error
        // dialog.
        if (has_result)
            returnOAuthResult(true);
    }

    // get request token for login
    private boolean getRequestToken() {
        boolean ret = false;

        try {
            // Decremented before the request, so starting from 4 the attempts run with maxTry at
            // 3, 2, 1 and 0, and the error dialog appears only after the fourth failure.
            maxTry--;
            ArrayList<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>(
                    2);
            // The callback URL is sent with the request-token request; the web client later
            // matches the same URL to detect completion.
            params.add(new OAuth.Parameter(OAuth.OAUTH_CALLBACK, mLoginParam.callback_url));
            mOAuthTimeAdjuster.addTimestampToParams(params);

            // On success the accessor holds the request token that getVerifier places in the
            // authorization URL.
            mOAuthClient.getRequestToken(mOAuthAccessor, "GET", params);
            ret = true;
        } catch (IOException e) {
            // Network failures retry silently until the last attempt.
            if (maxTry < 1)
                showErrorDialog(ErrorType.NETWORK_EXCEPTION);
        } catch (OAuthException e) {
            // The exception is handed to mOAuthTimeAdjuster before the retry, so the adjuster can
            // act on it before the next timestamp is made.
            mOAuthTimeAdjuster.adjustAccoridngToOAuthException(e);
            if (maxTry < 1)
                showErrorDialog(ErrorType.REQUEST_TOKEN_EXCEPTION);
            e.printStackTrace();
            return false;
        } catch (URISyntaxException e) {
            // A malformed URI or an unexpected exception would fail the same way again, so maxTry
            // is zeroed to stop doOAuth's loop and the dialog is shown at once.
            maxTry = 0;
            showErrorDialog(ErrorType.URI_EXCEPTION);
            e.printStackTrace();
        } catch (Exception e) {
            maxTry = 0;
            showErrorDialog(ErrorType.OAUTH_EXCEPTION);
        }
        return ret;
    }

    // start getting verifier code in YOAuthWebViewClient
    private void getVerifier() {
        // Example: authorize_url A, request token T, callback C and one extra pair (k, v) give
        // A?oauth_token=T&oauth_callback=C&k=v, with values appended unencoded. Iterating
        // extra_authParams needs that list to be non-null, which a parcel-built YOAuthLoginParam
        // always has.
        String authorizeURL = mLoginParam.authorize_url + "?oauth_token="
                + mOAuthAccessor.requestToken + "&oauth_callback=" + mLoginParam.callback_url;

        for (Map.Entry<String, String> authParam : mLoginParam.extra_authParams) {
            authorizeURL = authorizeURL + "&"
                    + authParam.getKey()
                    + "="
                    + authParam.getValue();
        }

        if (mNewUserName != null) {
            authorizeURL = authorizeURL + "&user_name="
                    + mNewUserName;
        }
        // With a sign-up token, the whole authorization URL, encoded by Uri.encode, becomes the
        // redir parameter of the token verifier URL, so that page is visited first.
        if (!TextUtils.isEmpty(mNewUserToken)) {
            authorizeURL = YAHOO_TOKEN_VERIFIER_URL
                    + mNewUserToken + "&.src=yandroidflickr&redir=" + Uri.encode(authorizeURL);

        }

        mWeb = (WebView) findViewById(R.id.webview);
        // start fresh
        try {
            // Removing all cookies makes the login start without a prior session; an
            // IllegalStateException here is printed and ignored, and the load goes on.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        mWeb.getSettings().setSavePassword(false);
        // JavaScript is enabled for the login pages, and password saving is turned off.
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setUseWideViewPort(true);

        // The client's two URLs are the consumer's authorization URL and callback URL, which
        // initOAuthClient took from mLoginParam's authorize_url and callback_url.
        mWeb.setWebViewClient(new YOAuthWebViewClient(mOAuthConsumer.serviceProvider.userAuthorizationURL,
                mOAuthConsumer.callbackURL));
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView progress runs from 0 to 100 while the window progress bar runs from 0 to
                // 10000, hence the factor of 100: 45 percent becomes 4500.
                YOAuthActivity.this.setProgress(newProgress * 100);
            }
        });
        mWeb.loadUrl(authorizeURL);
    }

    /**
     * Init Login service with the parameter given.
     */
    private void initOAuthClient() {
        // Wires mLoginParam's three endpoints, consumer key, secret and callback into the
        // net.oauth objects. It must run before getRequestToken, which uses mOAuthAccessor and
        // mOAuthClient.
        OAuthServiceProvider service = new OAuthServiceProvider(
                mLoginParam.request_token_url, mLoginParam.authorize_url,
                mLoginParam.access_token_url);
        mOAuthConsumer = new OAuthConsumer(mLoginParam.callback_url,
                mLoginParam.consumer_key, mLoginParam.consumer_secret, service);
        mOAuthAccessor = new OAuthAccessor(mOAuthConsumer);
        mOAuthClient = new OAuthClient(new HttpClient4());
    }

    /**
     * Make the OAuthLoginResult as the result.
     * 
     * @param result  The result of login.
     */
    private void returnOAuthResult(boolean result) {
        Intent intent = new Intent();
        // The result code is RESULT_OK in both cases; callers tell a failure by the absent
        // oauth_login_result extra.
        if (result) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("oauth_login_result", mLoginResult);
            intent.putExtras(bundle);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The activity has to return a result. If there is any error, showing the error information and 
     * returning fail.
     * 
     * @param error   Error type
     * 
     * @see com.yahoo.mobile.client.android.oauth.YOAuthActivity.ErrorType
     */
    private void showErrorDialog(ErrorType error) {
        // The default message covers OAUTH_EXCEPTION and URI_EXCEPTION; only the other two types
        // get their own strings.
        int errorMessageId = R.string.yoauth_login_oauth_failed;

        if (error == ErrorType.NETWORK_EXCEPTION) {
            errorMessageId = R.string.yoauth_login_network_error;
        } else if (error == ErrorType.REQUEST_TOKEN_EXCEPTION) {
            errorMessageId = R.string.yoauth_login_request_token_failed;
        }
        new AlertDialog.Builder(this).setMessage(errorMessageId)
                .setTitle(R.string.yoauth_login_error_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Pressing OK ends the activity with a failed result, so a shown error
                        // always ends the login.
                        returnOAuthResult(false);
                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; the progress feature backs the
        // setProgress and setProgressBarVisibility calls made during page loads.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        this.setContentView(R.layout.oauth);
        boolean finish_with_error = true;

        Intent intent = getIntent();
        if (intent != null) {
            mNewUserToken = intent.getStringExtra("sign_up_user_token");
            mNewUserName = intent.getStringExtra("sign_up_user_name");

            // Login starts only when the intent has extras; with no intent or no extras the
            // activity logs an error and finishes at once.
            if (intent.getExtras() != null) {
                mLoginParam = intent.getParcelableExtra("oauth_login_param");
                finish_with_error = false;
                // doOAuth runs the request-token exchange from onCreate and then starts the
                // WebView load.
                doOAuth();
            }
        }

        if (finish_with_error) {
            if (Log.sLogLevel <= 6) {
                Log.e(YOAuthActivity.LOG_TAG, "login params is null");
            }
            finish();
        }

        if (mNewUserName != null) {
            if (Log.sLogLevel <= 2) {
                Log.v(YOAuthActivity.LOG_TAG, "new_username=" + mNewUserName);
            }
        }
    }

    /**
     * To capture all the state changes of WebView
     *
     */
    public class YOAuthWebViewClient extends WebViewClient {

        public static long $_classId = 2174111502L;

        /**
         * Set once a page starts at the callback URL; after that, shouldOverrideUrlLoading drops
         * further loads of the callback URL.
         */
        private boolean mHasRedirectedToCallbackUrl = false;

        private String mOAuth_Authorize_url;
        private String mOAuth_Callback_url;

        /**
         * Construct a new YOAuthWebViewClient
         *
         * @param authorize_url the authorization url
         * @param callback_url the url to go back to
         */
        public YOAuthWebViewClient(String authorize_url, String callback_url) {
            mOAuth_Authorize_url = authorize_url;
            mOAuth_Callback_url = callback_url;
        }

        /**
         * These turn an sms: link into an ACTION_SENDTO intent with an smsto: URI, carrying the
         * message text in the sms_body extra.
         */
        private static final String SMS_PREFIX = "smsto:";
        private static final String SMSURI_BODYPART = "?body=";
        private static final String SMSURI_SMSPART = "sms:";
        private static final String SMS_BODY = "sms_body";

        /**
         * Builds an SMS sending intent from an sms uri,
         * e.g. "sms:92500?body=START"
         */
        private final Intent constructSMSIntent(String smsUri) {
            //  urls with sms scheme
            // e.g. "sms:92500?body=START"
            final int prefix = smsUri.indexOf(SMSURI_SMSPART);
            final int body = smsUri.indexOf(SMSURI_BODYPART);

            // Both markers must exist, with sms: before ?body=. For example, "sms:92500" has no
            // ?body= and returns null.
            if (prefix == -1 || body == -1 || prefix > body) {
                return null;
            }

            // 6 is the length of ?body=, so for "sms:92500?body=START" (prefix 0, body 9) content
            // is substring(15) = START and prefixContent is substring(4, 9) = 92500, giving
            // smsto:92500.
            final String content = smsUri.substring(body + 6);
            if (Log.sLogLevel <= 2) {
                Log.v(LOG_TAG, "content=" + content);
            }

            final String prefixContent = smsUri.substring(
                    prefix + SMSURI_SMSPART.length(), body);
            if (Log.sLogLevel <= 2) {
                Log.v(LOG_TAG, "prefix=" + prefixContent);
            }

            final Uri smsIntentUri = Uri.parse(SMS_PREFIX + prefixContent);
            final Intent intent = new Intent(Intent.ACTION_SENDTO, smsIntentUri);
            intent.putExtra(SMS_BODY, content);

            return intent;
        }

        /**
         * Just for unit test
         */
        private void testConstructSMSIntent(String smsUri) {
            Log.d(LOG_TAG, "url:" + smsUri);
            Intent intent = constructSMSIntent(smsUri);
            if (null != intent) {
                Log.d(LOG_TAG, "data:" + intent.getData());
                Log.d(LOG_TAG, "sms_body:" + intent.getStringExtra(SMS_BODY));
            } else {
                Log.d(LOG_TAG, "returned Intent is null.");
            }
        }

        /**
         * Only for unit test
         */
        public void testConstructSMSIntent() {
            // The first input yields an intent; the other two lack sms: before ?body=, so they log
            // that null was returned.
            testConstructSMSIntent("sms:92500?body=START");
            testConstructSMSIntent("dfdfdf");
            testConstructSMSIntent("sms:92500");
        }

        public long $_getClassId() { return $_classId; }
        private YOAuthWebViewClient() { }
        @Override
        public void onPageStarted(WebView view, final java.lang.String url, final android.graphics.Bitmap favicon) {
            // $_getClassId returns $_classId unless a subclass overrides it; only when they match
            // does the WebViewClientSwazzledHooks pre-hook run before the page handling.
            if ($_getClassId() != $_classId)
            {onPageStartedInternal(view, url, favicon); return; }
            WebViewClientSwazzledHooks._preOnPageStarted(view,url,favicon);
            onPageStartedInternal(view, url, favicon);
        }

        private void onPageStartedInternal(WebView view, String url, Bitmap favicon) {
            // Matching is by prefix, so a callback URL with a query string still counts; loading
            // stops so that the callback page itself is not shown.
            if (url.startsWith(mOAuth_Callback_url)) {
                // getting verifier code succeeds
                mHasRedirectedToCallbackUrl = true;
                view.stopLoading();
                String code = Uri.parse(url).getQueryParameter(OAuth.OAUTH_VERIFIER);

                mVerifierCode = code;
                if (Log.sLogLevel <= 2) {
                    Log.v("YOAuthWebView", "VerifierCode=" + code);
                }
                // dispatchMessage runs handleMessage at once on this thread instead of queueing
                // it, so getAccessToken, including its network call, completes before
                // onPageStarted returns.
                Message msg = mHandler.obtainMessage(MESSAGE_CODE_GET_ACCESS);
                mHandler.dispatchMessage(msg);
            } else {
                // Every other page start shows the progress bar, which onPageFinished hides.
                YOAuthActivity.this.setProgressBarVisibility(true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            YOAuthActivity.this.setProgressBarVisibility(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Authorization pages are loaded into the same WebView rather than handed to another
            // app.
            if (url.startsWith(mOAuth_Authorize_url)) {
                /* Collect verifier code */
                view.loadUrl(url);
                return true;

            } else if (url.startsWith("sms")) {
                //Handle the sms scheme URIs
                Intent smsIntent = constructSMSIntent(url);
                // An sms link leaves the WebView through a messaging intent; a link that
                // constructSMSIntent cannot parse shows the URI error dialog, which ends the
                // login.
                if (null != smsIntent) {
                    startActivity(smsIntent);
                } else {
                    showErrorDialog(ErrorType.URI_EXCEPTION);
                }
                return true;
            } else if (url.startsWith("https://mlogin.yahoo.com/w/login/user?_err=NOLOGIN")) {
                // This login-error page restarts the flow with a fresh request token, using
                // whatever maxTry attempts remain.
                doOAuth(); /* Try getting request token again */
                return true;
            }
            // Other URLs load normally, except the callback URL once it has been handled, whose
            // load is dropped.
            return url.startsWith(mOAuth_Callback_url) && mHasRedirectedToCallbackUrl; /* Skip the load */
        }
    }
}
