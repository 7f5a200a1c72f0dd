/*
 * Adapts the token endpoint's form callback to a GetTokenAPIResponseListener. Network failures go
 * to AuthHelper.handleTokenError. A body is parsed into an AuthTokenResult, checked for an access
 * token and cookies, and passed on. Missing fields are only reported to analytics, so the listener
 * still gets onSuccess; only an unparseable body becomes onFailure(-26).
 */
package com.quatador.mobile.platform.phoenix.core;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;

import app.strings.StringHelper;

public class AccountNetworkResponseHandler implements AccountNetworkAPI.FormResponseCallback {
    public final AuthHelper.GetTokenAPIResponseListener listener;

    public AccountNetworkResponseHandler(AuthHelper.GetTokenAPIResponseListener listener) {
        this.listener = listener;
    }

    /**
     * failure callback
     *
     * @param errorCode       error code
     * @param connectionError original http error
     */
    @Override
    public void onFailure(int errorCode, HttpConnectionException connectionError) {
        AuthHelper.handleTokenError(errorCode, connectionError, this.listener);
    }

    /**
     * success callback
     *
     * @param formResponse the response body
     */
    @Override
    public void onSuccess(String formResponse) {
        try {
            AuthTokenResult result = AuthTokenResult.parse(formResponse);
            boolean emptyAccessToken = TextUtils.isEmpty(result.accessToken);
            boolean emptyCookies = TextUtils.isEmpty(result.cookies);
            // Each missing field adds its own decimal place: a missing access token adds 1 and
            // missing cookies add 1000, so both missing gives error_code "1001" with p_e_msg
            // "access_token & cookies".
            long errorCode = 0L;
            String missedParams = "";

            if (emptyAccessToken) {
                errorCode += 1L;
                missedParams += "access_token";
            }
            if (emptyCookies) {
                errorCode += 1000L;
                missedParams += " & cookies";
            }

            if (emptyAccessToken || emptyCookies) {
                HashMap<String, Object> eventParams = new HashMap<>();
                eventParams.put("error_code", String.valueOf(errorCode));
                eventParams.put("p_e_msg", missedParams);
                AnalyticsTracker.getInstance().track("phnx_to_asdk_sso_server_response_error", eventParams);
            }
            // Reached even when a field is empty, so the listener must cope with a partial result.
            listener.onSuccess(result);
        } catch (JSONException e) {
            AnalyticsTracker.getInstance().error("phnx_to_asdk_sso_server_response_error",
                    2, StringHelper.with("response_parse_failure: ").append(e.getMessage()).toString());
            listener.onFailure(-26);
        }
    }
}
