/*
 * Turns a registration response into an encrypted app instance record and reports the outcome to
 * listener. onSuccess parses the body, takes guid and issuer from the id token claims, and gathers
 * the tokens and timestamps into one JSON object. The object is written before the account is
 * created, so AppInstanceAccount can find it. Each callback ends in exactly one listener call.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the app instance registration: stores the issued credentials, encrypted with the DCR
 * key, under the "app_instance" preference that AppInstanceAccount reads, and hands the account
 * to the listener. A failed request or an unreadable answer is reported with its code.
 */
public class AppInstanceAccountCallback implements AccountNetworkAPI.ResponseCallback {
    public final AuthHelper authHelper;
    public final Context context;
    public final GetAppInstanceAccountResponseListener listener;

    public AppInstanceAccountCallback(AuthHelper authHelper, Context context, GetAppInstanceAccountResponseListener listener) {
        this.authHelper = authHelper;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String body) {
        try {
            AuthTokenResult tokenResult = AuthTokenResult.parse(body);
            IdTokenClaims claims = IdTokenClaims.parseIdToken(tokenResult.idToken);
            // now is read once, so the two timestamps describe the same instant: 5000 ms gives
            // registration_time_epoch "5" in seconds and a last refresh of "5000" in milliseconds.
            long now = System.currentTimeMillis();
            JSONObject data = new JSONObject();
            data.put("guid", claims.sub);
            data.put("issuer", claims.iss);
            data.put("registration_time_epoch", String.valueOf(now / 1000L));
            data.put("access_token", tokenResult.accessToken);
            data.put("refresh_token", tokenResult.refreshToken);
            data.put("id_token", tokenResult.idToken);
            data.put("app_cookies", tokenResult.cookies);
            data.put("device_secret", tokenResult.deviceSecret);
            data.put("cred_expiry_epoch", AccountHelper.toExpiryEpoch(tokenResult.expiresIn));
            data.put("credentials_expiry_time_duration", tokenResult.expiresIn);
            data.put("device_session_valid", Boolean.toString(true));
            data.put("token_last_success_refresh_timestamp", String.valueOf(now));
            AppLinkChecker.PreferenceHelper.putPhoenixString(context, "app_instance",
                    KeyStoreUtils.INSTANCE.encrypt(context, data.toString()));
        } catch (JSONException | IllegalArgumentException | java.io.IOException | java.security.GeneralSecurityException e) {
            // Any caught exception ends here with code 5000. The return stops the account from
            // being created.
            listener.onFailure(5000, e.getMessage());
            return;
        }
        // Reached only after the record has been written.
        listener.onSuccess(new AppInstanceAccount(context));
    }

    @Override
    public void onFailure(int reason, HttpConnectionException e) {
        // A null exception gives a null message, and reason is passed on unchanged.
        listener.onFailure(reason, e != null ? e.getMessage() : null);
    }
}
