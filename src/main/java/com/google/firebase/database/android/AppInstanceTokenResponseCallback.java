/*
 * Adapts the AppAuth token-request callback to the sign-in library's callback and calls onResult
 * exactly once per completion. The three branches are checked in order: an exception, then a
 * response, then neither.
 */
package com.google.firebase.database.android;

import android.app.Activity;
import android.content.Intent;

import com.quatador.mobile.platform.phoenix.core.AppInstanceAccount;
import com.quatador.mobile.platform.phoenix.core.AuthHelper;
import com.quatador.mobile.platform.phoenix.core.SignInException;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

/**
 * The sign-in library's token-request result for the app instance account's client credentials:
 * the new access token goes back to the caller, an AppAuth error as a failed sign-in (9001).
 */
public final class AppInstanceTokenResponseCallback implements AuthorizationService.TokenResponseCallback {

    /**
     * The account is stored here but not used by the code shown.
     */
    private final AuthHelper.SignInCallback callback;
    private final AppInstanceAccount account;

    public AppInstanceTokenResponseCallback(AuthHelper.SignInCallback callback, AppInstanceAccount account) {
        this.callback = callback;
        this.account = account;
    }

    @Override
    public void onTokenRequestCompleted(TokenResponse response, AuthorizationException exception) {
        if (exception != null) {
            // An exception wins even when a response is also present. Its AppAuth code and
            // description are carried into the SignInException.
            callback.onResult(9001, null, new SignInException(exception.code, exception.errorDescription, true));
        } else if (response != null) {
            // Only the access token is passed back, under the extra "access_token"; the response's
            // other fields are dropped.
            callback.onResult(Activity.RESULT_OK, new Intent().putExtra("access_token", response.accessToken), null);
        } else {
            // When both arguments are null, a fixed error code of 11 is used, and the last
            // argument is false, unlike in the exception branch.
            callback.onResult(9001, null, new SignInException(11, "performTokenRequest error: AuthorizationException and TokenResponse are null", false));
        }
    }
}
