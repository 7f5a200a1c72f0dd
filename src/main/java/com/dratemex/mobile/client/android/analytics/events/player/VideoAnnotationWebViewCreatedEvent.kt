/*
 * Telemetry event for web view creation that carries no fields and extends TelemetryEvent
 * directly, so it has no media item or break.
 */
package com.dratemex.mobile.client.android.analytics.events.player

class VideoAnnotationWebViewCreatedEvent : TelemetryEvent() {

    /**
     * Dispatches to the collector overload that matches this class.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    override fun type() = TelemetryEventType.WEBVIEW_CREATED_EVENT.toString()
}
