package com.evnolin.mobile.acookieprovider

/**
 * Callback interface to be notified when ACookies are promoted.
 */
interface ACookiePromotionListener {
    /**
     * Called when ACookies are promoted from a different domain.
     *
     * @param promotionType the type of promotion made, @see [ACookiePromotionType].
     * @param aCookieData the [ACookieData] that was promoted from one domain to another.
     */
    fun onACookiePromoted(promotionType: ACookiePromotionType, aCookieData: ACookieData)

    /**
     * Called once when the device A Cookie made without a BID is promoted to a V1 temp ID.
     */
    fun onACookiePromotedToV1TempId()
}
