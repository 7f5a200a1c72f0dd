/*
 * Handles a scanned QR URL in one of three ways. A login QR URL carries a sessionData parameter
 * holding URL-encoded JSON. Its hashedGuid is compared with the SHA-256 hex of each account's
 * GUID. A match opens QRWebviewActivity with an authorization URL for that session; no match shows
 * a disabled-account or no-account dialog. An otpauth URL is handed to any app that can view it,
 * and any other URL shows an invalid-QR dialog. Subclasses supply the URL and can override the
 * account and feature lookups.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.yahoo.mobile.client.share.util.Util
import java.net.URLDecoder
import org.json.JSONObject

/**
 * Base activity that handles the URLs read from QR codes; extended by [QRExternalLinkActivity].
 */
open class QRBaseActivity: BaseAuthActivity() {

    /**
     * Path on the login host that the confirmation page is built on. It is appended as already
     * encoded, so it is not escaped again.
     */
    val ACCOUNT_AUTHORIZATION_PATH = "account/challenge/qr-code/sessions"
    val QR_BASE_URL = "https://login.provider.example/qr/"
    val OTPAUTH_BASE_URL = "otpauth://totp/"
    val HASHED_GUID_KEY = "hashedGuid"
    val SESSION_ID_KEY = "sessionId"
    val SESSION_DATA_KEY = "sessionData"
    val SID_KEY = "sid"

    //return all accounts
    open fun getAccounts() : MutableList<IAccount> {
        val authManager = AuthManager.getInstance(this)
        // Returns a fresh copy, so callers may change the list without altering the one
        // AuthManager returned.
        return ArrayList<IAccount>(authManager.allAccounts)
    }

    /**
     * Returns all disabled accounts
     */
    open fun getAllDisabledAccounts(): MutableList<IAccount> {
        val authManager = AuthManager.getInstance(this) as AuthManager
        // Wraps each account from getFilteredAccounts in a PhoenixAccount and keeps only those
        // with no token. An empty source gives an empty list.
        val disableAccounts = authManager.getFilteredAccounts()
        val iAccounts = if (!Util.isEmpty(disableAccounts)) {
            ArrayList<PhoenixAccount>().apply {
                for (account in disableAccounts) {
                    val appAccount = PhoenixAccount(authManager.accountManager, account)
                    if (!appAccount.hasToken()) {
                        add(appAccount)
                    }
                }
            }
        } else {
            emptyList()
        }
        return ArrayList<IAccount>(iAccounts)
    }

    open fun handleUrl(url : String) {
        if(!isQREnabled()){
            AnalyticsTracker.getInstance().logErrorEvent("phnx_qr_flow_failure", "phnx_qr_app_not_enabled")
            AccountErrorHelper.showTitledMessageDialogWithCallback(this, getString(R.string.phoenix_qr_error_qr_feature_not_supported_title),
                getString(R.string.phoenix_qr_error_qr_feature_not_supported_message))
            return
        }
        // Cleared on every handled URL once the feature is enabled, even when the URL later proves
        // invalid.
        AppLinkChecker.PreferenceHelper.putPhoenixBoolean(this, "show_qr_instruction_flow", false)

        val accounts = getAccounts()
        // This match ignores case, while the otpauth check below is case-sensitive.
        if (url.contains(QR_BASE_URL, true)) {
            val jsonObject = try {
                // A missing parameter makes the !! throw. Bad encoding or bad JSON also lands in
                // the catch, and every one of these cases shows the invalid-QR dialog.
                val data = Uri.parse(url).getQueryParameter(SESSION_DATA_KEY)!!
                val decodedSessionData = URLDecoder.decode(data, "UTF-8")
                JSONObject(decodedSessionData)
            } catch (e: Exception) {
                AnalyticsTracker.getInstance().logErrorEvent("phnx_qr_flow_failure", "phnx_qr_invalid_url")
                AccountErrorHelper.showTitledMessageDialogWithCallback(this, getString(R.string.phoenix_qr_error_invalid_qr_title),
                        getString(R.string.phoenix_qr_error_invalid_qr_message))
                return
            }
            val hashedGuid = jsonObject.optString(HASHED_GUID_KEY)
            // optString yields an empty string for a missing key, so sessionId may be empty and is
            // still passed on.
            val sessionId = jsonObject.optString(SESSION_ID_KEY)

            var matchedAccount : PhoenixAccount? = null
            // An empty hashedGuid skips matching. If several accounts match, the last one in the
            // list wins.
            hashedGuid.takeIf { it.isNotEmpty() }?.let {
                accounts.forEach {
                    if (PhoenixUtils.Hashing.sha256Hex(it.getGUID()) == hashedGuid) {
                        matchedAccount = it as PhoenixAccount
                    }
                }
            }
            if (matchedAccount != null) {
                startYesNoFlowForQR(sessionId, matchedAccount!!)
            } else {
                // Searches the disabled accounts for the hash only to choose which dialog to show.
                // The failure event is logged either way.
                val disabledAccounts = getAllDisabledAccounts()
                var disableAccount = ""
                disabledAccounts.forEach {
                    if (PhoenixUtils.Hashing.sha256Hex(it.getGUID()) == hashedGuid) {
                        // The template turns a null user name into the text null, which is not
                        // blank and so still selects the disabled-account dialog.
                        disableAccount = "${it.getUserName()}"
                    }
                }
                AnalyticsTracker.getInstance().logErrorEvent("phnx_qr_flow_failure", "phnx_qr_no_account")
                if (!disableAccount.isBlank()) {
                    AccountErrorHelper.showTitledMessageDialogWithCallback(this, getString(R.string.phoenix_qr_error_account_disabled_title),
                            getString(R.string.phoenix_qr_error_account_disabled_message))
                } else {
                    AccountErrorHelper.showTitledMessageDialogWithCallback(this, getString(R.string.phoenix_qr_error_no_account_title),
                            getString(R.string.phoenix_qr_error_no_account_message))
                }
            }
        } else if (url.contains(OTPAUTH_BASE_URL)) {
            try {
                // Needs an installed app that handles the otpauth scheme. Without one, the
                // invalid-QR dialog is shown.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            catch(activityNotFound : ActivityNotFoundException) {
                AnalyticsTracker.getInstance().logErrorEvent("phnx_no_browser", null)
                AccountErrorHelper.showTitledMessageDialogWithCallback(this, getString(R.string.phoenix_qr_error_invalid_qr_title),
                        getString(R.string.phoenix_qr_error_invalid_qr_message))
            }
        } else {
            AnalyticsTracker.getInstance().logErrorEvent("phnx_qr_flow_failure", "phnx_qr_invalid_url")
            AccountErrorHelper.showTitledMessageDialogWithCallback(this, getString(R.string.phoenix_qr_error_invalid_qr_title),
                    getString(R.string.phoenix_qr_error_invalid_qr_message))
        }
    }

    open fun isQREnabled() : Boolean {
        return PhoenixRemoteConfigManager.getInstance(this)
                .isFeatureEnabled(PhoenixRemoteConfigManager.Feature.QR_SCANNING)
    }

    fun startYesNoFlowForQR(sessionId: String, matchedAccount: PhoenixAccount) {
        val confirmationIntent = Intent(this, QRWebviewActivity::class.java)
        val builder = AuthUrlBuilder(Uri.Builder())
                .buildThemedUrl(this)
                .scheme("https")
                .authority(AuthConfig.buildLoginHost(this))
                .appendEncodedPath(ACCOUNT_AUTHORIZATION_PATH)
                .appendQueryParameter("done", BaseWebViewActivity.getDismissUrl(this))
                .appendQueryParameter(SID_KEY, sessionId)
        // tcrumb is added only when the account has a non-empty one.
        if (matchedAccount.getTcrumb().isNotEmpty()) {
            builder.appendQueryParameter("tcrumb", matchedAccount.getTcrumb())
        }
        confirmationIntent.putExtra(QRWebviewActivity.KEY_QRAR_URL, builder.build().toString())
        confirmationIntent.putExtra("userName", matchedAccount.getUserName())
        startActivity(confirmationIntent)
        AnalyticsTracker.getInstance().logUserEvent("phnx_qr_confirmation_page_launched", null)
        // Closes this activity so that going back from the confirmation page skips it.
        finish()
    }
}
