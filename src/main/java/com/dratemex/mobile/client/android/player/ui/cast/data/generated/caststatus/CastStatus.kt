/*
 * Gson model of a Cast status message: the "event" name plus a player-state snapshot in "data".
 */
package com.dratemex.mobile.client.android.player.ui.cast.data.generated.caststatus

import com.google.gson.annotations.SerializedName

data class CastStatus @JvmOverloads constructor(

    @SerializedName("event")
    var event: String = "",

    @SerializedName("data")
    var data: Data = Data()
)
