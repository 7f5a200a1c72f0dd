/*
 * Passes a successful profile result to the manage accounts screen by posting an ActionRunnable of
 * kind 3 onto its UI thread; errors are dropped.
 */
package com.quatador.mobile.platform.phoenix.core;

public class ManageAccountsCallback implements ProfileResultCallback {
    public final ManageAccountsActivity activity;

    public ManageAccountsCallback(ManageAccountsActivity activity) {
        this.activity = activity;
    }

    @Override // com.quatador.mobile.platform.phoenix.core.ProfileResultCallback
    public void onSuccess() {
        this.activity.runOnUiThread(new ActionRunnable(this, 3));
    }

    @Override // com.quatador.mobile.platform.phoenix.core.ProfileResultCallback
    public void onError(int code, String message) {
    }
}
