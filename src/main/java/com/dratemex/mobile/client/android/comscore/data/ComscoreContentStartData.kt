/*
 * Collects a video's content labels and maps each one to a comScore label key. The media type
 * depends on whether the stream is live.
 */
package com.dratemex.mobile.client.android.comscore.data

/**
 * Content labels sent to comScore when a video starts (ns_st_* labels).
 */
data class ComscoreContentStartData(
    val mediaItemId: String?,
    val providerName: String?,
    val title: String?,
    val genre: String?,
    val brandName: String?,
    val publisherBrandName: String?,
    val programTitle: String?,
    val appVersionName: String?,
    val videoMetricClassification: String?,
    val episode: String?,
    val publishTime: String?,
    val season: String?,
    val station: String?,
    val durationMs: Long,
    val isLive: Boolean
) : ComscoreData {

    /**
     * Live streams report LIVE (113); everything else reports LONG_FORM_ON_DEMAND (112).
     */
    override val contentType: Int
        get() = if (isLive) ComscoreMediaType.LIVE else ComscoreMediaType.LONG_FORM_ON_DEMAND

    /**
     * linkedMapOf keeps the listed order, and each null field becomes an empty string, so all
     * fourteen keys are always present. publishTime is passed on raw, not through AirDateUtil.
     */
    override fun transformForComscore(): Map<String, String> = linkedMapOf(
        "ns_st_ci" to (mediaItemId ?: ""),
        "ns_st_pu" to (providerName ?: ""),
        "ns_st_ep" to (title ?: ""),
        "ns_st_ge" to (genre ?: ""),
        "ns_st_st" to (brandName ?: ""),
        "ns_st_pub" to (publisherBrandName ?: ""),
        "ns_st_pr" to (programTitle ?: ""),
        "ns_st_ami" to (appVersionName ?: ""),
        "c3" to (videoMetricClassification ?: ""),
        "ns_st_en" to (episode ?: ""),
        "ns_st_ddt" to (publishTime ?: ""),
        "ns_st_sn" to (season ?: ""),
        "ns_st_tdt" to (station ?: ""),
        "ns_st_cl" to durationMs.toString()
    )
}
