/*
 * Runs one of two account maintenance passes on the calling thread, chosen by mode. Mode 0 first
 * collects the filtered accounts that hold a token and an identity access token. It refreshes
 * credentials that expire soon and fetches profiles for valid device sessions. It then compares
 * the SDK level, notification setting, camera permission, device name and stored version with the
 * values saved earlier. When any tracked change is found, it restarts the per-account task for
 * every collected account. Any other mode copies the app lock settings into each account that is
 * not signed in and marks it signed in.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class AccountMaintenanceRunnable implements Runnable {

    public final int mode;
    public final AuthManager authManager;
    public final Application application;

    public AccountMaintenanceRunnable(AuthManager authManager, Application application, int mode) {
        this.mode = mode;
        this.authManager = authManager;
        this.application = application;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        // Only mode 0 runs the maintenance pass; every other value, negative ones included, goes
        // to the sign-in pass in default.
        switch(this.mode) {
            case 0: {
                final Context applicationContext = this.application;
                final boolean mSdkVersionChanged;
                final boolean mpushChanged;
                final boolean mCameraPermissionChanged;
                boolean mDeviceNameChanged;
                boolean mPhoenixVersionChanged;
                String deviceName;

                Account[] accounts = authManager.getFilteredAccounts();
                List phoenixAccounts;
                // Only accounts whose copy reports a token and a non-empty identity access token
                // are kept. A null or empty array gives an immutable empty list, so the later
                // loops do nothing and no task is started.
                if (!Util.isEmpty(accounts)) {
                    phoenixAccounts = new ArrayList();

                    for (Account account : accounts) {
                        PhoenixAccount copyAccount = new PhoenixAccount(authManager.accountManager, account);
                        if(copyAccount.hasToken() && !TextUtils.isEmpty(copyAccount.getIdentityAccessToken())) {
                            phoenixAccounts.add(copyAccount);
                        }
                    }
                } else {
                    phoenixAccounts = Collections.emptyList();
                }

                Iterator accountIterator = phoenixAccounts.iterator();

                PhoenixAccount thisAccount;
                while(accountIterator.hasNext()) {
                    thisAccount = (PhoenixAccount)((IAccount)accountIterator.next());
                    if(thisAccount.isCredentialsExpiringSoon(applicationContext)) {
                        // The refresh is started with a null callback, so its outcome is not
                        // observed here.
                        thisAccount.refreshAccessToken(applicationContext, (AccountCallback)null, "refresh_token");
                    }
                }

                accountIterator = phoenixAccounts.iterator();

                while(accountIterator.hasNext()) {
                    thisAccount = (PhoenixAccount)((IAccount)accountIterator.next());
                    if(thisAccount.isDeviceSessionValid()) {
                        final AuthManager authmgr = (AuthManager)AuthManager.getInstance(applicationContext);
                        final INotificationManager nMgr = authmgr.notificationManager;

                        // Profile fetches are rate limited only when the notification manager is
                        // one of the two named classes. With any other manager, or none, the fetch
                        // runs on every pass.
                        final boolean bFetchUserProfile = nMgr != null
                                && (nMgr.getClass().getName().equals("com.quatador.mobile.platform.phoenix.core.NotificationManagerMSDK")
                                || nMgr.getClass().getName().equals("com.quatador.mobile.platform.phoenix.core.NotificationManagerShadowfax"));

                        // Epoch seconds, the same unit as the stored fetch_user_profile_time_epoch
                        // value.
                        final long curTime = System.currentTimeMillis() / 1000L;
                        final String lastFetchTimeString = thisAccount.accountManager.getUserData(thisAccount.account, "fetch_user_profile_time_epoch");
                        long lastFetchTime = 0L;

                        // Long.parseLong throws NumberFormatException for a missing (null) or
                        // non-numeric value. That leaves lastFetchTime at 0, so the gap becomes
                        // the full current epoch time.
                        try {
                            lastFetchTime = Long.parseLong(lastFetchTimeString);
                        } catch (NumberFormatException e) {
                            // keep 0 when no valid fetch time is stored
                        }

                        // Example with a rate limited manager: last fetch 1000 and now 1000 +
                        // SECONDS_PER_DAY gives a gap equal to the limit, so there is no fetch.
                        // One second later there is a fetch, since the test is strictly greater.
                        if(!bFetchUserProfile || curTime - lastFetchTime > PhoenixAccount.SECONDS_PER_DAY) {
                            thisAccount.fetchUserProfile(applicationContext, (AccountCallback) null);
                        }
                    }
                }

                // Each flag below compares a live value with a saved one, and a missing saved
                // value reads as 0 or false. So on the first run, a device with notifications
                // enabled counts push as changed.
                final long sdkVersion = Build.VERSION.SDK_INT;
                final long savedSdkVersion = applicationContext.getSharedPreferences("phoenix_preferences", 0)
                        .getLong("android_system_version", 0L);
                String phoenixVersion = AppLinkChecker.PreferenceHelper.getPhoenixString(applicationContext, "phoenix_version");
                deviceName = PhoenixUtils.DeviceInfo.getDeviceName(applicationContext);
                final String oldDeviceName = AppLinkChecker.PreferenceHelper.getPhoenixString(applicationContext, "device_name");

                final boolean mPushSettingEnabled = NotificationManagerCompat.from(applicationContext).areNotificationsEnabled();
                final boolean mPushEnabled = applicationContext.getSharedPreferences("phoenix_preferences", 0)
                        .getBoolean("push_enabled", false);
                final boolean mCameraPermission = ContextCompat.checkSelfPermission(applicationContext, "android.permission.CAMERA") == 0;
                final boolean mCameraPermissionHistory = applicationContext.getSharedPreferences("phoenix_preferences", 0)
                        .getBoolean("camera_permission_granted", false);
                mpushChanged = mPushSettingEnabled != mPushEnabled;
                mSdkVersionChanged = sdkVersion != savedSdkVersion;
                mCameraPermissionChanged = mCameraPermission != mCameraPermissionHistory;

                // bostonEnabled gathers whether the push, SDK or camera check calls for the
                // account tasks to restart. The push setting is saved whenever it differs.
                boolean bostonEnabled = mpushChanged;
                if(mpushChanged) {
                    AppLinkChecker.PreferenceHelper.putPhoenixBoolean(applicationContext, "push_enabled", mPushSettingEnabled);
                }

                // The saved SDK level is rewritten, and counts as a change, only while the saved
                // value is below 23. Example: saved 0 and running 30 stores 30 and sets the flag;
                // saved 30 and running 33 does neither.
                if(mSdkVersionChanged && savedSdkVersion < 23L) {
                    AppLinkChecker.PreferenceHelper.putPhoenixLong(applicationContext, "android_system_version", sdkVersion);
                    bostonEnabled = true;
                }

                // Camera permission changes count, and are saved, only when the running SDK level
                // is below 23.
                if(mCameraPermissionChanged && sdkVersion < 23L) {
                    AppLinkChecker.PreferenceHelper.putPhoenixBoolean(applicationContext, "camera_permission_granted", mCameraPermission);
                    bostonEnabled = true;
                }

                // A new device name is saved and marks a change, including when no name was stored
                // before (oldDeviceName null).
                if(!deviceName.equals(oldDeviceName)) {
                    mDeviceNameChanged = true;
                    AppLinkChecker.PreferenceHelper.putPhoenixString(applicationContext, "device_name", deviceName);
                } else {
                    mDeviceNameChanged = false;
                }

                try {
                    // compare the stored version with 8.11.0 part by part
                    String[] currentParts = phoenixVersion.split("\\.");
                    String[] minimumParts = "8.11.0".split("\\.");
                    // Example: stored "8.9.3" compares 8 with 8, then 9 with 11, so comparison
                    // becomes -1, the flag is set and "8.24.1" is saved. Stored "8.11" pads its
                    // missing part with 0, compares equal and changes nothing.
                    int comparison = 0;
                    for (int index = 0; index < currentParts.length || index < minimumParts.length; index++) {
                        int current = index < currentParts.length ? Integer.parseInt(currentParts[index]) : 0;
                        int minimum = index < minimumParts.length ? Integer.parseInt(minimumParts[index]) : 0;
                        if (current < minimum) {
                            comparison = -1;
                            break;
                        }
                        if (current > minimum) {
                            comparison = 1;
                            break;
                        }
                    }
                    if(comparison < 0) {
                        mPhoenixVersionChanged = true;
                        AppLinkChecker.PreferenceHelper.putPhoenixString(applicationContext, "phoenix_version", "8.24.1");
                    } else {
                        mPhoenixVersionChanged = false;
                    }
                } catch (Exception e) {
                    // A null stored version, or a non-numeric part such as "8.x", throws inside
                    // the try block. It is then logged and treated as unchanged.
                    mPhoenixVersionChanged = false;
                    AnalyticsTracker.getInstance().logErrorEvent("phnx_version_comparison_failure",
                            "Version number " + phoenixVersion + " is invalid");
                }

                // One change is enough to restart the task for every collected account. An empty
                // push token is only logged and does not skip the account.
                if(bostonEnabled || mDeviceNameChanged || mPhoenixVersionChanged) {
                    accountIterator = phoenixAccounts.iterator();

                    while(accountIterator.hasNext()) {
                        PhoenixAccount copyPhoenixAccount = (PhoenixAccount)((IAccount)accountIterator.next());
                        if(TextUtils.isEmpty(authManager.getPushToken())) {
                            AnalyticsTracker.getInstance().logErrorEvent("phnx_push_token_get_with_null_or_empty_AuthManager_registerDeviceForAccountsIfRequired", authManager.getPushToken());
                        }

                        authManager.startTaskForAccount(copyPhoenixAccount, false);
                    }
                }
                break;
            }

            default: {
                final Application app = this.application;
                // Each account is cast to PhoenixAccount, so any other IAccount implementation
                // throws ClassCastException here.
                final List<IAccount> allAccounts = authManager.getAccountList();

                // Limit the process to accounts that aren't signed in.
                final List<IAccount> notSignedInAccounts = new ArrayList<>();
                for (final IAccount account : allAccounts) {
                    if (!((PhoenixAccount) account).isSignedIn()) {
                        notSignedInAccounts.add(account);
                    }
                }

                // The four app lock values are read once and copied into every account that is not
                // signed in, which is then marked signed in. The lock interval goes to
                // setLastRefreshTime and the last unlock time to setLastUpdateTime.
                if (!notSignedInAccounts.isEmpty()) {
                    // Retrieve app lock configs only once.
                    final AppLockManager appLockManager = AppLockManager.getInstance();
                    final boolean appLockSessionActive = appLockManager.isAccountLockEnabled(app);
                    final boolean appLockSessionPrimary = appLockManager.isAppLockEnabled(app);
                    final long lastRefreshTime = appLockManager.getLockInterval(app);
                    final long lastUpdateTime = appLockManager.getLastUnlockTime(app);

                    for (final IAccount account : notSignedInAccounts) {
                        if (!((PhoenixAccount) account).isSignedIn()) {
                            ((PhoenixAccount) account).setSessionActive(appLockSessionActive);
                            ((PhoenixAccount) account).setSessionPrimary(appLockSessionPrimary);
                            ((PhoenixAccount) account).setLastRefreshTime(lastRefreshTime);
                            ((PhoenixAccount) account).setLastUpdateTime(lastUpdateTime);
                            ((PhoenixAccount) account).setSignedIn(true);
                        }
                    }
                }
            }
        }
    }

}
