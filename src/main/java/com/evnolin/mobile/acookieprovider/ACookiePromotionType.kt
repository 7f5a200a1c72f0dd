package com.evnolin.mobile.acookieprovider

/**
 * The kind of A Cookie promotion reported to an [ACookiePromotionListener].
 */
enum class ACookiePromotionType {
    /** A device cookie made without a BID became a V1 cookie keyed by its temp ID. */
    V1_TEMP_ID
}
