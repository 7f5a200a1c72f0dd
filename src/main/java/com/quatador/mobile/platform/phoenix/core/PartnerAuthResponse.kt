/*
 * Reads the authCode and state claims from a JWT payload.
 */
package com.quatador.mobile.platform.phoenix.core

import org.json.JSONObject

/**
 * This class translates the JWT from encrypted response of PartnerAuth.
 */
internal class PartnerAuthResponse internal constructor(val jwt: String) {
    val authCode: String?
    val authCodeState: String?

    init {
        // A decode failure leaves both fields null; a missing key gives an empty string from
        // optString, so callers check for both.
        val json: JSONObject? = try {
            AppLinkChecker.JwtParser.decodePayload(jwt)
        } catch (e: Exception) {
            null
        }
        authCode = json?.optString(AUTHCODE_KEY)
        authCodeState = json?.optString(STATE_KEY)
    }

    companion object {
        const val AUTHCODE_KEY = "authCode"
        const val STATE_KEY = "state"
    }
}
