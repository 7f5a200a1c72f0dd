/*
 * Relays the outcome of YI13N's web view tracking: onCompleted echoes the error code to the Snoopy
 * log at Basic level or higher, then passes it on.
 */
package com.quatador.mobile.analytics;

import com.yahoo.uda.yi13n.YI13N;

/** Hands the result of YI13N's web view tracking to the caller of {@link OathAnalytics#trackWebView}. */
final class WebViewTrackingListener implements YI13N.CompletionCallback {

    final YSNSnoopy snoopy;
    final OathAnalytics.CompletionCallback callback;

    WebViewTrackingListener(YSNSnoopy snoopy, OathAnalytics.CompletionCallback callback) {
        this.snoopy = snoopy;
        this.callback = callback;
    }

    @Override
    public void onCompleted(int error) {
        if (snoopy.logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            SnoopyLog.log("TrackWebView - completed with " + error);
        }
        // A null callback is allowed; the result is then only logged.
        if (callback != null) {
            callback.onCompleted(error);
        }
    }
}
