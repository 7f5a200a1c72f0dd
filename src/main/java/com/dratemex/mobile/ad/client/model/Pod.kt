package com.dratemex.mobile.ad.client.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Pod(
    val sources: List<AdSource> = emptyList(),
    val ads: List<Ad> = emptyList(),
    val label: String = "",
    val resolved: Boolean = false
) : Parcelable {

    /**
     * Helper method to fetch first media file.
     */
    fun getFirstMediaUrl(): String? {
        // Reads only the first ad; null when ads or its media files are empty.
        return ads.firstOrNull()?.mediaFiles?.firstOrNull()?.url
    }

    /**
     * Helper method to fetch ad clickthrough url.
     */
    fun getClickThroughUrl(): String {
        // Empty string when there are no ads.
        return ads.firstOrNull()?.clickThrough ?: ""
    }

    /**
     * Helper method to fetch skip offset.
     */
    fun getSkipOffset(): Float {
        // -1 means no skip offset, including when ads is empty.
        return ads.firstOrNull()?.skip ?: -1f
    }
}
