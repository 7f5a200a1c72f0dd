/*
 * Receives the result of a token fetch for an account. Failures go to the account's notifyError
 * together with the waiting response. On success it marks the device session valid, registers the
 * tokens with AuthManager as a new account, and then notifies the response.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Stores the tokens returned for an SSO sign-in as an account and notifies the response.
 */
public class TokenFetchCallback implements AuthHelper.GetTokenAPIResponseListener {

    public final Context context;
    public final PhoenixAccount account;
    public final OnRefreshTokenResponse response;

    public TokenFetchCallback(PhoenixAccount account, Context context, OnRefreshTokenResponse response) {
        this.account = account;
        this.context = context;
        this.response = response;
    }

    @Override
    public void onFailure(int errorCode) {
        account.notifyError(errorCode, response, true);
    }

    @Override
    public void onSuccess(@NonNull AuthTokenResult authTokenResult) {
        account.setDeviceSessionValid(true);
        // userData carries the cookies, device secret and expiry from the result, and
        // add_account_flow tags the account as added by SSO.
        HashMap<String, String> userData = new HashMap<>();
        userData.put("cookies", authTokenResult.cookies);
        userData.put("device_secret", authTokenResult.deviceSecret);
        userData.put("expires_in", authTokenResult.expiresIn);
        userData.put("add_account_flow", "add_account_by_sso");
        ((AuthManager) AuthManager.getInstance(context)).addAccount(authTokenResult.idToken, authTokenResult.accessToken, authTokenResult.refreshToken, userData);
        response.onSuccess();
    }
}
