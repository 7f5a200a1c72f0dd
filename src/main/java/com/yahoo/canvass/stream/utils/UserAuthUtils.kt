/*
 * Holds a process-wide sign-in status; any value other than UNVERIFIED counts as signed in.
 */
package com.yahoo.canvass.stream.utils

object UserAuthUtils {

    @JvmStatic
    var authStatus = AuthStatus.UNVERIFIED
        set(value) {
            field = value
        }

    @JvmStatic
    val isUserSignedIn: Boolean
        get() = authStatus != AuthStatus.UNVERIFIED

    enum class AuthStatus(private val authStatus: String) {
        VERIFIED("verified"), UNVERIFIED("unverified");

        /**
         * Yields the lowercase label, for example "verified".
         */
        override fun toString(): String {
            return authStatus
        }
    }
}
