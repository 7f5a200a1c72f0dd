/*
 * Fetches in the background the server's decision on a sign-in prompt for one account, then shows
 * or updates an in-app QR notification dialog on the UI thread. doInBackground builds an https URL
 * from the configured host and the status path. It sends a request for the account found by guid
 * and returns whatever ActionResponse the ResultCaptureCallback stored. onPostExecute shows the
 * dialog only if the action is "show" and the account, the notification setting and the foreground
 * activity all qualify.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

/** AsyncTask to get the login prompt response. */
public class SignInPromptTask extends AsyncTask {

    public AccountRequests client = new AccountRequests();

    /**
     * The weak reference does not keep the context alive. Each use reads it again, and
     * onPostExecute returns early if the context is gone.
     */
    public WeakReference<Context> contextRef;

    @VisibleForTesting
    public AuthInfo params;

    public SignInPromptTask(final Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public Object doInBackground(final Object ...param) {
        // The first argument must be an AuthInfo. It is kept in a field because onPostExecute
        // reads the guid and alert texts from it.
        params = (AuthInfo) param[0];

        // Assemble the url.
        final AuthConfig config = new AuthConfig(contextRef.get());
        final Context context = contextRef.get();

        String host = config.host;

        Uri dirtyUri = Uri.parse(params.statusPath);
        Uri.Builder cleanUri = new Uri.Builder();

        cleanUri.scheme("https").authority(host).appendEncodedPath(dirtyUri.getEncodedPath()).encodedQuery(dirtyUri.getEncodedQuery());
        AuthUrlBuilder urlBuilder = new AuthUrlBuilder(cleanUri);
        // The result of buildBaseUrl replaces the builder's uriBuilder before it is turned into a
        // string.
        String url = (urlBuilder.uriBuilder = urlBuilder.buildBaseUrl(context)).toString();

        // Stub in a return param, which will get populated in the completion handler.
        final ActionResponse[] results = new ActionResponse[1];

        final Context context1 = contextRef.get();
        PhoenixAccount keySource = (PhoenixAccount) ((AuthManager) AuthManager.getInstance(context1)).getAccountByGuid(params.guid);
        // An unknown guid ends the task with null, so onPostExecute does nothing.
        if (keySource == null) {
            return null;
        } else {
            // Credentials for the account are ensured before the request is sent.
            keySource.ensureIdentityCredentials(context1, 0L);
            ResultCaptureCallback callback = new ResultCaptureCallback(this, results);
            client.sendRequest(context1, keySource.getUserName(), url, callback);
            // Returns whatever the callback has stored in results[0] by the time sendRequest
            // returns; an empty slot yields null.
            return results[0];
        }


    }

    @Override
    public void onPostExecute(final Object responseParam) {
        ActionResponse response = (ActionResponse) responseParam;

        // A null response, or a context that is gone, ends here without a prompt.
        if (response == null || contextRef.get() == null) {
            return;
        }
        final String action = response.action;

        // Check for a sign in attempt on current account being prompted.
        final Context context = contextRef.get();
        final AuthManager authManager = (AuthManager) AuthManager.getInstance(context);

        // (1) device session is valid and account has token.
        // (2) notifications are enabled.
        final PhoenixAccount account = (PhoenixAccount) authManager.getAccountByGuid(params.guid);
        // If any of these checks fails, no prompt is shown: the account or its token is missing,
        // the device session is invalid, the action is anything but "show", or notifications are
        // disabled.
        if (account == null || !account.hasToken() || !account.isDeviceSessionValid()
        || !"show".equals(action) || !PushNotificationUtils.areNotificationsEnabled(contextRef.get())) {
            return;
        }

        // (3) prompt in foreground context
        FragmentActivity activity = (FragmentActivity) authManager.activityTracker.getActivity();
        // Only a tracked foreground activity can host the dialog, and never the QR scanner screen.
        if (activity == null || activity instanceof QrScannerActivity) {
            return;
        }

        // Launch a dialog fragment.
        final Bundle result = new Bundle();
        // The bundle either becomes the arguments of a new dialog or is read back to update an
        // existing one.
        result.putString("com.yahoo.android.account.auth.alert.message", params.alert);
        result.putString("com.yahoo.android.account.auth.alert.subtitle", params.alertSubtitle);
        result.putString("com.yahoo.android.account.auth.no", params.noV3);
        result.putString("guid", params.guid);

        final FragmentManager fm = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();

        // If the dialog already exists, update its reject url and guid; otherwise add a new one.
        final QRInAppNotificationDialogFragment
                dialog = (QRInAppNotificationDialogFragment) fm.findFragmentByTag("QRInAppNotificationDialogFragment");
        // A dialog found by tag is updated in place instead of adding a second one. It gets only
        // the reject URL and guid, and keeps its old message and subtitle.
        if (dialog != null) {
            dialog.setRejectSignInUrl(result.getString("com.yahoo.android.account.auth.no"));
            dialog.setGuid(result.getString("guid"));
        } else {
            final Fragment newDialog = new QRInAppNotificationDialogFragment();
            newDialog.setArguments(result);
            // Adding under the same tag lets a later prompt find this dialog through
            // findFragmentByTag.
            transaction.add(newDialog, "QRInAppNotificationDialogFragment").commit();
        }

        // Logged in both cases, including when an existing dialog was only updated.
        AnalyticsTracker.getInstance().trackEvent("phnx_qr_comet_notification_shown", null);
    }
}
