package com.quatador.mobile.platform.phoenix.core;

import android.net.Uri;

import java.util.Map;

/**
 * Handles token refresh results for a WebView client: on success reloads with the new tcrumb,
 * on failure logs and reports the error.
 */
public class WebViewRefreshResponse implements OnRefreshTokenResponse {

    public final Map params;
    public final BaseWebViewActivity.AuthWebViewClient webActivity;
    public final PhoenixAccount account;
    public final String redirectUrl;

    public WebViewRefreshResponse(BaseWebViewActivity.AuthWebViewClient authWebViewActivity, String redirectUrl, PhoenixAccount account, Map params) {
        this.webActivity = authWebViewActivity;
        this.redirectUrl = redirectUrl;
        this.account = account;
        this.params = params;
    }

    @Override
    public void onError(int errorCode) {
        // The error details are written into params itself, which is then logged.
        ErrorCodeMapper.putErrorDetails(params, errorCode);
        AnalyticsTracker.getInstance().logEvent("phnx_webview_refresh_oath_tokens_failure", params);
        BaseWebViewActivity.postToUiThread(webActivity.activity, R.string.phoenix_try_again_error);
    }

    @Override
    public void onSuccess() {
        // replace the tcrumb query parameter with the refreshed value
        String uri = PhoenixUtils.UriUtils.replaceQueryParameter(Uri.parse(redirectUrl), "tcrumb", account.getTcrumb()).toString();
        // The load is posted to the UI thread rather than run on the thread that delivered this
        // callback.
        webActivity.activity.runOnUiThread(() -> webActivity.activity.loadUrl(uri));
    }
}
