/*
 * Gson model of a Cast playback-complete message: the "event" name plus nested media details in
 * "data".
 */
package com.dratemex.mobile.client.android.player.ui.cast.data.generated.castplaybackcomplete

import com.google.gson.annotations.SerializedName

data class CastPlaybackComplete @JvmOverloads constructor(

    @SerializedName("event")
    var event: String,

    @SerializedName("data")
    var data: Data
)
