/*
 * Describes a change of player presentation as a telemetry event. The collector receives it
 * through processTelemetryEvent, which hands the event back to the collector, and type() reports
 * its kind as the experience-update UI event type.
 */
package com.dratemex.mobile.client.android.analytics.events.playerui

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent

data class ExperienceUpdateEvent(
    val experienceMode: String? = null,
    val experienceName: String? = null,
    val experienceType: String? = null
) : TelemetryEvent() {

    /**
     * These mode strings can fill experienceMode, but that field is a plain String, so other
     * values are accepted too.
     */
    enum class ExperienceMode(val mode: String) {
        LIGHT_BOX_EXP_MODE("lightbox_mode"),
        FULL_SCREEN_EXP_MODE("fullscreen"),
        WINDOWED_EXP_MODE("windowed"),
        PIP_EXP_MODE("picture_in_picture"),
        POPOUT_EXP_MODE("popout"),
        CHROMECAST_EXP_MODE("chromecast")
    }

    override fun type(): String {
        return UiEventType.EXPERIENCE_UPDATE.toString()
    }

    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

}
