/*
 * Runs the partner authorization step for the signed-in account. It checks for an account, a DCR
 * client ID and a decryption key, builds a partner authorization URL from the launching intent's
 * extras, and starts PartnerAuthWebActivity for a result. The encrypted partner code in the
 * returned URI is decrypted, parsed by PartnerAuthResponse and returned as an auth code and state.
 * Every exit goes through setResultAndFinish with a numeric result code. The saved launched flag
 * keeps the web page from starting twice.
 */
package com.quatador.mobile.platform.phoenix.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.RequiresApi
import net.openid.appauth.Preconditions

/**
 * This activity persists the launch state for partner auth, so that when the UI launch is
 * interrupted, the launch logic will only be executed once. It launches the partner auth webview
 * activity and handles its result.
 */
@OpenForTesting
@RequiresApi(Build.VERSION_CODES.M)
open class PartnerAuthActivity : BaseAuthActivity() {
  /**
   * True once the web activity is started; it is restored from the saved bundle so a recreated
   * activity waits for the result instead of launching again.
   */
  var launched = false

  override fun onCreate(savedInstanceBundle: Bundle?) {
    super.onCreate(savedInstanceBundle)
    setContentView(R.layout.auth_activity)
    if (savedInstanceBundle != null) {
      launched = savedInstanceBundle.getBoolean(APP_INTERNAL_LAUNCHED_KEY)
    }
    if (!launched) {
      launchPartnerAuthPage()
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean(APP_INTERNAL_LAUNCHED_KEY, launched)
  }

  override fun finish() {
    super.finish()
    // Applies to every exit, including those through setResultAndFinish.
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
  }

  // Returns the name of the current account if it exists.
  open fun getCurrentAccount(context: Context): String? = AccountHelper.getCurrentAccountName(context)

  /**
   * Checks stop at the first failure: a missing or empty account gives 3001, no DCR client ID
   * gives 3004 and no decryption key gives 3005, each returned with no data.
   */
  open fun launchPartnerAuthPage() {
    val currentAccount = getCurrentAccount(this)
    if (currentAccount == null || currentAccount.isEmpty()) {
      AnalyticsTracker.getInstance().logError("phnx_pca_init_error", 3001, "No Current Account")
      setResultAndFinish(3001, null)
      return
    }
    if (doesNotHaveDcrClientId()) {
      AnalyticsTracker.getInstance().logError("phnx_pca_init_error", 3004, "No DCR client ID")
      setResultAndFinish(3004, null)
      return
    }
    if (!isDecryptionKeyReady()) {
      AnalyticsTracker.getInstance().logError("phnx_pca_init_error", 3005, "Invalid DCR decryption key for PCA")
      setResultAndFinish(3005, null)
      return
    }
    AnalyticsTracker.getInstance().logEvent("phnx_pca_init", null)
    val intent = Intent(this, PartnerAuthWebActivity::class.java)
    intent.putExtra("userName", getCurrentAccount(this))
    intent.putExtra(PartnerAuthWebActivity.EXTRA_URL_KEY, buildPartnerAuthUrl())
    intent.action = "phoenix_partner_auth"
    // Set before starting so that a state save during the launch records it.
    launched = true
    startActivityForResult(intent, PARTNER_WEB_VIEW_REQUEST_ID)
  }

  // Sets activity result and finishes.
  open fun setResultAndFinish(resultCode: Int, resultData: Intent?) {
    setResult(resultCode, resultData)
    finish()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // A cancel passes through unchanged and is logged as 0; any result other than OK or cancel
    // becomes 9001.
    if (resultCode == Activity.RESULT_OK) {
      handleAuthResponse(data)
    } else if (resultCode == Activity.RESULT_CANCELED) {
      AnalyticsTracker.getInstance().logError("phnx_pca_error", 0, "Result cancelled")
      setResultAndFinish(resultCode, null)
    } else {
      AnalyticsTracker.getInstance().logError("phnx_pca_error", 9001, "Unknown error")
      setResultAndFinish(9001, null)
    }
  }

  open fun doesNotHaveDcrClientId() =
    TextUtils.isEmpty(
      AppLinkChecker.PreferenceHelper.getPhoenixString(this, "dcr_client_id"))

  open fun isDecryptionKeyReady() =
    EncryptionService.isBouncyCastleBasedDCRKeyAvailable(this)

  /**
   * Drops duplicates in first-seen order and joins with spaces, e.g. ["openid", "email", "openid"]
   * gives "openid email"; an empty element throws IllegalArgumentException, and an empty array
   * gives "".
   */
  open fun iterableToString(strings: Array<String>): String {
    val stringSet = LinkedHashSet<String>()
    strings.forEach { s ->
      Preconditions.checkArgument(!TextUtils.isEmpty(s),
        "individual scopes cannot be null or empty")
      stringSet.add(s)
    }
    return if (stringSet.isEmpty()) {
      ""
    } else TextUtils.join(" ", stringSet)
  }

  /**
   * Client ID, redirect URL and nonce must be in the launching intent, as each is read with !!;
   * scopes are added only when the array is non-empty.
   */
  open fun buildPartnerAuthUrl(): String {
    val scopes = intent.getStringArrayExtra(
      "com.quatador.mobile.platform.phoenix.core_internalPartnerScopes")
    val clientId = intent.getStringExtra(
      "com.quatador.mobile.platform.phoenix.core_internalPartnerClientId")
    val nonce = intent.getStringExtra(
      "com.quatador.mobile.platform.phoenix.core_internalPartnerNonce")
    val state = intent.getStringExtra(
      "com.quatador.mobile.platform.phoenix.core_internalPartnerState")
    val redirectUrl = intent.getStringExtra(
      "com.quatador.mobile.platform.phoenix.core_internalPartnerRedirectUrl")
    val configParams = HashMap<String, String>()
    configParams["partner_client_id"] = clientId!!
    configParams["partner_redirect_uri"] = redirectUrl!!
    if (!scopes.isNullOrEmpty()) {
      configParams["partner_scope"] = iterableToString(scopes)
    }
    val helper = AuthHelper(this, configParams)
    val builder = helper.requestBuilder
    // The caller's state replaces the builder's own and prompt is cleared before the URI is built.
    builder.setState(state)
    builder.setPrompt(null)
    val uri = builder.build().toUri()
    // Turns the built request into a partner request: response_type becomes partner_code, the
    // caller's nonce is added and the code_challenge parameters are dropped.
    return uri.appendOrReplaceQueryParameter(
      "response_type",
      "partner_code")
      .appendOrReplaceQueryParameter(
        "nonce", nonce!!)
      .removeUriParameter("code_challenge")
      .removeUriParameter("code_challenge_method").toString()
  }

  /**
   * Missing intent or data gives 3003; an error parameter gives 3002 for access_denied and 9001
   * otherwise; a partner code whose decrypted JWT has a non-empty authCode and state gives
   * RESULT_OK with both as extras.
   */
  open fun handleAuthResponse(intent: Intent?) {
    if (intent == null || intent.data == null) {
      AnalyticsTracker.getInstance().logError("phnx_pca_error", 3003, "Empty returned result")
      setResultAndFinish(3003, intent)
      return
    }
    val uri = intent.data!!
    if (uri.queryParameterNames.contains("error")) {
      val errorSummary = uri.getQueryParameter("error")
      if (errorSummary == ACCESS_DENIED) {
        AnalyticsTracker.getInstance().logError("phnx_pca_error", 3002, "Access denied")
        setResultAndFinish(3002, intent)
      } else {
        AnalyticsTracker.getInstance().logError("phnx_pca_error", 9001, "Received error $errorSummary")
        setResultAndFinish(9001, intent)
      }
      return
    } else if (uri.queryParameterNames.contains(
        "partner_code")) {
      val encryptedCode = uri.getQueryParameter(
        "partner_code").toString()
      val decryptedCode = EncryptionService.
      decryptStringWithDCRKeyUsingECIESEncryptionCofactorVariableIVX963SHA256AESGCM(this,
        encryptedCode)
      if (!decryptedCode.isNullOrBlank()) {
        val response = PartnerAuthResponse(decryptedCode)
        if (!response.authCode.isNullOrEmpty() && !response.authCodeState.isNullOrEmpty()) {
          val resultIntent = Intent()
          resultIntent.putExtra("com.quatador.mobile.phoenix.accounts.key_auth_code", response.authCode)
          resultIntent.putExtra("com.quatador.mobile.phoenix.accounts.key_state", response.authCodeState)
          AnalyticsTracker.getInstance().logEvent("phnx_pca_success", null)
          setResultAndFinish(Activity.RESULT_OK, resultIntent)
          return
        }
      }
    }
    // Reached when the URI has neither parameter, when decryption returns null or blank, or when
    // either JWT field is empty.
    AnalyticsTracker.getInstance().logError("phnx_pca_error", 3003, "Unable to read response")
    setResultAndFinish(3003, intent)
  }

  companion object {
    const val AUTH_INTENT_EXTRA_REDIRECT_TO_PARTNER_AUTH =
      "com.quatador.mobile.platform.phoenix.core.PartnerAuth.RedirectToPartnerAuth"
    const val ACCESS_DENIED = "access_denied"
    const val APP_INTERNAL_LAUNCHED_KEY = "com.quatador.mobile.platform.phoenix.core.PartnerAuth.Launched"
    const val PARTNER_WEB_VIEW_REQUEST_ID = 10001
  }
}
