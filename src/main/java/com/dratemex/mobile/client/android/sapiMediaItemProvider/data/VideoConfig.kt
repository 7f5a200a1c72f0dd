package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

import com.google.gson.annotations.SerializedName

/**
 * The video part of an audio request body.
 */
data class VideoConfig(
    @SerializedName("uuid") val uuid: String = "",
    @SerializedName("format") val format: String = "m4a"
)
