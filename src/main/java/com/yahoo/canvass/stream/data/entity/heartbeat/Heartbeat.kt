/*
 * Gson maps this event's messageId and eventType; the constructor sets only eventType, leaving
 * messageId null until it is assigned.
 */
package com.yahoo.canvass.stream.data.entity.heartbeat

import androidx.annotation.StringDef
import com.google.gson.annotations.SerializedName

class Heartbeat(eventType: String? = null){
    @SerializedName("messageId")
    var messageId: String? = null

    @SerializedName("eventType")
    var eventType: String? = eventType

    companion object {
        const val START: String = "START_TYPING"
        const val STOP: String = "STOP_TYPING"
    }

    /**
     * Source-only lint check limiting annotated strings to START or STOP; it does not exist at
     * runtime.
     */
    @StringDef(START, STOP)
    @Retention(AnnotationRetention.SOURCE)
    annotation class HeartbeatEventType
}
