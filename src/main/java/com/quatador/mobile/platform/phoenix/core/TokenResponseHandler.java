package com.quatador.mobile.platform.phoenix.core;

import org.json.JSONException;

/**
 * Process the get token request response to translate into auth token response results.
 * Returns the parsed response as a AuthTokenResult.
 */
public class TokenResponseHandler implements AccountNetworkAPI.FormResponseCallback {

    public final AuthHelper.GetTokenAPIResponseListener listener;

    public TokenResponseHandler(final AuthHelper.GetTokenAPIResponseListener listener) {

        this.listener = listener;
    }

    @Override
    public void onSuccess(final String response) {
        try {
            final AuthTokenResult result = AuthTokenResult.parse(response);
            listener.onSuccess(result);
        } catch (final JSONException e) {
            // A response that cannot be parsed as JSON is reported as failure -26, and onSuccess
            // is not called.
            listener.onFailure(-26);
        }
    }

    @Override
    public void onFailure(int actual, final HttpConnectionException e) {
        // HTTP failures are delegated to the shared token error handling with the same listener.
        AuthHelper.handleTokenError(actual, e, listener);
    }

}
