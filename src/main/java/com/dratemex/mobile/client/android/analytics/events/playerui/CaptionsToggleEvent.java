/*
 * Records a caption on/off toggle as a single boolean plus the position in seconds, under the
 * "ui_cctog" tag. It is immutable after construction and forwarded to the collector.
 */
package com.dratemex.mobile.client.android.analytics.events.playerui;

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

public class CaptionsToggleEvent extends TelemetryEvent {

    /**
     * Stored exactly as the caller passes it; toString prints it as isToggleOff=true or
     * isToggleOff=false.
     */
    private boolean isToggleOff;

    private long currentPositionSecs;

    public CaptionsToggleEvent(boolean isToggleOff, long currentPositionSecs) {
        this.isToggleOff = isToggleOff;
        this.currentPositionSecs = currentPositionSecs;
    }

    public long getCurrentPositionSecs() {
        return currentPositionSecs;
    }

    public boolean isToggleOff() {
        return isToggleOff;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Passes this with its own static type, so the collector's overload for this event is
        // chosen.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        // Yields "ui_cctog" through UiEventType's overridden toString, not the constant name.
        return UiEventType.CAPTIONS_TOGGLE.toString();
    }

    @Override
    public String toString() {
        return "CaptionsToggleEvent{" +
                "isToggleOff=" + isToggleOff +
                ", currentPositionSecs=" + currentPositionSecs +
                '}';
    }
}
