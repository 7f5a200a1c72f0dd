package com.quatador.mobile.platform.phoenix.core;

import android.hardware.biometrics.BiometricPrompt;

public class ManageAccountsAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final ManageAccountsActivity activity;

    public ManageAccountsAuthCallback(ManageAccountsActivity activity) {
        this.activity = activity;
    }

    @Override // android.hardware.biometrics.BiometricPrompt.AuthenticationCallback
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // 0 reports failure to the activity; success is reported as -1.
        this.activity.handleDeviceLockResult(0);
    }

    @Override // android.hardware.biometrics.BiometricPrompt.AuthenticationCallback
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        this.activity.handleDeviceLockResult(-1);
    }

    @Override // android.hardware.biometrics.BiometricPrompt.AuthenticationCallback
    public void onAuthenticationFailed() {
        // Called for each rejected attempt while the prompt stays open, so the final result is
        // left to the error or success callback.
        super.onAuthenticationFailed();
    }
}
