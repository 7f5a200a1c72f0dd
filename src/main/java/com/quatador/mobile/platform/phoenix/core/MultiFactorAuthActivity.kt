/*
 * Runs either a multi-factor challenge or an account upgrade by starting
 * MultiFactorAuthWebActivity for a result, then turns its outcome into this activity's own result.
 * The internal type extra picks the flow. onCreate reads the account and type from the launch
 * intent or from saved state, logs an init event only on first creation, and opens the web page
 * unless a restored launched flag says it was already opened. buildMfaUrl puts the client
 * credentials and a done callback onto the incoming MFA URL. onActivityResult and
 * handleResultResponse map the web result to result codes. A successful challenge first refreshes
 * the account's token, then finishes on the UI thread through the result runnables.
 */
package com.quatador.mobile.platform.phoenix.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import java.util.HashMap

@OpenForTesting
open class MultiFactorAuthActivity: BaseAuthActivity() {
  /**
   * Multi Factor Auth Activity supports 2 types:
   * a) a multi factor authentication challenge, and
   * b) an account upgrade,
   * both run in [MultiFactorAuthWebActivity] with the [MULTI_FACTOR_AUTH_WEB_VIEW_REQUEST_ID] request Id
   */
  @VisibleForTesting
  open var launched = false
  /**
   * Name of the account to challenge. It is passed to the web page, and after a successful
   * challenge it is looked up in AuthManager, where it must not be null because of the !!
   * operator.
   */
  @VisibleForTesting
  open var account: String? = null
  /**
   * Selects the flow. Only the exact Challenge string takes the challenge path; any other value,
   * including null, is handled as an account upgrade.
   */
  @VisibleForTesting
  open var type: String? = null

  public override fun onCreate(savedInstanceBundle: Bundle?) {
    super.onCreate(savedInstanceBundle)
    setContentView(R.layout.auth_activity)
    // A saved bundle means the activity is being recreated, so state comes from the bundle and the
    // init analytics event is not logged a second time.
    if (savedInstanceBundle != null) {
      launched = savedInstanceBundle.getBoolean(APP_INTERNAL_LAUNCHED_KEY)
      account = savedInstanceBundle.getString(APP_INTERNAL_USER_KEY)
      type = savedInstanceBundle.getString(APP_INTERNAL_TYPE_KEY)
    } else {
      account = intent.getStringExtra("com.quatador.mobile.platform.phoenix.core_internalUsername")
      type = intent.getStringExtra("com.quatador.mobile.platform.phoenix.core_internalType")
      val initEvent = if ("com.quatador.mobile.platform.phoenix.core_Challenge" == type) "phnx_multi_factor_authentication_init" else "phnx_account_upgrade_init"
      AnalyticsTracker.getInstance().logEvent(initEvent, null)
    }
    // launched is true only after a restore that follows a started page, so the pending result
    // from the existing web activity is awaited instead of opening a second page.
    if (!launched) {
      launchMultiFactorAuthPage()
    }
  }

  open fun launchMultiFactorAuthPage() {
    // With no stored DCR client id the activity finishes at once with result code 5000, and the
    // web page is never started.
    if (doesNotHaveDcrClientId()) {
      val event = if ("com.quatador.mobile.platform.phoenix.core_Challenge" == type) "phnx_multi_factor_authentication_failure" else "phnx_account_upgrade_failure"
      AnalyticsTracker.getInstance().logErrorEvent(event, 5000, "No DCR client ID")
      setResultAndFinish(5000, null)
    } else {
      val launchIntent = Intent(this, MultiFactorAuthWebActivity::class.java)
      launchIntent.putExtra("userName", account)
      launchIntent.putExtra("com.quatador.mobile.platform.phoenix.core_internalType", type)
      launchIntent.putExtra(MultiFactorAuthWebActivity.EXTRA_URL_KEY, buildMfaUrl())
      // Set before the start call; onSaveInstanceState persists it so a recreated activity does
      // not launch the page again.
      launched = true
      if ("com.quatador.mobile.platform.phoenix.core_Challenge" == type) launchIntent.action = "phoenix_mfa_challenge"
      else launchIntent.action = "phoenix_account_upgrade"
      // The result comes back to onActivityResult.
      startActivityForResult(launchIntent, MULTI_FACTOR_AUTH_WEB_VIEW_REQUEST_ID)
    }
  }

  /**
   * Copies client_id, client_assertion and client_assertion_type from a freshly built auth request
   * URI onto the MFA URL extra, then adds a done parameter. For example, an exchange base ending
   * in "x" gives a done value ending in "x/done". All three credential parameters must be present
   * in the prebuilt URI, because each !! throws otherwise.
   */
  open fun buildMfaUrl(): String {
    val url = Uri.parse(intent.getStringExtra("com.quatador.mobile.platform.phoenix.core_internalMfaUrl"))
    val authHelperPreBuiltUri = this.authHelperPreBuiltUri
    val dcrClientId = authHelperPreBuiltUri.getQueryParameter("client_id")
    val clientAssertion = authHelperPreBuiltUri.getQueryParameter("client_assertion")
    val clientAssertionType = authHelperPreBuiltUri.getQueryParameter("client_assertion_type")
    val doneUri = Uri.parse(getMobileExchangeUrl())
      .buildUpon()
      .appendPath(DONE)
    val done = doneUri.toString()
    // Each call's return value is reassigned, so all four parameters build up on retUri.
    var retUri = url.appendOrReplaceQueryParameter("client_id", dcrClientId!!)
    retUri = retUri.appendOrReplaceQueryParameter("client_assertion", clientAssertion!!)
    retUri = retUri.appendOrReplaceQueryParameter("client_assertion_type", clientAssertionType!!)
    retUri = retUri.appendOrReplaceQueryParameter(DONE, done)
    return retUri.toString()
  }
  /**
   * Built again on every access from an AuthHelper with an empty parameter map. buildMfaUrl reads
   * it once into a local, so all three parameters come from one URI.
   */
  @VisibleForTesting
  open val authHelperPreBuiltUri: Uri
    get() {
      return AuthHelper(this, HashMap()).requestBuilder.build().toUri()
    }

  /**
   * Stores launched, account and type under the same keys that onCreate reads back.
   */
  public override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean(APP_INTERNAL_LAUNCHED_KEY, launched)
    outState.putString(APP_INTERNAL_USER_KEY, account)
    outState.putString(APP_INTERNAL_TYPE_KEY, type)
  }

  /**
   * Every finish in this class, including the one in setResultAndFinish, uses the fade transition.
   */
  override fun finish() {
    super.finish()
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
  }

  /**
   * RESULT_OK goes on to handleResultResponse, and RESULT_CANCELED is passed through unchanged.
   * Any other code, such as the web activity's -746 parse failure, becomes 9001.
   */
  public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    val event = if ("com.quatador.mobile.platform.phoenix.core_Challenge" == type) "phnx_multi_factor_authentication_failure" else "phnx_account_upgrade_failure"
    if (resultCode == Activity.RESULT_OK) {
      handleResultResponse(data)
    } else if (resultCode == Activity.RESULT_CANCELED) {
      AnalyticsTracker.getInstance().logErrorEvent(event, resultCode, "Result cancelled")
      setResultAndFinish(resultCode, null)
    } else {
      AnalyticsTracker.getInstance().logErrorEvent(event, 9001, "Unknown error")
      setResultAndFinish(9001, null)
    }
  }

  /**
   * The server result extra must be present, and 0 means success. A successful challenge refreshes
   * the account's token and then finishes with RESULT_OK, or with 5001 if the refresh fails. A
   * successful upgrade finishes with RESULT_OK at once. Any nonzero result goes through
   * setNonZeroResultAndFinish. A missing intent, extra or account gives 9001.
   */
  open fun handleResultResponse(data: Intent?) {
    val event = if ("com.quatador.mobile.platform.phoenix.core_Challenge" == type) "phnx_multi_factor_authentication_failure" else "phnx_account_upgrade_failure"
    if (data != null && data.hasExtra(MultiFactorAuthWebActivity.APP_INTERNAL_RESULT_KEY)) {
      // The default is never used, because hasExtra was checked above.
      val resultInt = data.getIntExtra(MultiFactorAuthWebActivity.APP_INTERNAL_RESULT_KEY, -2983)
      if ("com.quatador.mobile.platform.phoenix.core_Challenge" == type) {
        val result = resultInt == 0
        if (result) {
          val authManager = AuthManager.getInstance(this@MultiFactorAuthActivity)
          val authInfo = authManager.getAccount(account!!)
          if (authInfo != null) {
            val returnIntent = Intent()
            returnIntent.putExtra("resultFromServer", resultInt)
            // Finishing is posted with runOnUiThread, so it runs on the UI thread whichever thread
            // calls the callback.
            authInfo.refreshToken(this, object : OnRefreshTokenResponse {
              override fun onSuccess() {
                AnalyticsTracker.getInstance().logEvent("phnx_multi_factor_authentication_success", null)
                this@MultiFactorAuthActivity.runOnUiThread(ResultSuccessRunnable(this@MultiFactorAuthActivity, returnIntent))
              }

              override fun onError(error: Int) {
                AnalyticsTracker.getInstance().logErrorEvent("phnx_multi_factor_authentication_failure", 5001, "Failed to refresh user creds")
                this@MultiFactorAuthActivity.runOnUiThread(ResultFailureRunnable(this@MultiFactorAuthActivity, returnIntent))
              }
            })
          } else {
            AnalyticsTracker.getInstance().logErrorEvent(event, 9001, "Unknown error")
            setResultAndFinish(9001, null)
          }
        } else {
          // The server's code is logged as the error code and is also returned to the caller.
          AnalyticsTracker.getInstance().logErrorEvent(event, resultInt, "Check status code for returned result from server")
          setNonZeroResultAndFinish(resultInt)
        }
      } else {
        val result = resultInt == 0
        if (result) {
          val returnIntent = Intent()
          returnIntent.putExtra("resultFromServer", resultInt)
          AnalyticsTracker.getInstance().logEvent("phnx_account_upgrade_success", null)
          setResultAndFinish(Activity.RESULT_OK, returnIntent)
        } else {
          AnalyticsTracker.getInstance().logErrorEvent(event, resultInt, "Check status code for returned result from server")
          setNonZeroResultAndFinish(resultInt)
        }
      }
    } else {
      AnalyticsTracker.getInstance().logErrorEvent(event, 9001, "Unknown error")
      setResultAndFinish(9001, null)
    }
  }

  /**
   * True when the stored dcr_client_id preference is null or empty.
   */
  open fun doesNotHaveDcrClientId(): Boolean {
    return TextUtils.isEmpty(AppLinkChecker.PreferenceHelper.getPhoenixString(this, "dcr_client_id"))
  }

  open fun setResultAndFinish(resultCode: Int, resultData: Intent?) {
    setResult(resultCode, resultData)
    finish()
  }

  /**
   * Always finishes with 7900 and carries the server's own code in resultFromServer. For example,
   * a server result of 3 gives resultCode 7900 with resultFromServer 3.
   */
  open fun setNonZeroResultAndFinish(resultInt: Int) {
    val returnIntent = Intent()
    returnIntent.putExtra("resultFromServer", resultInt)
    setResultAndFinish(7900, returnIntent)
  }

  /**
   * Base for the done callback URL built in buildMfaUrl; it is open so it can be overridden.
   */
  open fun getMobileExchangeUrl(): String {
    return BaseWebViewActivity.getMobileExchangeBaseUrl(this@MultiFactorAuthActivity)
  }

  /**
   * The three keys are used for saved state. DONE is used both as the appended path segment and as
   * the query parameter name.
   */
  companion object {
    const val MULTI_FACTOR_AUTH_WEB_VIEW_REQUEST_ID = 10002
    const val APP_INTERNAL_LAUNCHED_KEY = "com.quatador.mobile.platform.phoenix.core.MultiFactorAuthActivity.Launched"
    const val APP_INTERNAL_USER_KEY = "com.quatador.mobile.platform.phoenix.core.MultiFactorAuthActivity.UserName"
    const val APP_INTERNAL_TYPE_KEY = "com.quatador.mobile.platform.phoenix.core.MultiFactorAuthActivity.Type"
    const val DONE = "done"
  }
}
