package com.evnolin.mobile.acookieprovider

/**
 * Receives the A Cookie for a domain or URL, or null when there is none for it.
 */
interface ACookieWithDomainCallback {
    fun onACookieReady(aCookieData: ACookieData?)
}
