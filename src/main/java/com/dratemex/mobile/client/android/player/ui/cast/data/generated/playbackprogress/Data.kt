/*
 * Gson-mapped payload of a playback progress message, holding a uuid, a currentTime and a duration
 * as doubles, all defaulting to empty or zero.
 */
package com.dratemex.mobile.client.android.player.ui.cast.data.generated.playbackprogress

import com.google.gson.annotations.SerializedName

data class Data @JvmOverloads constructor(
        @field:SerializedName("uuid")
        var uuid: String = "",

        @field:SerializedName("currentTime")
        var currentTime: Double = 0.0,

        @field:SerializedName("duration")
        var duration: Double = 0.0
)
