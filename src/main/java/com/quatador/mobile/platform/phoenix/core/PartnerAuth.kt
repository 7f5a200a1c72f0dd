package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.content.Intent
import androidx.annotation.RequiresApi
import java.net.MalformedURLException
import java.net.URL

/**
 * Partner client authorization (PCA): builds the intent that starts [PartnerAuthActivity],
 * and holds the result keys and result codes of that flow.
 **/
class PartnerAuth {

  companion object {
    /**Intent extra keys passed to [PartnerAuthActivity]**/
    const val INTERNAL_PARTNER_CLIENT_ID = "com.quatador.mobile.platform.phoenix.core_internalPartnerClientId"
    const val INTERNAL_PARTNER_STATE = "com.quatador.mobile.platform.phoenix.core_internalPartnerState"
    const val INTERNAL_PARTNER_NONCE = "com.quatador.mobile.platform.phoenix.core_internalPartnerNonce"
    const val INTERNAL_PARTNER_SCOPES = "com.quatador.mobile.platform.phoenix.core_internalPartnerScopes"
    const val INTERNAL_PARTNER_REDIRECT_URL = "com.quatador.mobile.platform.phoenix.core_internalPartnerRedirectUrl"
  }

  /**
   * Result keys and result codes of partner authorization.
   */
  class Results {
    companion object {
      const val KEY_AUTH_CODE = "com.quatador.mobile.phoenix.accounts.key_auth_code"
      const val KEY_STATE = "com.quatador.mobile.phoenix.accounts.key_state"

      /**Error result code: Could not retrieve the current account.**/
      const val RESULT_NO_CURRENT_ACCOUNT = 3001
      /**Error result code: Access denied.**/
      const val RESULT_ACCESS_DENIED = 3002
      /**Error result code: Unable to read the response**/
      const val RESULT_UNABLE_TO_READ_RESPONSE = 3003
      /**Error result code: No DCR client ID found**/
      const val RESULT_NO_DCR_CLIENT_ID = 3004
      /**Error result code: Invalid DCR decryption key for PCA**/
      const val RESULT_INVALID_DCR_DECRYPTION_KEY_FOR_PCA=3005
    }
  }

  /**
   * Builds the intent that starts partner authorization.
   * **/
  class Authorize {

    /**
     * Partner's client id.
     * **/
    private var clientId: String? = null

    /**
     * Scopes of access to user data that the partner is requesting.
     * **/
    private var scopes: Array<out String?>? = null

    /**
     * Partner’s state.
     * **/
    private var state: String? = null

    /**
     * Partner's nonce.
     * **/
    private var nonce: String? = null

    /**
     * Partner’s redirect url; must be a valid URL.
     * **/
    private var redirectUrl: String? = null

    /**
     * Required; an empty id fails checkPreconditions.
     */
    fun setPartnerClientId(clientId: String): Authorize {
      this.clientId = clientId
      return this
    }

    /**
     * Scopes of access to user data that the partner is requesting.
     * **/
    fun setPartnerScopes(scopes: Array<out String?>): Authorize {
      this.scopes = scopes
      return this
    }

    /**
     * Partner’s state.
     * **/
    fun setPartnerState(state: String): Authorize {
      this.state = state
      return this
    }

    /**
     * Partner's nonce.
     */
    fun setPartnerNonce(nonce: String): Authorize {
      this.nonce = nonce
      return this
    }

    /**
     * Partner’s redirect url; must be a valid URL.
     */
    fun setPartnerRedirectUrl(redirectUrl: String): Authorize {
      this.redirectUrl = redirectUrl
      return this
    }

    /**
     * Checks client id, state, nonce and redirect URL in that order and throws
     * IllegalArgumentException for the first that is null or empty. Scopes are optional. The
     * redirect URL must parse as java.net.URL, so a string without a scheme, or one whose scheme
     * has no registered protocol handler, is rejected.
     */
    fun checkPreconditions() {
      if (clientId.isNullOrEmpty()) {
        throw IllegalArgumentException("Partner Client Id is missing")
      }

      if (state.isNullOrEmpty()) {
        throw IllegalArgumentException("Partner State is missing")
      }

      if (nonce.isNullOrEmpty()) {
        throw IllegalArgumentException("Partner Nonce is missing")
      }

      if (redirectUrl.isNullOrEmpty()) {
        throw IllegalArgumentException("Partner Redirect Url is missing")
      }

      try {
        URL(redirectUrl)
      } catch (e: MalformedURLException) {
        throw IllegalArgumentException("Must be a valid URL")
      }
    }

    /**
     * Never returns null; invalid input throws from checkPreconditions before the intent is built.
     */
    @RequiresApi(23)
    fun buildIntent(context: Context): Intent? {
      checkPreconditions()
      return Intent(context, PartnerAuthActivity::class.java).apply {
        putExtra(INTERNAL_PARTNER_CLIENT_ID, clientId)
        // Scopes may be unset, in which case a null array is stored under this key.
        putExtra(INTERNAL_PARTNER_SCOPES, scopes)
        putExtra(INTERNAL_PARTNER_STATE, state)
        putExtra(INTERNAL_PARTNER_NONCE, nonce)
        putExtra(INTERNAL_PARTNER_REDIRECT_URL, redirectUrl)
      }
    }
  }
}
