package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.content.Intent
import org.json.JSONException
import org.json.JSONObject

/**
 * Custom notification manager.
 */
@Suppress("EmptyFunctionBlock", "unused")
class PhoenixCustomNotificationManager(private val context: Context) : INotificationManager {
  fun initPushService() {
    // Custom push service initialization logic goes here
  }

  /**
   * Associates the current push token with the account on the server; nothing is sent without an
   * account or a token.
   */
  override fun subscribe(account: IAccount?) {
    val authManager = AuthManager.getInstance(context) as AuthManager
    val token = authManager.pushToken
    if (account != null && !token.isNullOrEmpty()) {
      authManager.updateNotificationsChannelOnServer(account, token)
    }
  }

  /**
   * Passes a refreshed push token to the AuthManager.
   */
  fun setPushToken(token: String) {
    (AuthManager.getInstance(context) as AuthManager).setPushToken(token)
    // Logged only after the token has been handed to AuthManager.
    AnalyticsTracker.getInstance().logEvent("phnx_account_key_custom_set_push_token", null)
  }

  /**
   * Collects the string extras of a received push message intent and starts the prompt they
   * carry.
   */
  fun setMessage(intent: Intent) {
    // Returns without doing anything when the intent carries no extras.
    val extra = intent.extras ?: return

    val jsonObject = JSONObject()
    // Only String-valued extras are copied; values of other types are skipped.
    for (key in extra.keySet()) {
      val value = extra[key]
      if (value is String) {
        jsonObject.put(key, value)
      }
    }
    // The "data" extra is the prompt: a QR sign-in prompt or an account key prompt.
    val data = jsonObject.optString("data")
    if (data.isEmpty()) return
    try {
      if ("PHOENIXSDK_QR" == JSONObject(data).optString("category")) {
        SignInPromptTask(context).execute(AuthInfo.parseSubtitle(data))
      } else {
        AccountKeyTask(context).execute(AuthInfo.parse(data))
      }
    } catch (e: JSONException) {
      AnalyticsTracker.getInstance().logErrorEvent("phnx_push_auth_payload_error", e.message)
    }
  }
}
