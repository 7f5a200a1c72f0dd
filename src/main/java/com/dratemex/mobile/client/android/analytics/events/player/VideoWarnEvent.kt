/*
 * Telemetry event for a non-fatal playback problem, holding an error code, a message and an
 * optional source type. Three constructors all feed the primary one: one also attaches sticky
 * parameters, and another turns an exception into the message text through ExceptionUtil.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.analytics.OMStickyParameters
import com.dratemex.mobile.client.android.analytics.util.ExceptionUtil

class VideoWarnEvent(val errorCode: String,
                     val errorString: String,
                     val srcEventType: EventSourceType?) : TelemetryEvent() {
    /**
     * Stays null unless the four-argument constructor is used, and the private setter keeps it
     * from changing after construction.
     */
    var omStickyParameters: OMStickyParameters? = null
        private set

    constructor(errorCode: String,
                errorString: String,
                eventSourceType: EventSourceType?,
                omStickyParameters: OMStickyParameters?) : this(errorCode, errorString, eventSourceType) {
        this.omStickyParameters = omStickyParameters
    }

    constructor(errorCode: String, e: Exception, eventSourceType: EventSourceType?) : this(errorCode, ExceptionUtil.turnExceptionToString(e), eventSourceType)

    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {

    }

    /**
     * The output holds only the code and the message, each wrapped in single quotes, followed by
     * the base description.
     */
    override fun toString(): String {
        val builder: StringBuilder = StringBuilder()
        builder.append("VideoWarnEvent{")
        builder.append("errorCode='")
        builder.append(errorCode)
        builder.append('\'')
        builder.append(", errorString='")
        builder.append(errorString)
        builder.append('\'')
        builder.append(" } ")
        builder.append(super.toString())
        return builder.toString()

    }

    override fun type(): String {
        return TelemetryEventType.VIDEO_WARN.toString()
    }
}
