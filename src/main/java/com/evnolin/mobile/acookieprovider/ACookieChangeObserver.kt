package com.evnolin.mobile.acookieprovider

/**
 * Told of each new A Cookie of the current account, on the provider's notify thread.
 */
fun interface ACookieChangeObserver {
    fun onACookieChanged(aCookieData: ACookieData)
}
