package com.dratemex.mobile.client.android.comscore.data

/**
 * A server-side (stitched) ad of a live stream, started at startTime.
 */
data class ComscoreSSAIAdStartData(val startTime: Long) : ComscoreData {
    override val contentType: Int
        get() = ComscoreMediaType.ADVERTISEMENT_LIVE

    override fun transformForComscore(): Map<String, String> = mapOf("ns_st_ad" to "1", "ns_st_cl" to startTime.toString())
}
