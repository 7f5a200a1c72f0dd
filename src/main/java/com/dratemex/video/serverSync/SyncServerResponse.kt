package com.dratemex.video.serverSync

import com.google.gson.annotations.SerializedName

/**
 * A sync server command: the offset (ms behind the program date time) the client should play at.
 */
data class SyncServerResponse(
    @SerializedName("act") val act: String? = null,
    @SerializedName("offset") val offset: Long = Long.MAX_VALUE
)
