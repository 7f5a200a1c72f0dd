/*
 * Finishes a token revoke. Success, and any error other than a confirmation request, clears the
 * stored access token, turns notifications off, re-caches accounts and tells any listener.
 * PRECONDITION_REQUIRED with a listener instead asks for user confirmation, whose action retries
 * with revokeAll set.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

public class RevokeCallback implements AuthHelper.RevokeTokenResponseListener {
    public final AccountRevokeListener accountRevokeListener;
    public final PhoenixAccount account;
    public final Context context;

    public RevokeCallback(PhoenixAccount account, AccountRevokeListener accountRevokeListener, Context context) {
      this.account = account;
      this.accountRevokeListener = accountRevokeListener;
      this.context = context;
    }

    @Override
    public void onError(RevokeTokenError revokeTokenError) {
      if (revokeTokenError == RevokeTokenError.PRECONDITION_REQUIRED && accountRevokeListener != null) {
        accountRevokeListener.onUserConfirmationRequired(() -> retryRevoke(RevokeCallback.this, context));
        return;
      }
      notifyRevokeComplete();
    }

    @Override
    public void onSuccess() {
      notifyRevokeComplete();
    }

    public final void notifyRevokeComplete() {
      account.putUserData(PhoenixAccount.tokenKey, null);
      account.setNotificationsEnabled(false);
      ((AuthManager) AuthManager.getInstance(context)).cacheAccounts();
      if (accountRevokeListener != null) {
       accountRevokeListener.onComplete();
      }
    }

    public static void retryRevoke(RevokeCallback callback, Context context) {
      // Reuses the same callback, so a retry that again needs confirmation asks again, and any
      // other outcome runs the same cleanup.
      AuthHelper.revokeTokenWithRetry(context, new AuthConfig(context), callback.account.getRefreshToken(), null, callback, Boolean.TRUE);
    }

}
