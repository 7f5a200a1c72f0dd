package com.yahoo.canvass.api

/**
 * Told once per [CookieProvider.refreshCookies]: [onSuccess] when fresh cookies are available, else [onError].
 */
interface CookieRefreshListener {
    fun onSuccess()

    fun onError()
}
