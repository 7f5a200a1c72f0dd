/*
 * Finishes a token refresh for account migration. Once the first token call succeeds, the new
 * refresh token is stored and then exchanged, together with the device secret, for migration
 * tokens. This exchange uses an OAuth token-exchange form post to the token endpoint. A successful
 * exchange marks the device session valid, saves the tokens and ID token, and applies the returned
 * device secret to all accounts before calling response.onSuccess. Failures from either step go to
 * account.notifyError.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.strings.StringHelper;
import app.strings.UriBuilders;

import java.util.HashMap;
import java.util.Map;

public class MigrationTokenRefreshListener implements AuthHelper.GetTokenAPIResponseListener {
    public final PhoenixAccount account;
    public final Context context;
    public final AuthManager authManager;
    public final OnRefreshTokenResponse response;

    public MigrationTokenRefreshListener(PhoenixAccount account, Context context, AuthManager authManager, OnRefreshTokenResponse response) {
        this.account = account;
        this.context = context;
        this.authManager = authManager;
        this.response = response;
    }

    @Override
    public void onFailure(int errorCode) {
        account.notifyError(errorCode, response, false);
    }

    @Override
    public void onSuccess(@NonNull AuthTokenResult tokenResult) {
        // This must be stored first, because exchangeForIDToken reads the refresh token back from
        // the account.
        account.putUserData(PhoenixAccount.refreshTokenKey, tokenResult.refreshToken);

        String deviceSecret = account.getDeviceSecret();
        if (TextUtils.isEmpty(deviceSecret)) {
            // A null or empty secret is sent as an empty actor_token.
            deviceSecret = "";
        }
        exchangeForIDToken(deviceSecret, account);
    }

    private void exchangeForIDToken(String deviceSecret, PhoenixAccount account) {
        AuthConfig config = new AuthConfig(context);
        AuthHelper.GetTokenAPIResponseListener listener = new AuthHelper.GetTokenAPIResponseListener() {
            @Override
            public void onSuccess(@NonNull AuthTokenResult tokenResult) {
                account.setDeviceSessionValid(true);
                account.saveTokenResponse(tokenResult);
                account.putUserData("id_token", tokenResult.idToken);
                // The returned secret is applied to every account, not just this one.
                authManager.setDeviceSecretForAll(tokenResult.deviceSecret);
                response.onSuccess();
            }

            @Override
            public void onFailure(int errorCode) {
                account.notifyError(errorCode, response, true);
            }
        };

        String refreshToken = account.getRefreshToken();
        if (TextUtils.isEmpty(refreshToken)) {
            // With no stored refresh token, no request is made and the exchange listener fails
            // with -21.
            listener.onFailure(-21);
        } else {
            // exchange the refresh token and device secret for migration tokens
            Map<String, String> headers = AuthHelper.buildHeaders(context, account);
            String clientId = config.clientId;
            String audience = UriBuilders.withScheme("https").authority(AuthConfig.buildIdpHost(context)).build().toString();
            HashMap<String, String> params = StringHelper.mapOf("client_id", clientId, "grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
            params.put("requested_token_type", "urn:ietf:params:oauth:token-type:migration-tokens");
            params.put("audience", audience);
            params.put("subject_token_type", "urn:ietf:params:oauth:token-type:refresh_token");
            params.put("subject_token", refreshToken);
            params.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
            params.put("actor_token", deviceSecret);
            AuthUrlBuilder.addDeviceParams(context, params);
            String body = AuthUrlBuilder.encodeQuery(params);
            // The response goes to TokenResponseValidator, which holds the listener above.
            AccountNetworkAPI.getInstance(context).postForm(context, config.getTokenUri().toString(), headers, body,
                    new TokenResponseValidator(listener));
        }
    }
}
