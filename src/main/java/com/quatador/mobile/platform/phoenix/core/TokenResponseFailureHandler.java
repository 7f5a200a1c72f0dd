package com.quatador.mobile.platform.phoenix.core;

import android.text.TextUtils;

import org.json.JSONException;

/**
 * Process the get token request response to translate into auth token response results.
 * Fails when the refresh token is missing, otherwise returns the parsed response as a AuthTokenResult.
 */
public class TokenResponseFailureHandler implements AccountNetworkAPI.FormResponseCallback {

    public final AuthHelper.GetTokenAPIResponseListener listener;


    public TokenResponseFailureHandler(final AuthHelper.GetTokenAPIResponseListener listener) {

        this.listener = listener;
    }

    @Override
    public void onSuccess(final String response) {
        try {
            final AuthTokenResult result = AuthTokenResult.parse(response);
            // A null or empty refresh token counts as failure, with the same -21 code as a parse
            // error.
            if (TextUtils.isEmpty(result.refreshToken)) {
                listener.onFailure(-21);
            } else {
                listener.onSuccess(result);
            }
        } catch (final JSONException e) {
            listener.onFailure(-21);
        }
    }

    @Override
    public void onFailure(int actual, HttpConnectionException e) {
        // HTTP failures are delegated to the shared token error handling.
        AuthHelper.handleTokenError(actual, e, listener);
    }
}
