/*
 * Marks a client-side ad for comScore with the media type ADVERTISEMENT.
 */
package com.dratemex.mobile.client.android.comscore.data

/**
 * A client-side ad played before the content.
 */
data class ComscoreCSAIAdStartData(val startTime: Long) : ComscoreData {
    override val contentType: Int
        get() = ComscoreMediaType.ADVERTISEMENT

    /**
     * Here ns_st_cl carries startTime, not a duration as in the content data.
     */
    override fun transformForComscore(): Map<String, String> = mapOf("ns_st_ad" to "1", "ns_st_cl" to startTime.toString())
}
