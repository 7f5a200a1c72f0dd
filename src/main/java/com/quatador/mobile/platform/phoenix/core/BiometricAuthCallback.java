/*
 * Handles a successful biometric prompt by asking AuthManager for the account matching the picker
 * activity's userName and passing that account to the picker's selectAccount; the other prompt
 * callbacks keep BiometricPrompt.AuthenticationCallback's default behavior.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.hardware.biometrics.BiometricPrompt;

public class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback{
    public final AccountPickerActivity accountPickerActivity;
    public final Activity activity;
    public BiometricAuthCallback(AccountPickerActivity accountPickerActivity, Activity activity) {
        this.accountPickerActivity = accountPickerActivity;
        this.activity = activity;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        IAccount account = ((AuthManager) AuthManager.getInstance(activity)).findAccountByUserName(accountPickerActivity.userName);
        accountPickerActivity.selectAccount(account);
    }
}
