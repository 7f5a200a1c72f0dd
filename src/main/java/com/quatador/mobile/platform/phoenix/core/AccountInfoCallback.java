/*
 * Hands a successful profile result to the account info screen by posting an ActionRunnable of
 * kind 2 onto its UI thread, and ignores errors.
 */
package com.quatador.mobile.platform.phoenix.core;

public class AccountInfoCallback implements ProfileResultCallback {
    public final AccountInfoActivity activity;

    public AccountInfoCallback(AccountInfoActivity activity) {
        this.activity = activity;
    }

    @Override // com.quatador.mobile.platform.phoenix.core.ProfileResultCallback
    public void onSuccess() {
        this.activity.runOnUiThread(new ActionRunnable(this, 2));
    }

    @Override // com.quatador.mobile.platform.phoenix.core.ProfileResultCallback
    public void onError(int code, String message) {
    }
}
