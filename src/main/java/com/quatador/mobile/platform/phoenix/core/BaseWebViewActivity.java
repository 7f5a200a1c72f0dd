/*
 * Hosts an authentication web page in a WebView and seeds the WebView cookie store before any page
 * loads. onCreate reads the user name, inflates the view and calls loadUrl, which installs several
 * kinds of cookies and may refresh the account's identity cookies first. The shared static gate
 * pageLoadLock holds back logPageStart and URL overriding until that cookie setup has finished.
 * The inner AuthWebViewClient routes special mobile-exchange URLs to handleMobileExchangeUrl,
 * answers in-page XHR calls through the FIDO handlers, and ends the screen with a result when the
 * redirect URI is reached.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.InflateException;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.quatador.mobile.analytics.OathAnalytics;
import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.mobile.client.share.util.Util;

import io.embrace.android.embracesdk.WebViewClientSwazzledHooks;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply the start URL and the analytics screen name, and may replace the layout or the
 * base analytics parameters.
 */
public abstract class BaseWebViewActivity extends BaseAuthActivity {
    public static final String PARAM_KEY_OPEN_URL = "url";

    /**
     * Starts open; loadUrl closes it on its background path while cookies are prepared.
     * logPageStart and both shouldOverrideUrlLoading overloads call block() on it, so they wait
     * while it is closed. Being static, it is shared by every instance of every subclass.
     */
    @VisibleForTesting
    public static ConditionVariable pageLoadLock = new ConditionVariable(true);
    /**
     * Chooses which stored account supplies cookies; null or unknown names take the no-account
     * path in loadUrl.
     */
    public String userName;
    public WebView webView;
    public AuthWebViewClient webViewClient;
    public ProgressBar progressBar;
    public CookieManager cookieManager = null;
    /**
     * Counts cookie-refresh attempts from the page; it is saved across recreation, so the one
     * allowed retry is not reset by a rotation.
     */
    public int retryCount;
    /**
     * Sent back in the result by setResultWithUrl and cleared in onPageFinished once the WebView
     * has no back history.
     */
    public boolean federatedIdp = false;
    public boolean isPartnerAuthFlow = false;

    /**
     * Created lazily in onWebResourceRequest and kept, so the same instance later receives the
     * matching onActivityResult.
     */
    public FidoCredentialXHRRequestHandler fidoCredentialHandler;
    public FidoDeviceEligibilityXHRRequestHandler fidoDeviceEligibilityHandler;

    public abstract String getUrl();

    public abstract String getScreenName();

    /**
     * Default is null, so getPageParams builds a fresh map; an override's map is written into
     * directly.
     */
    public Map<String, Object> getBaseParams() {
        return null;
    }

    /**
     * Lets a background thread show a dialog that ends the screen, because dialogs must be shown
     * on the UI thread.
     */
    public static void postToUiThread(BaseWebViewActivity activity, final int resId) {
        activity.runOnUiThread(
                () -> AccountErrorHelper.showFinishingMessageDialog(activity, activity.getString(resId)));
    }

    public static String getDismissUrl(Context context) {
        Uri baseUri = Uri.parse(getMobileExchangeBaseUrl(context));
        return baseUri.buildUpon().appendPath("dismiss").toString();
    }

    /**
     * The domain comes from manifest metadata or a resource; an empty value throws here, which
     * also makes isBaseUrl throw.
     */
    public static String getMobileExchangeBaseUrl(Context context) {
        String topDomain =
                PhoenixUtils.AppConfig.getStringFromMetadataOrResource(
                        context,
                        "phoenix_oath_idp_top_level_domain",
                        PhoenixUtils.AppConfig.topLevelDomainResId);
        if (Util.isEmpty(topDomain)) {
            throw new IllegalArgumentException("oath_idp_top_level_domain is missing");
        }
        return String.format("https://mobileexchange.%s", topDomain);
    }

    /**
     * Below API 25 the night bits of uiMode are cleared, so a value of UI_MODE_NIGHT_YES |
     * UI_MODE_TYPE_NORMAL becomes just UI_MODE_TYPE_NORMAL. The system then sees an undefined
     * night mode instead of a forced one.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            int uiMode = overrideConfiguration.uiMode;
            uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
            overrideConfiguration.uiMode = uiMode;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Default is a new, empty, mutable map on every call; subclasses may override it.
     */
    public Map<String, String> getAdditionalHeaders() {
        return new HashMap<>();
    }

    /**
     * One client per activity; onCreate installs this same instance on the WebView.
     */
    public AuthWebViewClient getAndroidWebViewClient() {
        if (webViewClient == null) {
            webViewClient = new AuthWebViewClient();
        }
        return webViewClient;
    }

    /**
     * CookieSyncManager.createInstance runs before the first CookieManager.getInstance call, and
     * the manager is cached in the field afterwards. warmUpCookieManager makes this first call on
     * a helper thread.
     */
    public CookieManager getCookieManager() {
        if (this.cookieManager == null) {
            CookieSyncManager.createInstance(getApplicationContext());
            this.cookieManager = CookieManager.getInstance();
        }
        return this.cookieManager;
    }

    public Map<String, Object> getPageParams(String pageURL) {
        Map<String, Object> params = getBaseParams();
        if (!Util.isEmpty(pageURL)) {
            Uri uri = Uri.parse(pageURL);

            if (params != null) {
                params.put("p_path", uri.getPath());
            } else {
                params = new HashMap<>();
                params.put("p_path", uri.getPath());
            }
        }
        return params;
    }

    /**
     * Waits on pageLoadLock, logs phnx_<screen>_page_start, then posts the load to the UI thread.
     * The null check covers an onCreate where inflation failed and webView was never assigned.
     */
    public final void logPageStart(final String pageURl) {
        pageLoadLock.block();
        AnalyticsTracker.getInstance()
                .logEvent(new StringBuilder("phnx_")
                                .append(getScreenName())
                                .append("_page_start").toString(),
                        getPageParams(pageURl));
        runOnUiThread(
                () -> {
                    if (webView != null) {
                        webView.loadUrl(pageURl);
                    }
                });
    }

    /**
     * Loads pageUrl after installing cookies in two ways. With no stored account for userName,
     * work runs on the calling thread and only TrapActivity and AuthWebViewActivity go on to load;
     * any other subclass finishes. With an account, work moves to an AsyncTask thread behind the
     * closed pageLoadLock, and identity cookies are refreshed first when missing or close to
     * expiry.
     */
    public void loadUrl(final String pageUrl) {
        // CookieManager.getInstance() throws when the WebView package is missing or broken
        try {
            CookieManager.getInstance();
        } catch (Exception e) {
            // Matches on the message text because the WebView provider can report a missing
            // package through a generic exception.
            boolean isMissingWebViewPackage =
                    e.getMessage() != null && e.getMessage().contains("MissingWebViewPackageException");
            if (isMissingWebViewPackage) {
                AnalyticsTracker.getInstance().logErrorEvent("phnx_webview_exception", e.getClass().toString());
                AccountErrorHelper.showFinishingMessageDialog(this, getString(R.string.phoenix_webview_not_installed_error));
            } else if (e instanceof AndroidRuntimeException
                    && UiUtils.isCausedBy(e, InvocationTargetException.class)
                    && e.getCause().getCause() != null
                    && UiUtils.isCausedBy(e.getCause().getCause(), UnsatisfiedLinkError.class)) {
                AnalyticsTracker.getInstance().logErrorEvent("phnx_webview_exception", e.getClass().toString());
                AccountErrorHelper.showFinishingMessageDialog(this, getString(R.string.phoenix_wrong_webview_installed_error));
            } else {
                // Any other failure is rethrown unchanged. Java's precise rethrow allows this
                // without a throws clause, since the try block throws only unchecked exceptions.
                throw e;
            }
            // Both handled cases stop here; the dialog finishes the screen, so no page load is
            // attempted.
            return;
        }

        final PhoenixAccount account = (PhoenixAccount) AuthManager.getInstance(this).getAccount(userName);

        if (account == null) {
            warmUpCookieManager();
            setWVCookieToCookieManager();

            // Copies the cached cookie's name and value against its own domain, skipping it when
            // absent or expired.
            CookieData cookieData = BCookieProviderFactory.getDefault(this).getCachedCookieData();
            if (cookieData != null) {
                HttpCookie cookie = cookieData.telveVel;
                if (cookie != null && !cookie.hasExpired()) {
                    String domainName = cookie.getDomain();
                    String cookieData1 = cookie.getName() + "=" + cookie.getValue();
                    getCookieManager().setCookie(domainName, cookieData1);
                }
            }

            // The fsc value is written as-is as a cookie string for the sign-in host.
            String fsc = ((AuthManager) AuthManager.getInstance(this)).getFsc();
            if (!TextUtils.isEmpty(fsc)) {
                getCookieManager().setCookie("https://login.yahoo.com", fsc);
            }

            setAcookiesForUrl(pageUrl);

            // Only these two subclasses may load a page without an account; others end at once.
            if (this instanceof TrapActivity || this instanceof AuthWebViewActivity) {
                logPageStart(pageUrl);
            } else {
                finish();
            }

            return;
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Closes the shared gate so navigation and page-start logging wait until cookies
                // are in place.
                pageLoadLock.close();
                warmUpCookieManager();
                setWVCookieToCookieManager();
                setAcookiesForUrl(pageUrl);
                JSONObject remoteConfig = PhoenixRemoteConfigManager
                        .getInstance(BaseWebViewActivity.this)
                        .getDomainConfig();
                // How early, in seconds, identity cookies count as stale; remote config may
                // replace the default of 300.
                int thresholdSeconds = 300;
                if (remoteConfig != null) {
                    thresholdSeconds = remoteConfig.optInt("identity_credentials_refresh_threshold_in_seconds", 300);
                }
                // A sign-in action loads with the current identity cookies and skips the expiry
                // checks below.
                if ("phoenix_sign_in".equals(getIntent().getAction())) {
                    setBcookiesFromAccount(account);
                    pageLoadLock.open();
                    logPageStart(pageUrl);
                    return;
                }

                List<HttpCookie> identityCookies = account.getIdentityCookies();
                // On this path and the expiry path below, the method returns with pageLoadLock
                // still closed; the load is handed to CredentialRefreshCallback together with the
                // URL.
                if (identityCookies.isEmpty()) {
                    //If the identity cookies are empty, refresh them,
                    // and then load the URL in the finished callback of refreshing credentials
                    account.exchangeIdentityCredentials(BaseWebViewActivity.this, true, new CredentialRefreshCallback(BaseWebViewActivity.this, account, pageUrl));
                    return;
                }

                // A missing or non-numeric value throws NumberFormatException, since
                // Long.parseLong(null) does too, and expTime stays 0. That makes the remaining
                // time negative, so a refresh always follows.
                String expTimeString = account.accountManager.getUserData(account.account, "identity_credentials_expiry_time_epoch");
                long expTime = 0;
                try {
                    expTime = Long.parseLong(expTimeString);
                } catch (NumberFormatException e) {
                    // Ignore
                }

                // Remaining lifetime in seconds against the threshold. Expiry at now+200 with a
                // threshold of 300 gives 200 < 300 and a refresh; expiry at now+400 loads
                // directly.
                if ((expTime - (System.currentTimeMillis() / 1000)) < thresholdSeconds) {
                    //If the identity cookies were expired, refresh them,
                    // and then load the URL in the finished callback of refreshing credentials
                    account.exchangeIdentityCredentials(BaseWebViewActivity.this, true,
                            new CredentialRefreshCallback(BaseWebViewActivity.this, account, pageUrl));
                    return;
                }

                // Cookies are current, so they are installed and the gate reopened before the
                // load; logPageStart would block if the gate were still closed.
                setBcookiesFromAccount(account);
                pageLoadLock.open();
                logPageStart(pageUrl);
            }
        });
    }

    /**
     * Forces the first CookieManager creation onto a short-lived HandlerThread and blocks the
     * caller until that has run. The thread then quits after its queue drains.
     */
    @VisibleForTesting
    public void warmUpCookieManager() {
        ConditionVariable lock = new ConditionVariable();
        Handler handler;
        HandlerThread handlerThread = new HandlerThread("PhoenixBaseWebView");
        handlerThread.start();
        Looper logLooper = handlerThread.getLooper();
        handler = new Handler(logLooper);
        handler.post(() -> {
            getCookieManager();

            lock.open();
        });
        // Waits for the posted runnable to open the lock; close() after that has no effect on
        // later calls, since each call creates its own lock.
        lock.block();
        lock.close();
        handlerThread.quitSafely();
    }

    /**
     * URLs that URLUtil rejects are skipped. Otherwise A1, then A3 when present, then A1s are
     * written against the exact URL, in that order.
     */
    @VisibleForTesting
    public void setAcookiesForUrl(String url) {
        if (!URLUtil.isValidUrl(url)) {
            return;
        }

        ACookieData acookieData = ACookieProvider.getInstance(
                getApplicationContext()).getACookieByUrl(url);
        if (acookieData != null) {
            getCookieManager().setCookie(url, acookieData.getA1CookieString());
            if (acookieData.getA3CookieString() != null) {
                getCookieManager().setCookie(url, acookieData.getA3CookieString());
            }
            getCookieManager().setCookie(url, acookieData.getA1sCookieString());
        }
    }

    @VisibleForTesting
    public void setBcookiesFromAccount(PhoenixAccount account) {
        List<HttpCookie> identityCookies = account.getIdentityCookies();
        for (HttpCookie cookie : identityCookies) {
            if (cookie.getSecure()) {
                String url = new StringBuilder().append("https://").append(cookie.getDomain()).toString();
                getCookieManager().setCookie(url, cookie.toString());
            } else {
                getCookieManager().setCookie(cookie.getDomain(), cookie.toString());
            }
        }
    }

    /**
     * Results for the two FIDO request codes go to the handler that started them; when that
     * handler is gone, only an error event is logged. The super call runs for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 3438 || requestCode == 3437) {
            if (fidoCredentialHandler != null) {
                fidoCredentialHandler.handleActivityResult(requestCode, resultCode, data, this);
            } else {
                AnalyticsTracker.getInstance().logErrorEvent("xhr_request_handler_is_null", "Fido handler is null");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance keeps its user, retry count and partner flag; the keys must match
        // those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            userName = savedInstanceState.getString("saved_user_name");
            retryCount = savedInstanceState.getInt("com.quatador.mobile.platform.phoenix.core.BaseWebViewActivity.SavedRetryCount", 0);
            isPartnerAuthFlow = savedInstanceState.getBoolean("com.quatador.mobile.platform.phoenix.core.BaseWebViewActivity.SavedIsPartnerAuthFlow");
        } else {
            Intent intent = getIntent();
            userName = intent.getStringExtra("userName");
            // A fresh start takes the user from the "userName" extra and derives the partner flag
            // from the intent action.
            isPartnerAuthFlow = "phoenix_partner_auth".equals(getIntent().getAction());
            retryCount = 0;
        }

        // With no network the screen shows a dialog, logs a page error with code 1 and returns
        // before any view is inflated or page loaded. The put calls require getPageParams to
        // return a map, which it does whenever getUrl() is not empty.
        if (!AccountNetworkAPI.isNetworkConnected(getApplicationContext())) {
            showNoNetworkDialog(null);
            Map<String, Object> params = getPageParams(getUrl());
            params.put("error_code", 1);
            params.put("p_e_msg", "No Network");
            AnalyticsTracker.getInstance()
                    .logEvent(
                            new StringBuilder("phnx_")
                                    .append(getScreenName())
                                    .append("_page_error").toString(), params);
            return;
        }

        try {
            setContentView();
            webView = findViewById(R.id.webView);
            // The theme attribute's string decides the background: any value containing "dark"
            // gets opaque black, anything else opaque white.
            String theme = (String) UiUtils.ThemeAttributes.resolveAttr(this, R.attr.phoenixTheme).string;
            if (theme.contains("dark")) {
                webView.setBackgroundColor(0xFF000000);
            } else {
                webView.setBackgroundColor(0xFFFFFFFF);
            }
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            progressBar = findViewById(R.id.progressBar);
            webView.setWebViewClient(getAndroidWebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(true);
            // JavaScript is switched on because the hosted pages call back through XHR URLs
            // handled in onWebResourceRequest.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        } catch (Exception e) {
            // Inflation and WebView-provider failures show a finishing dialog instead of crashing;
            // other exceptions are rethrown. After the dialog, control still reaches loadUrl with
            // webView possibly unset.
            if (e instanceof IllegalArgumentException ||
                    e instanceof InflateException ||
                    e instanceof InvocationTargetException ||
                    UiUtils.isCausedBy(e, PackageManager.NameNotFoundException.class)) {
                AnalyticsTracker.getInstance().logErrorEvent("phnx_webview_exception", e.getClass().toString());
                AccountErrorHelper.showFinishingMessageDialog(this, getString(R.string.phoenix_webview_name_not_found_error));
            } else {
                throw e;
            }
        }

        loadUrl(getUrl());
    }

    /**
     * Receives every mobile-exchange action that handleMobileExchangeUrl does not handle itself.
     * The default only finishes on "dismiss"; subclasses may override it to handle more.
     */
    public void onMobileExchangeWithAction(Context context, String action, HashMap<String, String> params) {
        if ("dismiss".equals(action)) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("saved_user_name", userName);
        outState.putInt("com.quatador.mobile.platform.phoenix.core.BaseWebViewActivity.SavedRetryCount", retryCount);
        outState.putBoolean("com.quatador.mobile.platform.phoenix.core.BaseWebViewActivity.SavedIsPartnerAuthFlow", isPartnerAuthFlow);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets FLAG_SECURE before super.onStart unless the app is debuggable or was installed from a
     * store that PhoenixUtils treats as trusted.
     */
    @Override
    public void onStart() {
        // prevent screen capture and recording
        if (!PhoenixUtils.AppInstallInfo.isDebuggable(getApplicationContext()) && !PhoenixUtils.AppInstallInfo.isInstalledFromTrustedStore(getApplicationContext())) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        super.onStart();
    }

    /**
     * Returns a synthetic response for the three XHR endpoints and null for every other URL, which
     * lets the WebView fetch normally. Matching is by prefix, so query strings after the endpoint
     * path still match.
     */
    public WebResourceResponse onWebResourceRequest(String url) {
        WebResourceResponse response = null;

        // Android xHR interface to request FIDO data
        if (url.startsWith(XHRRequestBaseHandler.getXHRRequestUrl(this, "/phoenix/v1/getSecurityKey")) || url.startsWith(XHRRequestBaseHandler.getXHRRequestUrl(this, "/phoenix/v1/createSecurityKey"))) {
            if (fidoCredentialHandler == null) {
                fidoCredentialHandler = new FidoCredentialXHRRequestHandler();
            }
            response = fidoCredentialHandler.handleXHRRequestAndReturnResponse(this, url);
        } else if (url.startsWith(XHRRequestBaseHandler.getXHRRequestUrl(this, "/phoenix/v1/getDeviceCapability"))) {
            if (fidoDeviceEligibilityHandler == null) {
                fidoDeviceEligibilityHandler = new FidoDeviceEligibilityXHRRequestHandler();
            }
            response = fidoDeviceEligibilityHandler.handleXHRRequestAndReturnResponse(this, url);
        }

        return response;
    }

    /**
     * Does nothing once the screen is finishing. Otherwise it hides the spinner and shows a dialog
     * that ends the screen.
     */
    @VisibleForTesting
    public void showRetryError() {
        if (isFinishing()) return;

        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }

        AccountErrorHelper.showFinishingMessageDialog(this, getString(R.string.phoenix_try_again_error));
    }

    /**
     * Connects WebView callbacks to the activity: URL interception, XHR answers, error logging and
     * spinner handling.
     */
    public class AuthWebViewClient extends WebViewClient {
        /** The screen this client loads pages for. */
        public final BaseWebViewActivity activity = BaseWebViewActivity.this;

        /**
         * Compares by prefix against the configured redirect URI; a new AuthConfig is built for
         * each call.
         */
        public final boolean isFinishUrl(String urlString) {
            AuthConfig authConfig = new AuthConfig(BaseWebViewActivity.this);
            return !TextUtils.isEmpty(urlString) && urlString.startsWith(authConfig.getRedirectUri().toString());
        }

        public boolean isBaseUrl(String urlString) {
            // Prefix match on the mobile-exchange base; an empty URL is never a base URL.
            return !TextUtils.isEmpty(urlString) && urlString.startsWith(getMobileExchangeBaseUrl(BaseWebViewActivity.this));
        }

        /**
         * The action is the URL path without its leading slash: ".../refresh_cookies?done=X" gives
         * "refresh_cookies". An empty path gives "", which falls to onMobileExchangeWithAction.
         * Query parameters are copied into a plain map only for that fallback.
         */
        public final void handleMobileExchangeUrl(Context context, String pageUrl) {
            Uri uri = Uri.parse(pageUrl);
            String action = "";
            String path = uri.getPath();
            if (path.length() > 0) {
                action = path.substring(1);
            }

            Map<String, Object> params = getPageParams(pageUrl);
            HashMap<String, String> queryParameters = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                queryParameters.put(name, uri.getQueryParameter(name));
            }

            if ("refresh_cookies".equals(action)) {
                AnalyticsTracker.getInstance().logEvent("phnx_webview_refresh_cookies", params);
                // One refresh per screen: the first request passes with retryCount 0, and any
                // later one gets the retry error.
                if (retryCount >= 1) {
                    AnalyticsTracker.getInstance().logEvent("phnx_webview_refresh_cookies_max_retry", params);
                    showRetryError();
                    return;
                }

                // The return URL is taken from "done", then ".done", then the screen's own start
                // URL.
                String done = uri.getQueryParameter("done");
                if (Util.isEmpty(done)) {
                    done = uri.getQueryParameter(".done");
                }
                if (Util.isEmpty(done)) {
                    done = BaseWebViewActivity.this.getUrl();
                }

                if (Util.isEmpty(userName)) {
                    showRetryError();
                    return;
                }

                PhoenixAccount account = (PhoenixAccount) AuthManager.getInstance(context).getAccount(userName);
                if (account != null) {
                    // The attempt is counted before the exchange, so a failing refresh still uses
                    // up the single retry.
                    retryCount++;

                    // The calling thread blocks until CookieRefreshCallback, which receives the
                    // lock, opens it.
                    ConditionVariable lock = new ConditionVariable();
                    account.exchangeIdentityCredentials(context, true, new CookieRefreshCallback(this, done, lock, params));
                    lock.block();
                    lock.close();
                } else {
                    AnalyticsTracker.getInstance().logEvent("phnx_webview_refresh_cookies_no_account", params);
                    showRetryError();
                }
            } else if ("refresh_oath_tokens".equals(action)) {
                AnalyticsTracker.getInstance().logEvent("phnx_webview_refresh_oath_tokens", params);
                // Pages to reopen after the token refresh default to the start URL when "openUrl"
                // is absent.
                String openUrl = uri.getQueryParameter("openUrl");
                if (Util.isEmpty(openUrl)) {
                    openUrl = BaseWebViewActivity.this.getUrl();
                }
                if (Util.isEmpty(userName)) {
                    showRetryError();
                    return;
                }
                PhoenixAccount account = (PhoenixAccount) AuthManager.getInstance(context).getAccount(userName);
                if (account != null) {
                    WebViewRefreshResponse osr = new WebViewRefreshResponse(this, openUrl, account, params);
                    // A valid device session runs an OAuth token exchange, with the device secret
                    // as actor and the ID token as subject. An invalid session reports error 2 to
                    // the response object on the shared thread pool.
                    if (account.isDeviceSessionValid()) {
                        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
                        AuthConfig mAuthConfig = new AuthConfig(context);
                        String deviceSecret = account.getDeviceSecret();
                        SignInTokenListener internalListener = new SignInTokenListener(account, authManager, account, context, osr);
                        String idToken = account.getIdToken();
                        if (!TextUtils.isEmpty(deviceSecret) && !TextUtils.isEmpty(idToken)) {
                            Map<String, String> headers = AuthHelper.buildHeaders(context, account);
                            String assertedClientId = mAuthConfig.clientId;
                            Map<String, String> dcrParams = new HashMap<>();
                            // With DCR enabled on API 23 or later, and only when assertion
                            // parameters come back non-empty, the request is sent under the DCR
                            // client id instead of the configured one.
                            if (AuthHelper.isDcrEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                String dcrClientId = AuthHelper.getDcrClientId(context);
                                dcrParams = AuthHelper.getClientAssertionParams(context, mAuthConfig, dcrClientId);
                                if (!dcrParams.isEmpty())
                                    assertedClientId = dcrClientId;
                            }
                            Uri.Builder oauthBuilder = new Uri.Builder().scheme("https").authority(AuthConfig.buildIdpHost(context));
                            String audience = oauthBuilder.build().toString();
                            Map<String, String> tokenParams = new HashMap<>();
                            tokenParams.put("client_id", assertedClientId);
                            tokenParams.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
                            tokenParams.put("requested_token_type", "urn:ietf:params:oauth:token-type:id_token");
                            tokenParams.put("audience", audience);
                            tokenParams.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
                            tokenParams.put("actor_token", deviceSecret);
                            tokenParams.put("subject_token_type", "urn:ietf:params:oauth:token-type:id_token");
                            tokenParams.put("subject_token", idToken);
                            // DCR assertion parameters are added after the fixed fields, so a key
                            // present in both takes the DCR value; device parameters from both
                            // helpers are added last.
                            tokenParams.putAll(dcrParams);
                            AuthHelper.addDeviceParams(context, tokenParams);
                            AuthUrlBuilder.addDeviceParams(context, tokenParams);
                            String getAccessTokenUrl = AuthUrlBuilder.encodeQuery(tokenParams);

                            AccountNetworkAPI.getInstance(context).postForm(context, mAuthConfig.getTokenUri().toString(), headers, getAccessTokenUrl, new TokenResponseHandler(internalListener));
                        } else {
                            // Without a device secret or an ID token no request is sent and the
                            // listener fails at once with -21.
                            internalListener.onFailure(-21);
                        }
                    } else {
                        Runnable errorTask = new ErrorReportRunnable(osr, 2);
                        ThreadPoolExecutorSingleton.getInstance().execute(errorTask);
                    }
                } else {
                    showRetryError();
                }
            } else if ("openurl".equals(action)) {
                AnalyticsTracker.getInstance().logEvent("phnx_open_url", params);
                String openUrl = uri.getQueryParameter(PARAM_KEY_OPEN_URL);
                // Hands the URL to an external app; when no activity can view it, the URL is
                // loaded inside this WebView through loadUrl, which repeats the cookie setup.
                try {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    AnalyticsTracker.getInstance().logEvent("phnx_no_browser", null);
                    loadUrl(openUrl);
                }
            } else {
                onMobileExchangeWithAction(context, action, queryParameters);
            }
        }

        /**
         * Only sets the result; the callers finish the activity themselves afterwards.
         */
        public final void setResultWithUrl(String url) {
            Intent data = new Intent();
            data.setData(Uri.parse(url));
            data.putExtra("com.quatador.mobile.platform.phoenix.core.AuthActivity.federatedIdp", federatedIdp);
            setResult(RESULT_OK, data);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Waits for the gate so no navigation is decided before loadUrl has finished
            // installing cookies.
            pageLoadLock.block();

            // Mobile-exchange URLs are consumed, and the finish check runs on its own, so a URL
            // can be both handled and end the screen. Returning true keeps the WebView from
            // loading the URL itself.
            boolean isOverriden = isBaseUrl(url);
            if (isOverriden) {
                handleMobileExchangeUrl(view.getContext(), url);
            }

            if (isFinishUrl(url)) {
                isOverriden = true;
                setResultWithUrl(url);
                finish();
            }

            return isOverriden;
        }

        @SuppressWarnings("deprecation")
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse wrr = onWebResourceRequest(url);
            // Falls back to the default WebViewClient behaviour whenever onWebResourceRequest has
            // no answer.
            return wrr == null ? super.shouldInterceptRequest(view, url) : wrr;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The default implementation forwards main-frame errors to the deprecated overload
            // below, which does the logging.
            super.onReceivedError(view, request, error);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Logs every reported load failure as a page error with the WebView's code and
            // description.
            Map<String, Object> params = getPageParams(failingUrl);
            params.put("error_code", errorCode);
            params.put("p_e_msg", description);
            AnalyticsTracker.getInstance()
                    .logEvent(new StringBuilder("phnx_")
                                    .append(getScreenName())
                                    .append("_page_error").toString(),
                            params);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse wrr = onWebResourceRequest(request.getUrl().toString());
            return wrr == null ? super.shouldInterceptRequest(view, request.getUrl().toString()) : wrr;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same decision as the String overload, for API 24 and later where the request object
            // is passed.
            pageLoadLock.block();

            boolean isOverriden = isBaseUrl(request.getUrl().toString());
            if (isOverriden) {
                handleMobileExchangeUrl(view.getContext(), request.getUrl().toString());
            }

            if (isFinishUrl(request.getUrl().toString())) {
                isOverriden = true;
                setResultWithUrl(request.getUrl().toString());
                finish();
            }

            return isOverriden;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The spinner is hidden once any page finishes.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            // With no back history the user is at the first page again, so a federated sign-in no
            // longer applies.
            if (!webView.canGoBack()) {
                federatedIdp = false;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Logs the primary SSL error code, shows the finishing retry dialog, and cancels the
            // request instead of proceeding.
            Map<String, Object> params = getPageParams(view.getUrl());
            params.put("error_code", error.getPrimaryError());
            params.put("p_e_msg", "SSL Error");
            AnalyticsTracker.getInstance()
                    .logEvent(new StringBuilder("phnx_")
                                    .append(getScreenName())
                                    .append("_page_error").toString(),
                            params);
            showRetryError();
            handler.cancel();
            view.stopLoading();
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Starts an AsyncTask and returns at once; the cookie is written later from onPostExecute.
     */
    @VisibleForTesting
    public void setWVCookieToCookieManager() {
        CookieSyncTask task = new CookieSyncTask(getCookieManager());
        task.execute(new Void[0]);
    }

    /**
     * Fetches the analytics WebView cookie in the background and writes it into the cookie
     * manager. Only a weak reference to the manager is held.
     */
    public static class CookieSyncTask extends AsyncTask<Void, Void, HttpCookie> {
        public WeakReference<CookieManager> cookieManagerRef;

        public CookieSyncTask(CookieManager cookieManager) {
            cookieManagerRef = new WeakReference<>(cookieManager);
        }

        @Override
        public HttpCookie doInBackground(Void... voids) {
            return OathAnalytics.getWVCookie();
        }

        @Override
        public void onPostExecute(HttpCookie cookie) {
            if (cookie != null && cookieManagerRef.get() != null) {
                String mainCookieValue = cookie.toString();
                if (!mainCookieValue.contains(" Secure")) {
                    mainCookieValue = mainCookieValue.concat(cookie.getSecure() ? "; Secure" : "");
                }
                if (!mainCookieValue.contains(" HttpOnly")) {
                    mainCookieValue = mainCookieValue.concat("; HttpOnly");
                }
                if (!mainCookieValue.contains(" MaxAge=")) {
                    mainCookieValue = mainCookieValue.concat(new StringBuilder("; MaxAge=").append(cookie.getMaxAge()).toString());
                }
                if (mainCookieValue.contains(" Secure")) {
                    String url = new StringBuilder("https://").append(cookie.getDomain()).toString();
                    cookieManagerRef.get().setCookie(url, mainCookieValue);
                } else {
                    cookieManagerRef.get().setCookie(cookie.getDomain(), mainCookieValue);
                }
            }
        }
    }

    /**
     * In airplane mode the user gets a two-button dialog whose second button leads to settings.
     * Otherwise a one-button message is shown, with a title only when one is given. Neither dialog
     * can be cancelled by back or an outside tap, and neither is shown once the screen is
     * finishing.
     */
    public void showNoNetworkDialog(String title) {
        boolean isAirPlaneModeOn = Settings.Global.getInt(getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        if (isAirPlaneModeOn) {
            Dialog dialog = new Dialog(this);
            CustomDialogHelper.generateTwoVerticalButtonDialog(dialog,
                    getString(R.string.phoenix_login_airplane_title),
                    getString(R.string.phoenix_login_airplane_mode),
                    getString(R.string.phoenix_cancel),
                    new DialogActionClickListener(this, dialog, 0),
                    getString(R.string.phoenix_android_settings),
                    new DialogClickListener(this, dialog, 0));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) dialog.show();
        } else {
            Dialog dialog = new Dialog(this);
            if (TextUtils.isEmpty(title)) {
                CustomDialogHelper.generateOneButtonDialog(dialog,
                        getString(R.string.phoenix_no_internet_connection_and_try_again),
                        getString(R.string.phoenix_ok),
                        new DialogActionClickListener(this, dialog, 1));
            } else {
                CustomDialogHelper.generateOneButtonDialogWithTitle(dialog,
                        title,
                        getString(R.string.phoenix_no_internet_connection),
                        getString(R.string.phoenix_ok),
                        new DialogClickListener(this, dialog, 1));
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) dialog.show();
        }
    }

    /**
     * A finishing screen only logs an error. Otherwise a blocking two-button dialog offers to
     * continue for userName or to cancel.
     */
    public void showInvalidRefreshTokenDialog(String userName) {
        if (isFinishing()) {
            AnalyticsTracker.getInstance().logErrorEvent("phnx_webview_activity_is_finished", null);
            return;
        }
        Dialog dialog = new Dialog(this);
        CustomDialogHelper.generateTwoVerticalButtonDialog(dialog,
                this.getString(R.string.phoenix_unable_to_turn_on_account),
                this.getString(R.string.phoenix_invalid_refresh_token_error),
                this.getString(R.string.phoenix_continue),
                new DialogButtonClickListener(this, dialog, userName, 1),
                this.getString(R.string.phoenix_cancel),
                new DialogActionClickListener(this, dialog, 2));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Subclasses may override this to pick another layout; it must still provide R.id.webView,
     * because onCreate looks it up right after this call.
     */
    public void setContentView() {
        setContentViewOverridden(R.layout.phoenix_webview);
    }

    public void setContentViewOverridden(int layoutResID) {
        setContentView(layoutResID);
    }
}
