/*
 * Listens for a verification SMS for one user through the Play services SMS Retriever API.
 * startListening asks the client to start and attaches listeners; the success listener then
 * registers an SmsReceiver and opens listenLatch. The receiver turns the broadcast status into a
 * StatusResult kept in status. When a message arrives, it starts code verification for the user's
 * active account. It then tracks the outcome and unregisters itself.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;

public class SmsRetrieverHelper
{
  public OnSuccessListener<Void> successListener;
  public OnFailureListener failureListener;
  public SmsReceiver receiver;
  public StatusResult status;
  /**
   * Opened by the success listener after the receiver is registered, so a thread waiting on it can
   * rely on listening having begun.
   */
  public ConditionVariable listenLatch;
  public String userName;

  public SmsRetrieverHelper()
  {
    listenLatch = new ConditionVariable();
  }

  public SmsRetrieverHelper(String userName)
  {
    this.userName = userName;
    listenLatch = new ConditionVariable();
  }

  public void startListening(Context context)
  {
    SmsRetrieverClient client = SmsRetriever.getClient(context);
    successListener = new SmsStartSuccessListener(this, context);
    failureListener = new SmsRetrieverFailureListener(this);
    client.startSmsRetriever()
        .addOnSuccessListener(successListener)
        .addOnFailureListener(failureListener);
    // Set after the start request is issued; the success listener replaces it with "listening"
    // when it runs.
    status = new StatusResult("status", "not started listening");
  }

  public static class StatusResult
  {
    public String key;
    public String message;

    public StatusResult(String key, String message)
    {
      this.key = key;
      this.message = message;
    }
  }

  /**
   * An inner class, so it can read the helper's userName and receiver and write its status.
   */
  public class SmsReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
      {
        Bundle bundle = intent.getExtras();
        // Without extras there is nothing to read, so the receiver unregisters at once. A missing
        // status below returns but leaves the receiver registered.
        if (null == bundle)
        {
          context.unregisterReceiver(receiver);
          return;
        }
        Status smsRetrieverStatus = (Status)bundle.get(SmsRetriever.EXTRA_STATUS);
        if (null == smsRetrieverStatus)
        {
          return;
        }
        boolean success = true;
        switch (smsRetrieverStatus.getStatusCode())
        {
          case CommonStatusCodes.SUCCESS:
            String message = (String)bundle.get(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (!TextUtils.isEmpty(message))
            {
              status = new StatusResult("code", message);
              IAccount account = AuthManager.getInstance(context).getAccount(userName);
              // Verification starts only for an active account found by userName; the SMS still
              // counts as received otherwise.
              if (null != account && account.isActive())
              {
                SmsVerificationService.startActionVerifyCode(context, userName, message, ((PhoenixAccount)account).account.type);
              }
              break;
            }
            // A success status with an empty message is treated as an error with an empty code.
            status = new StatusResult("code", "");
            success = false;
            break;
          case CommonStatusCodes.TIMEOUT:
            status = new StatusResult("status", "timed out");
            success = false;
            break;
          case 10:
            status = new StatusResult("status", "incorrect number of certificates");
            success = false;
            break;
          case 13:
            status = new StatusResult("status", "app collision");
            success = false;
            break;
          default:
            // Any other status code is stored as its decimal text.
            status = new StatusResult("status", Integer.toString(smsRetrieverStatus.getStatusCode()));
            success = false;
        }
        if (success)
        {
          AnalyticsTracker.getInstance().track("phnx_sms_retriever_received_sms", null);
        }
        else
        {
          HashMap<String, Object> errorParams = new HashMap<>();
          errorParams.put("p_e_msg", status.message);
          errorParams.put("error_code", smsRetrieverStatus.getStatusCode());
          AnalyticsTracker.getInstance().track("phnx_sms_retriever_received_error", errorParams);
        }
        context.unregisterReceiver(receiver);
      }
    }
  }
}
