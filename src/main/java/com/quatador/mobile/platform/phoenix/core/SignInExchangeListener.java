/*
 * Completes sign-in once identity credentials have been exchanged, turning the token response
 * captured at construction into a stored account. On success it adds the account with its tokens,
 * lifetime and extra parameters, saves the credentials, and enables notifications and the device
 * session. It then starts the account's task, shares any device secret and may fetch an SSO token.
 * The callback receives -1 with the username and an optional expn extra, or 9001 with a
 * SignInException.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.TokenResponse;

import org.json.JSONException;

public class SignInExchangeListener implements AuthHelper.GetTokenAPIResponseListener {

    public final AuthHelper helper;
    public final Context context;
    public final TokenResponse response;
    public final AuthHelper.SignInCallback callback;

    public SignInExchangeListener(AuthHelper helper, Context context, TokenResponse response, AuthHelper.SignInCallback callback) {
        this.helper = helper;
        this.context = context;
        this.response = response;
        this.callback = callback;
    }

    @Override
    public void onFailure(int errorCode) {
        // Whatever errorCode the exchange reports, the callback gets the same error 10 with result
        // 9001.
        SignInException exp = new SignInException(10,
                "exchangeIdentityCredentials error: Cannot get identity credentials", false);
        callback.onResult(9001, null, exp);
    }

    @Override
    public void onSuccess(@NonNull AuthTokenResult authTokenResult) {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);

        String idToken = response.idToken;
        String authToken = response.accessToken;
        String refreshToken = response.refreshToken;
        // A null expiration yields 0. Otherwise an expiry 3,600,500 ms away gives 3600, since
        // integer division drops the remainder, and a past expiry gives a negative value.
        Long expirationTime = response.accessTokenExpirationTime;
        // Remaining token lifetime in seconds
        long expiresIn = expirationTime != null
                ? (expirationTime - System.currentTimeMillis()) / 1000
                : 0L;

        Map<String, String> userData = new HashMap<>();
        userData.put("expires_in", String.valueOf(expiresIn));
        // Extra token parameters are copied after expires_in, so a parameter with that name
        // overwrites it.
        for (Map.Entry<String, String> entry : response.additionalParameters.entrySet()) {
            userData.put(entry.getKey(), entry.getValue());
        }

        PhoenixAccount account = (PhoenixAccount) authManager.addAccount(idToken, authToken, refreshToken, userData);
        if (account != null) {
            account.saveIdentityCredentials(authTokenResult);
            account.setNotificationsEnabled(true);
            account.setDeviceSessionValid(true);
            // An empty push token is only logged, and sign-in continues anyway.
            if (TextUtils.isEmpty(authManager.getPushToken())) {
                AnalyticsTracker.getInstance().logEventWithInfo("phnx_push_token_get_with_null_or_empty_AuthHelper_createExchangeIdentityCredentialsResponseListener_onSuccess",
                        authManager.getPushToken());
            }
            authManager.startTaskForAccount(account, true);
            // A non-empty device secret from the exchange result is shared through the manager; an
            // empty or null one is not passed on.
            if (!(TextUtils.isEmpty(authTokenResult.deviceSecret))) {
                authManager.setDeviceSecretForAll(authTokenResult.deviceSecret);
            }

            if (authManager.isYahooAccountType() && TextUtils.isEmpty(account.getPwToken())) {
                // The no-op listener discards the outcome of this exchange, so it does not affect
                // the result sent below.
                account.exchangeForSsoToken(context, new NoOpRefreshTokenListener(helper));
            }

            Intent data = new Intent();
            data.putExtra("username", account.getUserName());
            try {
                if (!TextUtils.isEmpty(account.getIdToken())) {
                    data.putExtra("expn", IdTokenClaims.parseIdToken(account.getIdToken()).iaf);
                }
            } catch (JSONException | IllegalArgumentException e) {
                Log.e("AuthHelper", "failed to decode IDToken for logging issuer auth flow type");
            }
            authManager.getPrivacyHelper().updateAccount(context, account);
            callback.onResult(-1, data, null);
        } else {
            // A null account from addAccount is reported as error 13.
            SignInException exp = new SignInException(13,
                    "exchangeIdentityCredentials error: Account could not be added", false);
            callback.onResult(9001, null, exp);
        }
    }
}
