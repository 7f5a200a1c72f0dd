package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the account key prompts the server keeps for an account (those sent while this device
 * could not receive them) and stores the first one as the account's pending notification, which
 * PendingNotificationHandler shows. Execute arguments: context, user name, passthru flag, account
 * type.
 */
public class FetchDBNotificationAccountsTask extends AsyncTask<Object, Void, Void> {

    public static String buildUrl(Context context, boolean passthruEnabled) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(new AuthConfig(context).host)
                .appendEncodedPath("api/v3/users/@me/notifications")
                .appendQueryParameter("passthru", passthruEnabled ? "1" : "0");
        AuthUrlBuilder urlBuilder = new AuthUrlBuilder(builder);
        return (urlBuilder.uriBuilder = urlBuilder.buildBaseUrl(context)).toString();
    }

    @Override
    public Void doInBackground(Object... params) {
        final Context context = (Context) params[0];
        final String userName = (String) params[1];
        boolean passthruEnabled = (Boolean) params[2];
        new AccountRequests().sendRequest(context, userName, buildUrl(context, passthruEnabled), new AccountRequests.ResponseCallback() {
            @Override
            public void onSuccess(@Nullable String response) {
                PhoenixAccount account = (PhoenixAccount) AuthManager.getInstance(context).getAccount(userName);
                if (account == null || response == null) {
                    return;
                }
                try {
                    JSONArray notifications = new JSONObject(response).optJSONArray("notifications");
                    if (notifications != null && notifications.length() > 0) {
                        String pending = notifications.getJSONObject(0).toString();
                        // Only a prompt that parses is kept.
                        AuthInfo.parse(pending);
                        account.putUserData("account_pending_notif", pending);
                    }
                } catch (JSONException e) {
                    AnalyticsTracker.getInstance().logErrorEvent("phnx_fetch_pending_notifications_failure", 2, e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable HttpConnectionException errStream) {
                AnalyticsTracker.getInstance().logErrorEvent("phnx_fetch_pending_notifications_failure", errorCode,
                        errStream != null ? errStream.getMessage() : null);
            }
        });
        return null;
    }
}
