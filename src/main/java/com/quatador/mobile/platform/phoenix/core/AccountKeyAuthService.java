/*
 * Work arrives through enqueueWork under the fixed JOB_ID. onHandleWork checks the extras and
 * turns the intent's action into approve or deny. It then rebuilds the prompt's path and query on
 * the configured identity host, adds the base URL parameters through AuthUrlBuilder, and posts the
 * JSON body through AccountRequests as the named user. The outcome is only recorded as an
 * analytics event; nothing is returned to the caller.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the answer to an account key prompt that was given from the notification's yes/no
 * buttons. The intent carries the action (NotificationReceiver's yes or no), the account's
 * "userName" and the prompt's "path"; the answer is posted to that path on the identity server.
 */
public class AccountKeyAuthService extends JobIntentService {
    /**
     * JobIntentService expects one job id per service class, so every enqueue for this class uses
     * this value.
     */
    public static final int JOB_ID = 1002;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, AccountKeyAuthService.class, JOB_ID, intent);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        String userName = intent.getStringExtra("userName");
        String path = intent.getStringExtra("path");
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(path)) {
            AnalyticsTracker.getInstance().trackEvent("phnx_account_key_notification_missing_info", null);
            return;
        }
        // Any action other than the yes action, including a missing action, is sent as a denial.
        boolean approved = NotificationReceiver.INTENT_ACTION_YES.equals(intent.getAction());
        Context context = getApplicationContext();
        Uri target = Uri.parse(path);
        // Only the encoded path and query of the pushed value are kept; its scheme and host, if
        // any, are replaced by https and the configured host.
        Uri.Builder uriBuilder = new Uri.Builder().scheme("https").authority(new AuthConfig(context).host)
                .appendEncodedPath(target.getEncodedPath()).encodedQuery(target.getEncodedQuery());
        AuthUrlBuilder builder = new AuthUrlBuilder(uriBuilder);
        // buildBaseUrl returns a builder that is stored back before toString, so the parameters it
        // adds become part of the URL.
        String url = (builder.uriBuilder = builder.buildBaseUrl(context)).toString();
        JSONObject body = new JSONObject();
        try {
            body.put("action", approved ? "approve" : "deny");
        } catch (JSONException e) {
            // If the body cannot be built, the answer is dropped and no event is logged.
            return;
        }
        new AccountRequests().postJson(context, userName, url, body, new AccountRequests.ResponseCallback() {
            @Override
            public void onSuccess(@Nullable String response) {
                AnalyticsTracker.getInstance().logEvent(approved ? "phnx_account_key_notification_yes"
                        : "phnx_account_key_notification_no", null);
            }

            @Override
            public void onFailure(int errorCode, @Nullable HttpConnectionException errStream) {
                AnalyticsTracker.getInstance().logErrorEvent("phnx_account_key_notification_failure", errorCode,
                        errStream != null ? errStream.getMessage() : null);
            }
        });
    }
}
