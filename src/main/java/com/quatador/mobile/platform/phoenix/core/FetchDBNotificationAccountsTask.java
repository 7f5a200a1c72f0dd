package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the identity server to watch notifications for an account on this device's current push
 * token. Execute arguments: context, user name, passthru flag, account type. Does nothing while
 * there is no push token.
 */
public class FetchDBNotificationAccountsTask extends AsyncTask<Object, Void, Void> {

    public static String buildUrl(Context context) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(new AuthConfig(context).host)
                .appendEncodedPath("api/v3/users/@me/notifications/watch");
        AuthUrlBuilder urlBuilder = new AuthUrlBuilder(builder);
        return (urlBuilder.uriBuilder = urlBuilder.buildBaseUrl(context)).toString();
    }

    @Override
    public Void doInBackground(Object... params) {
        final Context context = (Context) params[0];
        String userName = (String) params[1];
        boolean passthruEnabled = (Boolean) params[2];
        String pushToken = ((AuthManager) AuthManager.getInstance(context)).getPushToken();
        if (TextUtils.isEmpty(pushToken)) {
            return null;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("pushToken", pushToken);
            body.put("passthru", passthruEnabled);
        } catch (JSONException e) {
            return null;
        }
        new AccountRequests().postJson(context, userName, buildUrl(context), body, new AccountRequests.ResponseCallback() {
            @Override
            public void onSuccess(@Nullable String response) {
                AnalyticsTracker.getInstance().logEvent("phnx_watch_notifications_success", null);
            }

            @Override
            public void onFailure(int errorCode, @Nullable HttpConnectionException errStream) {
                AnalyticsTracker.getInstance().logErrorEvent("phnx_watch_notifications_failure", errorCode, null);
            }
        });
        return null;
    }
}
