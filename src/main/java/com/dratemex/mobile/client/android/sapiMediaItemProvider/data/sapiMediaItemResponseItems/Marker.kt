package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems

import com.google.gson.annotations.SerializedName

/**
 * One annotation marker of a video: its type and where in the video it shows.
 */
data class Marker(
    @SerializedName("type") val type: String? = null,
    @SerializedName("start_time_ms") val startTimeMs: Long = 0L,
    @SerializedName("duration_ms") val durationMs: Long = 0L
)
