/*
 * Unlocks the app after a successful biometric check: it logs the event, clears the activity's
 * waiting flag, turns app lock off for the accounts and finishes the lock screen. Failure and
 * error callbacks are not overridden, so they keep the platform's empty default behaviour.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.hardware.biometrics.BiometricPrompt;

public class AppLockBiometricCallback extends BiometricPrompt.AuthenticationCallback {
    public final AppLockActivity activity;

    public AppLockBiometricCallback(AppLockActivity activity) {
        this.activity = activity;
    }

    @Override // android.hardware.biometrics.BiometricPrompt.AuthenticationCallback
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        AnalyticsTracker.getInstance().trackEvent("phnx_app_lock_resolved", null);
        this.activity.isWaitingForCredential = false;
        AppLockManager.getInstance().setAppLockForAccounts(this.activity.getApplicationContext(), false);
        this.activity.finish();
    }
}
