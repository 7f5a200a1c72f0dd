/*
 * Shows at most one pending account-key notification. It finds the first active account whose
 * stored "account_pending_notif" data is non-empty, then clears that data if it has expired or
 * runs an AccountKeyTask on the push channel. Nothing is done while an
 * AccountKeyNotificationActivity is the tracked current activity.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;

import java.util.Set;

public class PendingNotificationHandler implements NotificationCallbacks.PendingNotifier {
    @Override
    public void showPendingNotification(@NonNull Context context) {
        AuthManager manager = (AuthManager) AuthManager.getInstance(context);
        Activity activity = manager.activityTracker.getActivity();
        if (activity instanceof AccountKeyNotificationActivity) {
            return;
        }
        Set<IAccount> accounts = manager.getAllAccounts();
        for (IAccount account : accounts) {
            PhoenixAccount phoenixAccount = (PhoenixAccount) account;
            String pendingNotif = phoenixAccount.accountManager.getUserData(phoenixAccount.account, "account_pending_notif");
            if (account.isActive() && !TextUtils.isEmpty(pendingNotif)) {
                AuthInfo authInfo;
                try {
                    authInfo = AuthInfo.parse(pendingNotif);
                } catch (JSONException e) {
                    // A payload that fails to parse ends the loop, so later accounts are not
                    // checked on this call.
                    break;
                }
                long millisLeft = PushNotificationUtils.getMillisUntilExpiry(authInfo.expiryTime);
                // clear notification if it is already expired
                if (millisLeft == 0L) {
                    phoenixAccount.clearPendingNotification();
                } else {
                    AccountKeyTask task = new AccountKeyTask(context);
                    task.channel = "push";

                    task.execute(authInfo);
                }
                // Only the first matching account is handled per call, whether its notification
                // was cleared or shown.
                break;
            }
        }
    }
}
