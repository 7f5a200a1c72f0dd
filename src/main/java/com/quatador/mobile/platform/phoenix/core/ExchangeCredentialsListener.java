/*
 * Handles the result of the identity-credentials exchange that
 * PhoenixAccount.exchangeIdentityCredentials starts. On success it clears the account's exchange
 * flag, stores the credentials, shares the device secret and answers every queued exchange
 * callback. On failure it either refreshes app credentials once and retries through
 * ExchangeRetryCallback, or fails the whole queue.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ExchangeCredentialsListener implements AuthHelper.GetTokenAPIResponseListener {
  public final AnalyticsTracker tracker;
  public final PhoenixAccount account;
  public final Context context;
  public final boolean retry;

  public ExchangeCredentialsListener(PhoenixAccount account, Context context, AnalyticsTracker tracker, boolean retry) {
    this.account = account;
    this.context = context;
    this.tracker = tracker;
    this.retry = retry;
  }

  @Override
  public void onFailure(int errorCode) {
    // Only a retry-mode exchange that fails with -21 gets one app-credentials refresh. The re-run
    // exchange uses retry=false, so a second -21 fails for good.
    if(retry) {
      if (errorCode == -21) {
        account.refreshAppCredentials(context, new ExchangeRetryCallback(this, errorCode), false);
      } else {
        account.failExchangeIdentity(errorCode, tracker, false);
      }
    } else {
      account.failExchangeIdentity(errorCode, tracker, false);
    }
  }

  @Override
  public void onSuccess(@NonNull AuthTokenResult authTokenResult) {
    AuthManager am = (AuthManager)AuthManager.getInstance(context);
    account.exchangeInProgress.set(false);
    tracker.logEvent("phnx_exchange_identity_credentials_success", null);
    account.saveIdentityCredentials(authTokenResult);
    am.setDeviceSecretForAll(authTokenResult.deviceSecret);
    final List<OnRefreshTokenResponse> callbacks;
    synchronized (account.pendingExchangeCallbacks) {
      // The list is copied and cleared under the lock, so the callbacks run without holding it.
      callbacks = new ArrayList<>(account.pendingExchangeCallbacks);
      account.pendingExchangeCallbacks.clear();
    }
    for (OnRefreshTokenResponse callbackResponse : callbacks) {
      callbackResponse.onSuccess();
    }
  }
}
