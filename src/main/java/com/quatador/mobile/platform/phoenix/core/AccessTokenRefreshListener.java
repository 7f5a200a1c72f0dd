/*
 * Receives the outcome of one access-token refresh and completes that refresh for the account
 * under its tag. On success it marks the device session valid, stores the success time and the
 * token response, and shares any returned device secret with all accounts through AuthManager
 * before calling succeedRefresh. On failure it either starts the app-credential retry or calls
 * failRefresh.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class AccessTokenRefreshListener implements AuthHelper.GetTokenAPIResponseListener {
  public final String tag;
  public final PhoenixAccount account;
  public final Context context;

  public AccessTokenRefreshListener(PhoenixAccount account, Context context, String tag) {
    this.account = account;
    this.context = context;
    this.tag = tag;
  }

  @Override
  public void onFailure(int errorCode) {
    // Only -21 triggers one app-credential re-fetch, with retry true. Its outcome completes the
    // original refresh through RefreshRetryCallback.
    if (errorCode == -21) {
      account.refreshAppCredentials(context, new RefreshRetryCallback(this), true);
    } else {
      account.failRefresh(errorCode, tag, false);
    }
  }

  @Override
  public void onSuccess(@NonNull AuthTokenResult authTokenResult) {
    AuthManager am = (AuthManager)AuthManager.getInstance(context);
    account.setDeviceSessionValid(true);
    // Milliseconds, matching the throttle check in refreshAccessToken.
    account.putUserData("account_app_token_last_success_refresh_timestamp", String.valueOf(System.currentTimeMillis()));
    account.saveTokenResponse(authTokenResult);
    // A null or empty deviceSecret leaves the secret stored for every account as it was.
    if (!TextUtils.isEmpty(authTokenResult.deviceSecret)) {
      am.setDeviceSecretForAll(authTokenResult.deviceSecret);
    }
    account.succeedRefresh(tag);
  }
}
