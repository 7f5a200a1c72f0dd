/*
 * Parses a token endpoint response into an AuthTokenResult and passes every result that parses to
 * the listener's onSuccess. Before that, it reports any missing field to analytics. A parse error
 * is tracked as an error and sent to the listener as failure -21. Failures of the request itself
 * go to AuthHelper.handleTokenError.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Process the get token request response to translate into auth token response results.
 * Missing fields are reported to analytics; returns the parsed response as a AuthTokenResult.
 */
public class TokenResponseValidator implements AccountNetworkAPI.FormResponseCallback {

    public final AuthHelper.GetTokenAPIResponseListener listener;

    public TokenResponseValidator(final AuthHelper.GetTokenAPIResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(final int actual, HttpConnectionException e) {
        AuthHelper.handleTokenError(actual, e, listener);
    }

    @Override
    public void onSuccess(final String response) {
        try {
            final AuthTokenResult result = AuthTokenResult.parse(response);

            final boolean isMissingAccess = TextUtils.isEmpty(result.accessToken);
            final boolean isMissingCookies = TextUtils.isEmpty(result.cookies);
            final boolean isMissingRefresh = TextUtils.isEmpty(result.refreshToken);
            final boolean isMissingDevice = TextUtils.isEmpty(result.deviceSecret);
            final boolean isMissingID = TextUtils.isEmpty(result.idToken);

            // Each missing field adds its own decimal digit: access token 1, refresh token 10,
            // device secret 100, cookies 1000. Example: a missing refresh token and missing
            // cookies give 1010, with the message " & refresh_token & cookies".
            long errorCode = 0L;
            String errorMessage = "";

            if (isMissingAccess) {
                errorCode++;
                // Only this first name has no " & " prefix, so when the access token is present
                // the message starts with " & ".
                errorMessage += "access_token";
            }
            if (isMissingRefresh) {
                errorCode += 10;
                errorMessage += " & refresh_token";
            }
            if (isMissingDevice) {
                errorCode += 100;
                errorMessage += " & device_secret";
            }
            if (isMissingCookies) {
                errorCode += 1000;
                errorMessage += " & cookies";
            }


            // A missing id token also sends the event but adds nothing to the code or message.
            // With only the id token missing, the event carries code "0" and an empty message.
            if (isMissingAccess || isMissingCookies || isMissingRefresh || isMissingDevice || isMissingID) {
                final HashMap<String, Object> error = new HashMap<String, Object>();
                error.put("error_code", String.valueOf(errorCode));
                error.put("p_e_msg", errorMessage);
                AnalyticsTracker.getInstance().trackEvent("phnxV1_to_phnx_sso_server_response_error", error);
            }



            // Incomplete results still reach onSuccess; the analytics event is the only record of
            // the missing fields.
            listener.onSuccess(result);
        } catch (final JSONException e) {
            // The tracked error text is "response_parse_failure: " followed by the JSON parser's
            // message.
            final String error = "response_parse_failure: " + e.getMessage();
            AnalyticsTracker.getInstance().trackError("phnxV1_to_phnx_sso_server_response_error", 2, error);
            listener.onFailure(-21);
        }
    }
}
