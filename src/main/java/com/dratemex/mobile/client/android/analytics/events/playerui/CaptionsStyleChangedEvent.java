/*
 * Reports a change of caption style by the user's style name and the position in seconds, under
 * the "ui_ccstl" tag. Values are fixed at construction and handed to the collector through
 * processTelemetryEvent.
 */
package com.dratemex.mobile.client.android.analytics.events.playerui;

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

public class CaptionsStyleChangedEvent extends TelemetryEvent {
    private long currentPositionSecs;
    private String userStyleName;

    /**
     * The style name comes first and the position second, the reverse of the field order above.
     */
    public CaptionsStyleChangedEvent(String userStyleName, long currentPositionSecs) {
        this.currentPositionSecs = currentPositionSecs;
        this.userStyleName = userStyleName;
    }

    public long getCurrentPositionSecs() {
        return currentPositionSecs;
    }

    public String getUserStyleName() {
        return userStyleName;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Forwards itself so the collector's overload for this class handles it.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return UiEventType.CAPTIONS_STYLE_CHANGE.toString();
    }

    @Override
    public String toString() {
        // Quotes the style name so an empty name prints as ''.
        return "CaptionsStyleChangedEvent{" +
                "userStyleName='" + userStyleName + '\'' +
                ", currentPositionSecs=" + currentPositionSecs +
                '}';
    }
}
