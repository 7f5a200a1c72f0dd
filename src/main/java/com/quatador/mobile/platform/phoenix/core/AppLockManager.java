package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * AppLockManager handles lock related operations.
 */
public class AppLockManager {
    /**
     * Lazily created shared instance. It holds no state of its own, so every method reads and
     * writes settings through the context it is given.
     */
    public static AppLockManager instance;

    public static AppLockManager getInstance() {
        if (instance == null) {
            synchronized (AppLockManager.class) {
                if (instance == null) {
                    // Created at most once under the class lock. The outer null check skips
                    // locking once the instance exists.
                    instance = new AppLockManager(); // This does not need context since all the functions inside take context as methods
                }
            }
        }
        return instance;
    }

    /**
     * Checks if device credentials (pin, password, etc) are supported.
     * @param context application's context
     * @return true if supported, otherwise false
     */
    public boolean isDeviceCredentialSupported(@NonNull Context context) {
        // From Android Q the biometric prompt can fall back to device credentials, so support is
        // assumed there with no further checks.
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (!supported) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                // Below Q, support needs a confirm-credential intent and an installed package to
                // handle it. A null intent means no secure lock screen is set.
                Intent confirmDeviceCredential = keyguardManager.createConfirmDeviceCredentialIntent("", "");
                supported = confirmDeviceCredential != null;
                if (supported) {
                    // Check for confirm device credential activity
                    PackageManager pm = context.getPackageManager();
                    try {
                        String packageName = confirmDeviceCredential.getPackage();
                        pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        // The package named by the intent is not installed, so the prompt could
                        // not be shown.
                        supported = false;
                    }
                }
            }
        }
        return supported;
    }

    /**
     * Gets the last unlocked time in ms.
     *
     * @param context application's context
     * @return last unlocked time in ms
     */
    public long getLastUnlockTime(@NonNull Context context) {
        return ((AuthManager) AuthManager.getInstance(context)).getAppBackgroundTime(context);
    }

    /**
     * Gets the app lock interval.
     * @param context application's context
     *
     * @return app lock interval
     */
    public long getLockInterval(@NonNull Context context) {
        return ((AuthManager) AuthManager.getInstance(context)).getAppLockInterval(context);
    }

    /**
     * Checks if account lock is in effect.
     *
     * @param context application's context
     * @return true if in effect otherwise false
     */
    public boolean isAccountLockEnabled(@NonNull Context context) {
        // The stored setting has no effect while the device has no screen lock; this returns false
        // then.
        return isDeviceSecure(context) && ((AuthManager) AuthManager.getInstance(context)).isAccountLockEnabled(context);
    }

    /**
     * Checks if app lock is in effect.
     *
     * @param context application's context
     * @return true if in effect otherwise false
     */
    public boolean isAppLockEnabled(@NonNull Context context) {
        return isDeviceSecure(context) && ((AuthManager) AuthManager.getInstance(context)).isAppLockEnabled(context);
    }

    /**
     * Checks if any account is locked.
     * @param context application's context
     *
     * @return true if any account is locked otherwise false
     */
    public boolean isAnyAccountLocked(@NonNull Context context) {
        // Without a device screen lock no account is reported as locked, whatever is stored.
        if (!isDeviceSecure(context)) {
            return false;
        }
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        List<IAccount> accounts = authManager.getAccountList();
        for (final IAccount account : accounts) {
            PhoenixAccount phoenixAccount = (PhoenixAccount) account;
            // An account counts as locked when its legacyTokenKey value parses as true, case
            // ignored; a missing value parses as false. setAppLockForAccounts writes this value.
            if (Boolean.parseBoolean(
                    phoenixAccount.getStoredValue(PhoenixAccount.legacyTokenKey))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if device has some security on it: pin, password, fingerprint, etc.
     *
     * @param context application's context
     * @return true if device is secure otherwise false
     */
    public boolean isDeviceSecure(@NonNull Context context) {
        // A null context is tolerated despite the annotation and reports the device as not secure.
        if (context == null) {
            return false;
        }
        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        boolean isSecure = false;

        if (keyguardManager != null) {
            // KeyguardManager.isDeviceSecure exists only from API 23; older releases use
            // isKeyguardSecure instead.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    && keyguardManager.isDeviceSecure()) {
                isSecure = true;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && keyguardManager.isKeyguardSecure()) {
                isSecure = true;
            }
        }
        return isSecure;
    }

    /**
     * Sets account lock.
     *
     * @param context application's context
     * @param enable true if account lock should be enabled otherwise false
     */
    public void setAccountLock(@NonNull Context context, boolean enable) {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        List<IAccount> accounts = authManager.getAccountList();

        // Accounts are updated under the PhoenixAccount class lock, the same lock the other
        // setters here take, so bulk updates do not interleave.
        synchronized (PhoenixAccount.class) {
            for (final IAccount account : accounts) {
                PhoenixAccount phoenixAccount = (PhoenixAccount) account;
                phoenixAccount.setSessionActive(enable);
            }
        }

        // The flag is stored and copied to loginHint, and accountToken is reset to false whichever
        // way the lock is set.
        AppLinkChecker.PreferenceHelper.putPhoenixBoolean(context, "account_lock", enable);
        AppLinkChecker.PreferenceHelper.putDefaultBoolean(context, AppLinkChecker.PreferenceHelper.loginHint, enable);
        AppLinkChecker.PreferenceHelper.putDefaultBoolean(context, AppLinkChecker.PreferenceHelper.accountToken, false);
    }

    /**
     * Sets app lock.
     *
     * @param context application's context
     * @param enable true if app lock should be enabled otherwise false
     */
    public void setAppLock(@NonNull Context context, boolean enable) {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        List<IAccount> accounts = authManager.getAccountList();

        synchronized (PhoenixAccount.class) {
            for (final IAccount account : accounts) {
                PhoenixAccount phoenixAccount = (PhoenixAccount) account;
                phoenixAccount.setSessionPrimary(enable);
            }
        }

        // The flag is stored and mirrored into refreshCookie.
        AppLinkChecker.PreferenceHelper.putPhoenixBoolean(context, "app_lock", enable);
        AppLinkChecker.PreferenceHelper.putDefaultBoolean(context, AppLinkChecker.PreferenceHelper.refreshCookie, enable);
    }

    /**
     * Sets app lock for accounts.
     *
     * @param context application's context
     * @param enable true if app lock should be enabled otherwise false
     */
    public void setAppLockForAccounts(@NonNull Context context, boolean enable) {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        // Writes the value isAnyAccountLocked reads, "true" or "false", for every account present
        // at this moment.
        synchronized (PhoenixAccount.class) {
            for (final IAccount account : authManager.getAccountList()) {
                PhoenixAccount phoenixAccount = (PhoenixAccount) account;
                phoenixAccount.putUserData(PhoenixAccount.legacyTokenKey, Boolean.toString(enable));
            }
        }
    }

    /**
     * Used to set app lock interval.
     *
     * @param context application's context
     * @param ms app lock interval in ms
     *
     */
    public void setAppLockInterval(@NonNull Context context, long ms) {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        List<IAccount> accounts = authManager.getAccountList();

        // Every account gets the same interval through setLastRefreshTime.
        synchronized (PhoenixAccount.class) {
            for (final IAccount account : accounts) {
                PhoenixAccount phoenixAccount = (PhoenixAccount) account;
                phoenixAccount.setLastRefreshTime(ms);
            }
        }

        AppLinkChecker.PreferenceHelper.putPhoenixLong(context, "app_lock_interval", ms);
        // The FIFTEEN_SECONDS interval is written to "lt" as 200 instead of its millisecond value.
        // Any other interval is written unchanged, so 60000 stays 60000. "app_lock_interval"
        // always keeps the value in ms.
        if (ms == TimeoutIntervals.FIFTEEN_SECONDS.value()) {
            AppLinkChecker.PreferenceHelper.putDefaultLong(context, "lt", 200L);
        } else {
            AppLinkChecker.PreferenceHelper.putDefaultLong(context, "lt", ms);
        }
    }

    /**
     * Checks if app is locked.
     *
     * @param context application's context
     * @return true if any account is locked, or if app lock is enabled and the time
     *         since the last unlock is negative or exceeds the app lock interval,
     *         otherwise false
     */
    @VisibleForTesting
    public boolean isAppLocked(@NonNull Context context) {
        // A locked account forces the lock screen even when app lock itself is off.
        if (isAnyAccountLocked(context)) {
            return true;
        }

        if (!isAppLockEnabled(context)) {
            return false;
        }

        // elapsedRealtime counts from boot, so the stored last unlock time is compared on that
        // same clock.
        long timeNow = SystemClock.elapsedRealtime();
        long interval = getLockInterval(context);
        long lastUnlockTime = getLastUnlockTime(context);
        if ((timeNow - lastUnlockTime) < 0) {
            // This can happen if device rebooted and cached lastUnlockTime is not updated yet
            return true;
        }

        // Locks only when strictly past the interval. With a 60000 ms interval and the last unlock
        // at 100000, now at 160000 stays unlocked and 160001 locks.
        return ((timeNow - lastUnlockTime) > interval);
    }

    /**
     * Launches app lock.
     *
     * @param context application's context
     */
    public void launchAppLock(@NonNull Context context) {
        Activity activity = ((AuthManager) AuthManager.getInstance(context)).activityTracker.getActivity();
        if (activity == null) {
            // With no tracked activity the lock screen starts from the given context, which needs
            // FLAG_ACTIVITY_NEW_TASK when that context is not an activity.
            Intent i = new Intent(context, AppLockActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            // Starting from the current activity keeps the lock screen in that activity's task.
            Intent i = new Intent(activity, AppLockActivity.class);
            activity.startActivity(i);
        }
    }

    /**
     * Uses biometric prompt to authenticate.
     *
     * @param activity application's activity
     * @param authenticationCallback biometric authentication callback
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void authenticateWithDeviceCredential(
            @NonNull Activity activity,
            BiometricPrompt.AuthenticationCallback authenticationCallback) {
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity);
        String title = activity.getResources().getString(R.string.phoenix_security_confirm_credentials_title);
        String subtitle = activity.getResources().getString(R.string.phoenix_security_confirm_credentials_subtitle);
        // Allowing device credentials lets the user pass with a PIN, pattern or password instead
        // of a biometric.
        BiometricPrompt prompt = builder.setDeviceCredentialAllowed(true)
                .setTitle(title)
                .setDescription(subtitle)
                .build();
        // Callbacks are posted to the main thread. The cancellation signal is not kept, so only
        // the user or the system ends the prompt.
        prompt.authenticate(new CancellationSignal(), new MainThreadExecutor(), authenticationCallback);
    }

    /**
     * Launches device credential prompt.
     *
     * @param activity activity
     * @param requestId activity request id
     */
    public void launchDeviceCredentialPrompt(@NonNull Activity activity, int requestId) {
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

        String title =
                activity.getResources().getString(R.string.phoenix_security_confirm_credentials_title);
        String subtitle =
                activity.getResources().getString(R.string.phoenix_security_confirm_credentials_subtitle);

        // With no keyguard service nothing is shown and no result comes back for requestId.
        if (km != null) {
            try {
                Intent confirmDeviceCredential = km.createConfirmDeviceCredentialIntent(title, subtitle);
                // The outcome arrives in the activity's onActivityResult under requestId.
                activity.startActivityForResult(confirmDeviceCredential, requestId);
            } catch (ActivityNotFoundException e) {
                // If no activity can show the prompt, an analytics event is logged and the caller
                // gets no result.
                AnalyticsTracker.getInstance().logEventWithInfo("phnx_app_lock_system_lock_not_shown",
                        e.getLocalizedMessage());
            }
        }
    }

    public static class MainThreadExecutor implements Executor {

        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NotNull Runnable command) {
            // Always posts, so the command runs on a later main-loop pass even when execute is
            // called on the main thread.
            mainHandler.post(command);
        }
    }
}
