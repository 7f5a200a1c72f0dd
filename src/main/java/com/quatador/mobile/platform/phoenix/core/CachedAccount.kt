/*
 * Holds one account's guid, id token and device secret plus two status flags, with a toString that
 * masks both credentials.
 */
package com.quatador.mobile.platform.phoenix.core

/**
 * Class to hold Account object
 */
data class CachedAccount(
    var guid: String,
    var idToken: String,
    var deviceSecret: String,
    var deviceSessionValidState: Boolean = true,
    var autoLoggedIn: Boolean = true
) {
    override fun toString(): String {
        return buildString {
            append("CachedAccount(")
            append("guid=$guid, ")
            // The token and secret print as asterisks, so logging this object does not expose
            // them.
            append("idToken=****, ")
            append("deviceSecret=****, ")
            append("deviceSessionValidState=$deviceSessionValidState, ")
            append("autoLoggedIn=$autoLoggedIn")
            append(")")
        }
    }
}
