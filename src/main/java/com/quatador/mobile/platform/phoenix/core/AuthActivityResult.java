package com.quatador.mobile.platform.phoenix.core;

import android.content.Intent;

/**
 * Error dialog listener holding an AuthActivity result code and data
 */
public final class AuthActivityResult implements AuthActivity.ErrorDialogListener {
    public final AuthActivity activity;
    public final int resultCode;
    public final Intent data;

    /**
     * The result code and data are captured here so they can be used after the error dialog
     * closes.
     */
    public AuthActivityResult(AuthActivity activity, int resultCode, Intent data) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.data = data;
    }

}
