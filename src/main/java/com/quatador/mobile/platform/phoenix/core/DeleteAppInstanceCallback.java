package com.quatador.mobile.platform.phoenix.core;

/**
 * Answer to the app instance deletion. The caller removes the stored app instance and reports
 * to its listener whatever the server says; this logs the server's answer.
 */
public class DeleteAppInstanceCallback implements AccountNetworkAPI.ResponseCallback {
    public final AuthHelper authHelper;
    public final DeleteAppInstanceAccountResponseListener listener;

    public DeleteAppInstanceCallback(AuthHelper authHelper, DeleteAppInstanceAccountResponseListener listener) {
        this.authHelper = authHelper;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String body) {
        AnalyticsTracker.getInstance().logEvent("phnx_delete_app_instance_success", null);
    }

    @Override
    public void onFailure(int reason, HttpConnectionException e) {
        AnalyticsTracker.getInstance().logErrorEventWithCode("phnx_delete_app_instance_failure", reason,
                e != null ? e.getMessage() : null);
    }
}
