/*
 * Hosts the in-app web view browser and sends some URLs out of it. On creation the start URL is
 * checked for XR links first, then by a MiniBrowserUrlInterceptor built from the intent flag; any
 * URL sent elsewhere finishes the activity before it registers for account changes. Links followed
 * in the page go through the same two checks in the web view client. Login, logout and web view
 * init each schedule a delayed reload through a Handler and ForwardingRunnable.
 */
package com.yahoo.mobile.client.android.newsabu.minibrowser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.abuwebbrowser.AbuSimpleWebViewActivity;
import com.yahoo.mobile.client.android.abuwebbrowser.AbuWebViewClient;
import com.yahoo.mobile.client.android.abuwebbrowser.SimpleWebViewFragment;
import com.yahoo.mobile.client.android.abuwebbrowser.WebViewUtilKt;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.fragment.AlertDialogFragment;
import com.yahoo.mobile.client.android.newsabu.video.FullScreenWebChromeClient;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.mobile.common.util.ChrometabUtilKt;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.XRPageLinkOpener;

import org.jetbrains.annotations.Nullable;

public class MiniBrowserActivity extends AbuSimpleWebViewActivity implements HomerunAccountManager.AccountStateListener,
        SimpleWebViewFragment.WebViewClientProvider {
    // mini browser config
    // if true -> urls outside the configured lists are not opened in an external browser
    public static final String OPEN_ALLOWLIST_ONLY = "OPEN_ALLOWLIST_ONLY";
    private static final String TAG = MiniBrowserActivity.class.getSimpleName();
    /**
     * Created in onCreate and read by the web view client through getUrlInterceptor; it stays null
     * if onCreate returns before creating it.
     */
    private MiniBrowserUrlInterceptor urlInterceptor;
    /**
     * The no-argument Handler posts to the looper of the thread that constructs the activity,
     * normally the main thread.
     */
    private Handler handler = new Handler();

    public static final String DISABLE_SHARING = "Disable_Sharing";

    /**
     * The USE flags turn on overridePendingTransition, and the ID extras name the animation
     * resources, each defaulting to R.anim.no_animation when absent.
     */
    public static final String USE_START_ANIMATION = "USE_START_ANIMATION";
    public static final String USE_FINISH_ANIMATION = "USE_FINISH_ANIMATION";
    public static final String START_ENTER_ANIMATION_ID = "START_ENTER_ANIMATION_ID";
    public static final String START_EXIT_ANIMATION_ID = "START_EXIT_ANIMATION_ID";
    public static final String FINISH_ENTER_ANIMATION_ID = "FINISH_ENTER_ANIMATION_ID";
    public static final String FINISH_EXIT_ANIMATION_ID = "FINISH_EXIT_ANIMATION_ID";

    /**
     * Returns a respective intent for this Activity.
     *
     * @param context            application context.
     * @param externalUrl        the external url to load.
     * @return the intent.
     */
    public static Intent getIntent(Context context, String externalUrl) {
        // setClass retargets the base intent to this activity. OPEN_ALLOWLIST_ONLY false means a
        // URL matching no configured pattern is opened in the external browser.
        Intent intent = AbuSimpleWebViewActivity.getIntent(
                context,
                externalUrl,
                externalUrl,
                null,
                true,
                true);
        intent.setClass(context, MiniBrowserActivity.class);
        intent.putExtra(OPEN_ALLOWLIST_ONLY, false);
        return intent;
    }

    @Nullable
    @Override
    public FullScreenWebChromeClient getWebChromeClient() {
        return null;
    }

    @Nullable
    @Override
    public com.yahoo.mobile.client.android.abuwebbrowser.AbuWebViewClient getWebViewClient() {
        // Each navigation is checked for XR links first, then by the interceptor; returning true
        // keeps the web view from loading the URL itself.
        return new com.yahoo.mobile.client.android.abuwebbrowser.AbuWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (MiniBrowserActivity.bridgeInterceptXRPage(MiniBrowserActivity.this, url)) {
                    return true;
                }
                return getUrlInterceptor(MiniBrowserActivity.this).shouldOverrideUrlLoading(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops both the pull-to-refresh indicator and the progress view when loading
                // ends; onPageStarted turns the progress view back on.
                webViewFragment.setRefreshing(false);
                progressView.disableLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressView.enableLoading();
            }
        };
    }

    private boolean interceptXRPage(String url) {
        // Returns true for every XR link, even when the Chrome tab fails to open, so such a link
        // is never loaded in the web view; a failure only shows a toast.
        if (XRPageLinkOpener.INSTANCE.shouldIntercept(this, url)) {
            if (!openChromeTab(url)) {
                Toast.makeText(this, R.string.open_ar_page_error_text, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Set before super.onCreate and before any early finish, so the transition applies even
        // when the activity closes right away.
        setStartAnimation(intent);

        super.onCreate(savedInstanceState);
        String url = getUrlFromIntent(getIntent());
        if (url == null) {
            finish();
            return;
        }

        if (interceptXRPage(url)) {
            YCrashManager.leaveBreadcrumb("OpenMiniBrowser - XR: " + url);
            finish();
            return;
        }

        boolean isOpenAllowListOnly = getIntent().getBooleanExtra(OPEN_ALLOWLIST_ONLY, false);
        // ActivityUrlOpener serves as both the external-browser and the login opener, and
        // openChromeTab is passed as the ChromeTabOpener.
        urlInterceptor = new MiniBrowserUrlInterceptor(
                isOpenAllowListOnly,
                new ActivityUrlOpener(this),
                this::openChromeTab,
                new ActivityUrlOpener(this));
        // True means the URL was sent elsewhere or not opened at all, so the activity closes and
        // skips the account listener registration below.
        if (urlInterceptor.isIntercepted(url)) {
            YCrashManager.leaveBreadcrumb("OpenMiniBrowser - intercepted: " + url);
            finish();
            return;
        } else {
            YCrashManager.leaveBreadcrumb("OpenMiniBrowser:" + url);
        }
        HomerunAccountManager.getInstance().addListener(this);
        if (intent.getBooleanExtra(DISABLE_SHARING, false)) {
            shareButton.setVisibility(View.GONE);
        }
    }

    private boolean openChromeTab(String url) {
        // The returned success flag lets interceptXRPage and the interceptor choose their
        // fallback.
        return ChrometabUtilKt.openUriWithChromeTab(
                MiniBrowserActivity.this,
                url,
                false,
                null);
    }

    @Override
    public void finish() {
        // overridePendingTransition is called after super.finish so it sets the transition for
        // this closing activity.
        super.finish();
        setFinishAnimation(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HomerunAccountManager.getInstance().removeListener(this);
    }

    private void openExternalBrowser(String url, boolean finishIfNoHistory) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
            // Closes only when asked and the web view has no back history, so there is no earlier
            // page to return to.
            if (finishIfNoHistory && !webViewFragment.canGoBack()) {
                finish();
            }
        } catch (ActivityNotFoundException e) {
            // With no page to go back to, a toast shows the error and the activity closes;
            // otherwise a dialog keeps the user on the current page.
            if (finishIfNoHistory && !webViewFragment.canGoBack()) {
                Toast.makeText(
                        this,
                        getString(R.string.browser_msg_error_url, url),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                try {
                    AlertDialogFragment alertDialog = AlertDialogFragment.getInstance(
                            getString(R.string.browser_msg_error_url, url), false);
                    alertDialog.setButtonStyle(0);
                    alertDialog.show(getSupportFragmentManager(), "");
                } catch (IllegalStateException exception) {
                    exception.printStackTrace();
                    Toast.makeText(
                            this,
                            getString(R.string.browser_msg_error_url, url),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void openLoginPage() {
        HomerunAccountManager.getInstance().openSignInScreen();
    }

    @Override
    public void onLogin(String yid) {
        // Login and logout only schedule a reload; the text passed is logged when the reload runs.
        trackWebView("onLogin " + yid + " -> refresh webView");
    }

    @Override
    public void onLogout() {
        trackWebView("onLogout -> refresh webView");
    }

    private void reloadWebView(String uuid) {
        // The reload runs 100 ms after being posted, so the activity may have finished or been
        // destroyed by then.
        if (!isFinishing() && !isDestroyed()) {
            NewsLog.d(TAG, uuid);
            webViewFragment.onRefresh();
        }
    }

    private void refreshWebView(String uuid) {
        // Kind 0 makes ForwardingRunnable call bridgeRefreshWebView, which reaches reloadWebView
        // after the 100 ms delay.
        handler.postDelayed(new ForwardingRunnable(this, uuid, 0), 100L);
    }

    @Override
    public void onWebViewInitDone() {
        NewsLog.d(TAG, "onWebViewInitDone");
        trackWebView("refresh url after trackWebView()");
    }

    private void trackWebView(String uuid) {
        // No reload is scheduled while the fragment has no web view.
        if (webViewFragment.getWebView() == null) {
            NewsLog.d(TAG, "trackWebView webview = null");
            return;
        }
        // The callback given to track schedules the delayed reload; it returns null because the
        // callback type needs a return value.
        WebViewUtilKt.track(webViewFragment.getWebView(), this, TAG, () -> {
            refreshWebView(uuid);
            return null;
        });
    }

    private void setStartAnimation(Intent intent) {
        // Does nothing unless USE_START_ANIMATION is true; setFinishAnimation follows the same
        // rule with the FINISH extras.
        if (intent != null && intent.getBooleanExtra(USE_START_ANIMATION, false)) {
            overridePendingTransition(
                    intent.getIntExtra(START_ENTER_ANIMATION_ID, R.anim.no_animation),
                    intent.getIntExtra(START_EXIT_ANIMATION_ID, R.anim.no_animation));
        }
    }

    private void setFinishAnimation(Intent intent) {
        if (intent != null && intent.getBooleanExtra(USE_FINISH_ANIMATION, false)) {
            overridePendingTransition(
                    intent.getIntExtra(FINISH_ENTER_ANIMATION_ID, R.anim.no_animation),
                    intent.getIntExtra(FINISH_EXIT_ANIMATION_ID, R.anim.no_animation));
        }
    }

    // Static entry points used by ActivityUrlOpener, ForwardingRunnable and the web view client.
    public static void bridgeOpenExternalBrowser(MiniBrowserActivity activity, String url, boolean finishIfNoHistory) {
        activity.openExternalBrowser(url, finishIfNoHistory);
    }

    public static void bridgeRefreshWebView(MiniBrowserActivity activity, String uuid) {
        activity.reloadWebView(uuid);
    }

    public static void bridgeOpenLoginPage(MiniBrowserActivity activity) {
        activity.openLoginPage();
    }

    public static MiniBrowserUrlInterceptor getUrlInterceptor(MiniBrowserActivity activity) {
        return activity.urlInterceptor;
    }

    public static boolean bridgeInterceptXRPage(MiniBrowserActivity activity, String url) {
        return activity.interceptXRPage(url);
    }

}
