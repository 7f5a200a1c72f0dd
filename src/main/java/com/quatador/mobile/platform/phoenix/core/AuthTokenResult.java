/*
 * Holds the fields of a token endpoint's JSON response as plain strings.
 */
package com.quatador.mobile.platform.phoenix.core;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthTokenResult {
    public String accessToken;
    public String cookies;
    public String deviceSecret;
    public String expiresIn;
    public String idToken;
    public String idTokenHint;
    public String refreshToken;
    public String tcrumb;

    /**
     * optString gives an empty string rather than null for an absent key, so missing fields never
     * throw; only invalid JSON does. A numeric expires_in is kept in its text form.
     */
    public static AuthTokenResult parse(String json) throws JSONException {
        AuthTokenResult tokenResponse = new AuthTokenResult();
        JSONObject jsonObject = new JSONObject(json);
        tokenResponse.accessToken = jsonObject.optString("access_token");
        tokenResponse.refreshToken = jsonObject.optString("refresh_token");
        tokenResponse.idToken = jsonObject.optString("id_token");
        tokenResponse.cookies = jsonObject.optString("cookies");
        tokenResponse.deviceSecret = jsonObject.optString("device_secret");
        tokenResponse.tcrumb = jsonObject.optString("tcrumb");
        tokenResponse.expiresIn = jsonObject.optString("expires_in");
        tokenResponse.idTokenHint = jsonObject.optString("id_token_hint");
        return tokenResponse;
    }
}
