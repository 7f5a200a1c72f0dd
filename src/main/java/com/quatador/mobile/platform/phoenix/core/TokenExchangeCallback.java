/*
 * Handles the AppAuth token response during sign-in. An error is reported to the SignInCallback
 * with result code 9001. A successful response has its refresh token and device_secret exchanged
 * through AuthHelper.exchangeToken, whose result goes to a SignInExchangeListener holding the
 * original response and callback.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

/**
 * Handles the result of the token request and exchanges the returned refresh token
 */
public final class TokenExchangeCallback implements AuthorizationService.TokenResponseCallback {
    public final AuthHelper authHelper;
    public final AuthHelper.SignInCallback callback;
    public final Context context;

    public TokenExchangeCallback(AuthHelper authHelper, AuthHelper.SignInCallback callback, Context context) {
        this.authHelper = authHelper;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onTokenRequestCompleted(TokenResponse response, AuthorizationException exception) {
        if (exception != null) {
            // The AppAuth error code and description are carried in the SignInException. Both
            // failure branches report 9001 but differ in the exception's code and trailing flag:
            // true here, false below.
            callback.onResult(9001, null, new SignInException(exception.code, exception.errorDescription, true));
        } else if (response != null) {
            SignInExchangeListener exchangeCredentialsEndpointRespListener = new SignInExchangeListener(authHelper, context, response, callback);

            AuthHelper.exchangeToken(
                    context,
                    response.refreshToken,
                    response.additionalParameters.get("device_secret"),
                    null,
                    new AuthConfig(context),
                    exchangeCredentialsEndpointRespListener
            );

        } else {
            // Reached only when AppAuth passes neither a response nor an exception; code 11
            // identifies this case.
            callback.onResult(9001, null, new SignInException(11, "performTokenRequest error: AuthorizationException and TokenResponse are null", false));
        }
    }
}
