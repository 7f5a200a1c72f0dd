package com.quatador.mobile.platform.phoenix.core;

import android.os.ConditionVariable;

import java.util.Map;

/**
 * Callback for the webview cookie refresh.
 */
public class CookieRefreshCallback implements OnRefreshTokenResponse {
    /**
     * Opened last, so a thread blocked on condition resumes only after the failure has been
     * tracked and posted.
     */
    public final BaseWebViewActivity.AuthWebViewClient webViewClient;
    public final String url;
    public final ConditionVariable condition;
    public final Map errorParams;

    /**
     * @param webViewClient {@link BaseWebViewActivity.AuthWebViewClient} whose activity is updated
     * @param url           the string handed to the UI thread task on success
     * @param condition     {@link ConditionVariable} opened once the refresh call finishes
     * @param errorParams   hash map used to store error information before sending error tracker
     */
    public CookieRefreshCallback(BaseWebViewActivity.AuthWebViewClient webViewClient, String url, ConditionVariable condition, Map errorParams) {
        this.webViewClient = webViewClient;
        this.url = url;
        this.condition = condition;
        this.errorParams = errorParams;
    }

    @Override
    public void onError(int errorCode) {
        ErrorCodeMapper.putErrorDetails(errorParams, errorCode);
        AnalyticsTracker.getInstance().track("phnx_webview_refresh_cookies_failure", errorParams);
        BaseWebViewActivity.postToUiThread(webViewClient.activity, R.string.phoenix_try_again_error);
        condition.open();
    }

    @Override
    public void onSuccess() {
        // The UI task may only be queued here, so condition can open before that task has run.
        webViewClient.activity.runOnUiThread(new androidx.constraintlayout.motion.widget.PhoenixUiRunnable(this, url, 15));
        condition.open();
    }
}
