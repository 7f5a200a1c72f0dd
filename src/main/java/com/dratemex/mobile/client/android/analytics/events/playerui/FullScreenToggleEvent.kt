package com.dratemex.mobile.client.android.analytics.events.playerui

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent

/**
 * Not a data class, so equality is by identity and toString is written by hand.
 */
class FullScreenToggleEvent(
        val isFullScreen: Boolean, // Entered or exited from full screen
        val currentPositionSec: Long, // Current position of player when event was raised
        val fullScreenToggleAction: FullScreenToggleAction // Indicates if gesture or tap triggered this event
) : TelemetryEvent() {

    enum class FullScreenToggleAction {
        GES,
        TAP
    }

    /**
     * Passing this selects the collector overload for this event's type.
     */
    override fun processTelemetryEvent(analyticsCollector: AnalyticsCollector) {
        analyticsCollector.processTelemetryEvent(this)
    }

    /**
     * Fields are appended without separators, e.g.
     * isFullScreen=truecurrentPositionSec=12toggleAction=TAP.
     */
    override fun toString(): String {
        return StringBuilder("FullScreenToggleEvent{")
            .append("isFullScreen=").append(isFullScreen)
            .append("currentPositionSec=").append(currentPositionSec)
            .append("toggleAction=").append(fullScreenToggleAction)
            .append('}').toString()
    }

    override fun type(): String {
        return UiEventType.FULLSCREEN_TOGGLE.toString()
    }
}
