/*
 * Hooks the process-wide lifecycle so session work runs when the app starts, resumes or goes to
 * the background; nothing fires until registerLifecycleObserver is called. onPause stamps one
 * elapsed-realtime value on every account and in two preferences, then clears isResumed. onResume
 * checks the authenticator, initialises SSO, sets isResumed, shows the app lock when it is both
 * enabled and locked, and starts an AdsIdChangeTask; onStart schedules the consent refresh.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.List;

class AppLifecycleObserver implements LifecycleObserver {

    public Context context;
    public boolean isResumed;
    public boolean isTracking;
    public SSOManager ssoManager;
    public PrivacyConsentRefreshJobManager consentRefreshManager;

    public AppLifecycleObserver(@NonNull Context context) {
        this.context = context;
        ssoManager = new SSOManager();
        consentRefreshManager = new PrivacyConsentRefreshJobManager(this.context);
    }

    /**
     * Register ProcessObserver to observer app states.
     */
    public final void registerLifecycleObserver() {
        // An IndexOutOfBoundsException gets one retry whose own failure is not caught; a
        // NoSuchFieldError is logged to analytics and the observer stays unregistered.
        try {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        } catch (IndexOutOfBoundsException excep1) {
            // Retry once when adding the observer fails this way
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        } catch (NoSuchFieldError excep2) {
            AnalyticsTracker.getInstance().logError("phnx_app_lifecycle_add_observer_failure",
                    excep2.getLocalizedMessage());
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Record when the app went to the background, on every account and in the preferences
        long elapsedRealtime = SystemClock.elapsedRealtime();
        List<IAccount> accounts = ((AuthManager) AuthManager.getInstance(context)).getAccountList();
        // Holding the PhoenixAccount class lock keeps this stamping from interleaving with other
        // blocks synchronized on that class.
        synchronized (PhoenixAccount.class) {
            for (IAccount account : accounts) {
                ((PhoenixAccount) account).setLastUpdateTime(elapsedRealtime);
            }
        }
        // SystemClock.elapsedRealtime counts from boot and ignores wall-clock changes, so readers
        // of these values must compare them with elapsedRealtime too.
        AppLinkChecker.PreferenceHelper.putPhoenixLong(context, "app_background_time", elapsedRealtime);
        AppLinkChecker.PreferenceHelper.putDefaultLong(context, "allts", elapsedRealtime);
        isResumed = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        AccountRecoveryManager.checkAuthenticator(context);
        ssoManager.initSSO(context);
        isResumed = true;
        AppLockManager appLockManager = AppLockManager.getInstance();
        // Both checks must hold; then the lock screen is launched and the lock flag is set for the
        // accounts.
        if (appLockManager.isAppLockEnabled(context) && appLockManager.isAppLocked(context)) {
            appLockManager.launchAppLock(context);
            appLockManager.setAppLockForAccounts(context, true);
        }
        AdsIdChangeTask.AdsIdChangeCallback callback = new ActivityResultBridge(this);
        new AdsIdChangeTask(callback).execute(context);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        consentRefreshManager.scheduleConsentRefreshIfEnabled(context);
    }
}
