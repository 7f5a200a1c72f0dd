/*
 * Receives the result of a token request and, on success, brings two account objects up to date
 * before reporting to an OnRefreshTokenResponse. The token result is stored on account.
 * Notification subscription, identity-credential exchange and the follow-up task use
 * refreshedAccount. refreshCallback hears the outcome of the credential exchange, and a token
 * failure goes through account.notifyError.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class SignInTokenListener implements AuthHelper.GetTokenAPIResponseListener
{
  public final PhoenixAccount account;
  public final AuthManager authManager;
  public final PhoenixAccount refreshedAccount;
  public final Context context;
  public final OnRefreshTokenResponse refreshCallback;

  public SignInTokenListener(PhoenixAccount account, AuthManager authManager, PhoenixAccount refreshedAccount, Context context,
      OnRefreshTokenResponse refreshCallback)
  {
    this.account = account;
    this.authManager = authManager;
    this.refreshedAccount = refreshedAccount;
    this.context = context;
    this.refreshCallback = refreshCallback;
  }


  @Override
  public void onFailure(int errorCode)
  {
    account.notifyError(errorCode, refreshCallback, true);
  }

  @Override
  public void onSuccess(@NonNull AuthTokenResult authTokenResult)
  {
    // The tokens, the id token and the device secret shared by all accounts are stored before
    // either exchange below starts.
    account.setDeviceSessionValid(true);
    account.saveTokenResponse(authTokenResult);
    account.putUserData("id_token", authTokenResult.idToken);
    authManager.setDeviceSecretForAll(authTokenResult.deviceSecret);
    INotificationManager notificationManager = authManager.notificationManager;
    if (notificationManager != null)
    {
      notificationManager.subscribe(refreshedAccount);
    }
    refreshedAccount.exchangeIdentityCredentials(context, true, new OnRefreshTokenResponse() {
      @Override
      public void onError(int errorCode)
      {
        refreshCallback.onError(errorCode);
      }

      @Override
      public void onSuccess()
      {
        if (TextUtils.isEmpty(authManager.getPushToken()))
        {
          AnalyticsTracker.getInstance().warn("phnx_push_token_get_with_null_or_empty_Account_refreshOathTokensAfterChangePassword",
              authManager.getPushToken());
        }
        // Runs only after the credential exchange succeeds; an empty push token is logged as a
        // warning but does not stop it.
        authManager.startTaskForAccount(refreshedAccount, true);

        refreshCallback.onSuccess();
      }
    });
    // The SSO token exchange runs only when the manager's account-type check passes. Its result is
    // ignored, and refreshCallback is not tied to it.
    if (!authManager.isYahooAccountType())
    {
      return;
    }
    refreshedAccount.exchangeForSsoToken(context, new OnRefreshTokenResponse()
    {
      @Override public void onError(int errorCode)
      {

      }

      @Override public void onSuccess()
      {

      }
    });
  }
}
