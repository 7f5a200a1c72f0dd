package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.content.Intent
import org.json.JSONObject

/**
 * Custom notification manager.
 */
@Suppress("EmptyFunctionBlock", "unused")
class PhoenixCustomNotificationManager(private val context: Context) : INotificationManager {
  fun initPushService() {
    // Custom push service initialization logic goes here
  }

  override fun subscribe(account: IAccount?) {
    throw NullPointerException()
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
   * Collects the string extras of a received push message intent.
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
    throw NullPointerException()
  }
}
