package com.dratemex.mobile.ad.client.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Represents a single ad in a list of ads.
 * @param id Identifier for the ad.
 * @param sequence Number for ordering of ads.
 * @param mediaFiles [List] of media files.
 * @param clickThrough Click-through url of the ad.
 * @param duration Ad duration.
 * @param logging Custom logging [Map].
 * @param fallbackLogging [List] of fallback logging maps.
 * @param verification [com.dratemex.mobile.ad.client.model.Verification] object.
 */
@Parcelize
data class Ad(
    val id: String = "",
    val sequence: Int = -1,
    val mediaFiles: List<MediaFile> = listOf(),
    val clickThrough: String = "",
    val duration: Float = -1f,
    val logging: Map<String, String> = emptyMap(),
    val fallbackLogging: List<Map<String, String>> = listOf(),
    val verification: Verification = Verification(),
    val resolved: Boolean = false,
    val headline: String = "",
    val sponsor: String = "",
    val cta: String = "",
    val skip: Float = -1f,
    @SerializedName("trackings")
    val adTracking: AdTracking = AdTracking(),
    @SerializedName("type")
    val type: AdType = AdType.UNDEFINED
) : Parcelable {
    /**
     * Each getter forwards to adTracking. Gson fills adTracking from the JSON key "trackings", so
     * renaming that serialized name changes what every list below returns.
     */
    fun getClickTrackingUrls() = adTracking.getClickTrackingUrls()
    fun getImpressionTrackingUrls() = adTracking.getImpressionTrackingUrls()
    fun getStartTrackingUrls() = adTracking.getStartTrackingUrls()
    fun getFirstQuartileTrackingUrls() = adTracking.getFirstQuartileTrackingUrls()
    fun getSecondQuartileTrackingUrls() = adTracking.getSecondQuartileTrackingUrls()
    fun getThirdQuartileTrackingUrls() = adTracking.getThirdQuartileTrackingUrls()
    fun getCompletedTrackingUrls() = adTracking.getCompletedTrackingUrls()
    fun getAdSkipTrackingUrls() = adTracking.getAdSkipTrackingUrls()
    fun getErrorTrackingUrls() = adTracking.getErrorTrackingUrls()
    fun getMuteTrackingUrls() = adTracking.getMuteTrackingUrls()
    fun getUnmuteTrackingUrls() = adTracking.getUnmuteTrackingUrls()
    fun getOpportunityTrackingUrls() = adTracking.getOpportunityTrackingUrls()
}
