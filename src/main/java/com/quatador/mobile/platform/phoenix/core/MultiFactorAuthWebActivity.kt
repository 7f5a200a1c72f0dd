/*
 * Hosts the challenge or upgrade web page and turns the page's done or dismiss exchange actions
 * into an activity result for MultiFactorAuthActivity. The URL comes from the launch extra, or
 * from saved state after recreation, and getUrl returns it. A null or blank URL finishes the
 * activity right after base creation.
 */
package com.quatador.mobile.platform.phoenix.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import java.util.HashMap

@OpenForTesting
open class MultiFactorAuthWebActivity: BaseWebViewActivity() {
  @VisibleForTesting
  open var mUrl: String? = ""


  public override fun onCreate(savedInstanceState: Bundle?) {
    mUrl = if (savedInstanceState != null) {
      savedInstanceState.getString(SAVED_STATE_URL_KEY)
    } else {
      intent.getStringExtra(EXTRA_URL_KEY)
    }
    // super.onCreate runs in both branches before any finish, as Android requires.
    if (mUrl.isNullOrBlank()) {
      super.onCreate(savedInstanceState)
      finish()
    } else {
      super.onCreate(savedInstanceState)
    }
  }

  @VisibleForTesting
  public override fun onMobileExchangeWithAction(context: Context?, action: String?, params: HashMap<String, String>?) {
    if (!action.isNullOrEmpty()) {
      if (ACTION_DONE == action && params != null) {
        val returnIntent = Intent()
        params[RESULT_KEY]?.let {
          try {
            val resultCode = Integer.parseInt(it)
            returnIntent.putExtra(APP_INTERNAL_RESULT_KEY, resultCode)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
          } catch (e: NumberFormatException) {
            setResult(RESULT_CANNOT_PARSE_RESULT, returnIntent)
            finish()
          }
        }
      } else if ("dismiss" == action) {
        finish()
      }
    }
    super.onMobileExchangeWithAction(context, action, params)
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public override fun onSaveInstanceState(outState: Bundle) {
    // Keyed for onCreate's recreation branch.
    outState.putString(SAVED_STATE_URL_KEY, mUrl)
    super.onSaveInstanceState(outState)
  }

  @VisibleForTesting
  public override fun getUrl(): String {
    return mUrl.toString()
  }
  //overrides for testing
  @VisibleForTesting
  public override fun getScreenName(): String {
    // Chosen from the same internal type extra that MultiFactorAuthActivity forwards.
    return if ("com.quatador.mobile.platform.phoenix.core_Challenge" == intent.getStringExtra("com.quatador.mobile.platform.phoenix.core_internalType")) "mfa_challenge_webview" else "account_upgrade_webview"
  }

  companion object {
    const val ACTION_DONE = "done"
    const val EXTRA_URL_KEY = "extra_url"
    const val APP_INTERNAL_RESULT_KEY = "com.quatador.mobile.platform.phoenix.core.MultiFactorAuthWebActivity.ResultKey"
    const val RESULT_CANNOT_PARSE_RESULT = -746
    const val RESULT_KEY = "result"
    const val SAVED_STATE_URL_KEY = "saved_url"
  }
}
