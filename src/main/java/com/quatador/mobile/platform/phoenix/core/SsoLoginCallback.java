/*
 * Reports the end of an SSO login to analytics and releases the thread waiting on done.
 * ssoInProgress is cleared on error and after an account with notifications disabled is revoked.
 * An account with notifications enabled opens done and sets the flag to true.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.ConditionVariable;

public class SsoLoginCallback implements OnRefreshTokenResponse
{
  public final IAccount account;
  public final AnalyticsTracker logger;
  public final SSOManager ssoManager;
  public final ConditionVariable done;
  public final Context context;

  public SsoLoginCallback(SSOManager ssoManager, AnalyticsTracker logger, IAccount account, Context context, ConditionVariable done)
  {
    this.ssoManager = ssoManager;
    this.logger = logger;
    this.account = account;
    this.context = context;
    this.done = done;
  }


  @Override
  public void onError(int errorCode)
  {
    logger.error("asdk_to_phnx_sso_failure", errorCode, null);
    done.open();
    ssoManager.ssoInProgress = false;
  }

  @Override
  public void onSuccess()
  {
    logger.track("asdk_to_phnx_sso_success", null);
    // The account must be a PhoenixAccount. When its notifications are disabled, done is opened
    // only from the revoke listener, after any confirmation task has run on the calling thread.
    if (!((PhoenixAccount)account).isNotificationsEnabled())
    {
      logger.track("asdk_to_phnx_sso_disable", null);
      ((PhoenixAccount)account).revokeAccount(context, new AccountRevokeListener() {
        @Override
        public void onComplete()
        {
          done.open();
          ssoManager.ssoInProgress = false;
        }

        @Override
        public void onUserConfirmationRequired(Runnable task)
        {
          task.run();
          done.open();
          ssoManager.ssoInProgress = false;
        }
      }, true);
      return;
    }
    done.open();
    ssoManager.ssoInProgress = true;
  }
}
