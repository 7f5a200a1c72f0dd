/*
 * Checks the status of a pushed account-key request in the background. If the server answers with
 * a show action, it opens the account-key notification screen on the main thread. doInBackground
 * stores the AuthInfo, builds an HTTPS URL from the configured host and the request's status path,
 * sends it for the matching account, and blocks until the callback hands back the ActionResponse.
 * onPostExecute then checks the account and the device again before building the intent. The
 * optional channel field, set before execution, is added to the URL and passed on to the screen.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ConditionVariable;

import androidx.annotation.VisibleForTesting;

import com.yahoo.mobile.client.share.util.Util;

import java.lang.ref.WeakReference;

public class AccountKeyTask extends AsyncTask {
    public String channel;
    public WeakReference<Context> contextRef;
    @VisibleForTesting
    public AuthInfo request;
    public AccountRequests client = new AccountRequests();

    public AccountKeyTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override // android.os.AsyncTask
    public Object doInBackground(Object[] params) {
        ActionResponse doActionGet;
        // The request is kept in a field because onPostExecute later reads its guid and
        // displayType.
        this.request = (AuthInfo) params[0];
        AuthConfig config = new AuthConfig(this.contextRef.get());
        Context context = this.contextRef.get();
        String authority = config.host;
        Uri target = Uri.parse(this.request.statusPath);
        Uri.Builder builder = new Uri.Builder();
        // Only the path and query of statusPath are kept; its scheme and host are replaced by
        // https and the configured host.
        builder.scheme("https").authority(authority).appendEncodedPath(target.getEncodedPath()).encodedQuery(target.getEncodedQuery());
        if (this.channel != null) {
            builder.appendQueryParameter("channel", this.channel);
        }
        AuthUrlBuilder authUrlBuilder = new AuthUrlBuilder(builder);
        // The built base URL is also written back into the builder's own uriBuilder field.
        String url = (authUrlBuilder.uriBuilder = authUrlBuilder.buildBaseUrl(context)).toString();
        Context context2 = this.contextRef.get();
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context2);
        ConditionVariable conditionVariable = new ConditionVariable();
        PhoenixAccount account = (PhoenixAccount) authManager.getAccountByGuid(this.request.guid);
        // An unknown guid yields null without sending any request, so onPostExecute then does
        // nothing.
        if (account == null) {
            doActionGet = null;
        } else {
            ActionResponse[] actionResponseArr = new ActionResponse[1];
            this.client.sendRequest(context2, account.getUserName(), url, new SignalingResultCallback(this, actionResponseArr, conditionVariable));
            // Wait until the callback has stored the response and opened the condition
            conditionVariable.block();
            doActionGet = actionResponseArr[0];
        }
        return doActionGet;
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Object result) {
        ActionResponse response = (ActionResponse) result;
        if (response != null && this.contextRef.get() != null) {
            String action = response.action;
            String path = response.path;
            AuthManager authManager = (AuthManager) AuthManager.getInstance(this.contextRef.get());
            PhoenixAccount authenticatedAccount = (PhoenixAccount) authManager.getAccountByGuid(this.request.guid);
            // A missing token, an invalid device session, any action other than show, an empty
            // path or disabled notifications each drop the response silently.
            if (authenticatedAccount == null || !authenticatedAccount.hasToken() || !authenticatedAccount.isDeviceSessionValid() || !"show".equals(action) || Util.isEmpty(path) || !PushNotificationUtils.areNotificationsEnabled(this.contextRef.get())) {
                return;
            }
            Context context = this.contextRef.get();
            String username = authenticatedAccount.getUserName();
            String channel = this.channel;
            String displayType = this.request.displayType;
            Intent intent = new Intent(context, AccountKeyNotificationActivity.class);
            intent.putExtra("userName", username);
            // Any display type other than fullScreen, including null, asks for the partial screen.
            intent.putExtra("show_partial_screen", !"fullScreen".equals(displayType));
            intent.putExtra("path", path);
            intent.putExtra("channel", channel);
            // The screen is started only from a currently tracked activity; if there is none,
            // nothing is shown.
            Activity activity = authManager.activityTracker.getActivity();
            if (activity != null) {
                activity.startActivity(intent);
            }
        }
    }
}
