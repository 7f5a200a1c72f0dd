package com.yahoo.canvass.stream.data.entity.heartbeat

import com.google.gson.annotations.SerializedName

/**
 * Answer to a typing heartbeat.
 */
data class HeartbeatResponse(
    @SerializedName("messageId") var messageId: String? = null,
    @SerializedName("eventType") var eventType: String? = null
)
