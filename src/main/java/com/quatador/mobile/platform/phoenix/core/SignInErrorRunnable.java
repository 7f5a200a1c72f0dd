/*
 * Shows a sign-in error dialog on the AuthActivity. It picks the no-internet message when the
 * exception carries AppAuth's network error code and a generic try-again message otherwise; the
 * given listener handles the dialog's result.
 */
package com.quatador.mobile.platform.phoenix.core;

import net.openid.appauth.AuthorizationException;

public class SignInErrorRunnable implements Runnable {
    public final AuthActivity activity;
    public final SignInException exception;
    public final AuthActivity.ErrorDialogListener callback;

    public SignInErrorRunnable(AuthActivity activity, SignInException exception, AuthActivity.ErrorDialogListener callback) {
        this.activity = activity;
        this.exception = exception;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null exception falls through to the generic message instead of failing on
        // getErrorCode.
        if (exception != null &&
                AuthorizationException.GeneralErrors.NETWORK_ERROR.code == this.exception.getErrorCode()) {
            AuthActivity.showErrorDialog(activity, activity.getString(R.string.phoenix_no_internet_connection), callback);
        } else {
            AuthActivity.showErrorDialog(activity, activity.getString(R.string.phoenix_try_again_error), callback);
        }
    }
}
