package com.yahoo.canvass.api

/**
 * Hands the SDK the host's Y/T cookies (v1 endpoints) and refreshes them when the server rejects them.
 */
interface CookieProvider {
    val yTCookies: String?

    fun refreshCookies(cookieRefreshListener: CookieRefreshListener)
}
