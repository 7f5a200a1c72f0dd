package com.evnolin.mobile.acookieprovider

/**
 * Callback interface to get notified when ACookiesForAllTLDs are ready.
 */
interface ACookiesForAllTLDsCallback {
    /**
     * Called when ACookies for all TLDs are ready.
     *
     * @param cookieDataForAllTLD the set of [ACookieData] for each TLD that the request was made.
     */
    fun onACookiesForAllTLDsReady(cookieDataForAllTLD: Set<ACookieData>)
}
