/*
 * Finishes an SSO account sync. Either result opens the done ConditionVariable for a waiting
 * thread. On success, the auth manager's task for the account is also started and an
 * account-changed broadcast is sent.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;

public class SsoAccountSyncCallback implements OnRefreshTokenResponse
{
  public final ConditionVariable done;
  public final IAccount account;
  public final AuthManager authManager;
  public final SSOManager ssoManager;
  public final Context context;

  public SsoAccountSyncCallback(SSOManager ssoManager, ConditionVariable done, AuthManager authManager, IAccount account, Context context)
  {
    this.ssoManager = ssoManager;
    this.done = done;
    this.authManager = authManager;
    this.account = account;
    this.context = context;
  }


  @Override
  public void onError(int errorCode)
  {
    done.open();
  }

  @Override
  public void onSuccess()
  {
    // done opens before the task starts and the broadcast is sent, so a waiting thread may resume
    // before they happen.
    done.open();
    if (TextUtils.isEmpty(authManager.getPushToken()))
    {
      AnalyticsTracker.getInstance().warn("phnx_push_token_get_with_null_or_empty_SSOManager_asdkToPhoenixSSO",
          authManager.getPushToken());
    }
    authManager.startTaskForAccount(account, true);
    SSOManager.broadcastAccountChanged(ssoManager, account, context);
  }
}
