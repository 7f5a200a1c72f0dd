/*
 * Telemetry event that reports a screen mode change; it hands itself to an analytics collector and
 * reports its type.
 */
package com.dratemex.mobile.client.android.analytics.events.player

import com.dratemex.mobile.client.android.analytics.util.ScreenModeE

class ScreenModeUpdateEvent(
    val screenModeE: ScreenModeE
) : TelemetryEvent() {
    /**
     * Passing this lets Kotlin pick the collector overload for this event class.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    override fun type(): String = TelemetryEventType.SCREEN_MODE_EVENT.toString()
}
