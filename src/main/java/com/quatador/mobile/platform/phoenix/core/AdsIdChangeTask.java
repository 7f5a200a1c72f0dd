/*
 * Runs off the main thread to push account privacy state after checking the advertising id. When
 * the privacy manager reports a changed id, each account with a valid device session has its
 * identity credentials ensured and is reported to the privacy manager, followed by one call with
 * null. Otherwise, if the auth manager's lifecycle observer is not tracking, the same accounts are
 * updated through the privacy helper instead. onPostExecute then marks the callback's target
 * observer as tracking.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.AsyncTask;

import com.quatador.mobile.privacy.IPrivacyTrapsManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * AsyncTask that checks whether the advertising id changed and updates the privacy state of the accounts.
 */
public class AdsIdChangeTask extends AsyncTask {
    public AdsIdChangeCallback callback;

    public interface AdsIdChangeCallback {
    }

    public AdsIdChangeTask(AdsIdChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // The first execute argument must be a Context, and every account must be a PhoenixAccount
        // for the casts below.
        final Context context = (Context)objects[0];
        IPrivacyTrapsManager privacyManager = PrivacyTrapsManager.with(context);
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        final Set<IAccount> accounts = AuthManager.getInstance(context).getAllAccounts();

        if (privacyManager.isGpAdsIdChanged()) {
            AnalyticsTracker.getInstance().track("phnx_gp_ads_id_is_changed", null);
            for (IAccount account : accounts) {
                if (!((PhoenixAccount)account).isDeviceSessionValid()) {
                    continue;
                }

                ((PhoenixAccount)account).ensureIdentityCredentials(context,
                        TimeUnit.MINUTES.toSeconds(1));
                // Credentials are ensured first, with 60 seconds from
                // TimeUnit.MINUTES.toSeconds(1) as the second argument, before the account is
                // converted and reported.
                privacyManager.onGpAdsIdChanged(authManager.getPrivacyHelper().toPrivacyAccount((PhoenixAccount)account));
            }
            // The null call follows the per-account calls, so it runs once even when no account
            // qualifies.
            privacyManager.onGpAdsIdChanged(null);

            AnalyticsTracker.getInstance().track("phnx_gp_ads_id_change_is_handled", null);
        } else if (!authManager.lifecycleObserver.isTracking) {
            for (IAccount account : accounts) {
                // only accounts with a valid device session are updated
                if (!((PhoenixAccount)account).isDeviceSessionValid()) {
                    continue;
                }

                ((PhoenixAccount)account).ensureIdentityCredentials(context,
                        TimeUnit.MINUTES.toSeconds(1));
                authManager.getPrivacyHelper().updateAccount(context, (PhoenixAccount)account);
            }
            authManager.getPrivacyHelper().updateAccount(context, null);
        }

        return null;
    }

    @Override
    public void onPostExecute(Object object) {
        Void unused = (Void) object;
        if (callback != null) {
            ((AppLifecycleObserver) ((ActivityResultBridge) callback).target).isTracking = true;
        }
    }
}
