/*
 * Gson-mapped playback progress message: an event name plus a nested Data payload, both defaulting
 * to empty values.
 */
package com.dratemex.mobile.client.android.player.ui.cast.data.generated.playbackprogress

import com.google.gson.annotations.SerializedName

data class CastPlaybackProgress @JvmOverloads constructor(
    @field:SerializedName("event")
    var event: String = "",

    @field:SerializedName("data")
    var data: Data = Data()
)
