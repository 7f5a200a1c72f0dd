package com.quatador.mobile.platform.phoenix.core;

import android.hardware.biometrics.BiometricPrompt;

/**
 * Device credential check before an "enhanced" account section: once confirmed the section opens
 * as verified, the same as the credential result on older versions (request 456). A failure
 * leaves the account info screen as it is.
 */
public class DeviceCredentialCallback extends BiometricPrompt.AuthenticationCallback {

    public final AccountInfoActivity activity;

    public DeviceCredentialCallback(AccountInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        activity.openMemberCenter(activity.accountInfoItemUri, "1");
    }
}
