/*
 * Continues a failed exchange after the app credentials are refreshed. On success it re-runs the
 * exchange with no retry and no new callback, so the queued callbacks get that result. On failure
 * it reports the exchange's original error code.
 */
package com.quatador.mobile.platform.phoenix.core;

public class ExchangeRetryCallback implements OnRefreshTokenResponse {
  public final ExchangeCredentialsListener listener;
  public final int errorCode;

  public ExchangeRetryCallback(ExchangeCredentialsListener listener, int errorCode) {
    this.listener = listener;
    this.errorCode = errorCode;
  }

  @Override
  public void onSuccess() {
    listener.account.exchangeIdentityCredentials(listener.context, false, null);
  }

  @Override
  public void onError(int i) {
    listener.account.failExchangeIdentity(errorCode, listener.tracker, false);
  }
}
