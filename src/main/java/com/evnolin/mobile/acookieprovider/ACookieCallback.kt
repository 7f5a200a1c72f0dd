package com.evnolin.mobile.acookieprovider

/**
 * Receives the A Cookie asked for; it may be called on a background thread.
 */
interface ACookieCallback {
    fun onACookieReady(aCookieData: ACookieData)
}
