package com.dratemex.mobile.client.android.comscore.data

/**
 * Metadata of one comScore measurement: its media type and its labels.
 */
interface ComscoreData {
    val contentType: Int
    fun transformForComscore(): Map<String, String>
}

/** comScore media types used by the player. */
object ComscoreMediaType {
    const val LONG_FORM_ON_DEMAND = 112
    const val LIVE = 113
    const val ADVERTISEMENT = 200
    const val ADVERTISEMENT_LIVE = 211
}
