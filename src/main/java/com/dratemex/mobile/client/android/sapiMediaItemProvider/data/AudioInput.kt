/*
 * Gson model that nests a VideoConfig under the "videoConfig" key, defaulting to VideoConfig().
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

import com.google.gson.annotations.SerializedName

data class AudioInput(
        @SerializedName("videoConfig")
        val videoConfig: VideoConfig = VideoConfig()
)
