package com.dratemex.mobile.client.android.player.ui.cast.data.generated

import com.google.gson.annotations.SerializedName

/** Data class for Cast event message, holding the root field named "event"
 */
internal data class CastEventType @JvmOverloads constructor(
    @SerializedName("event")
    var event: String = ""
)
