/*
 * Marks a tap on the caption settings link, carrying only the playback position in seconds. It is
 * tagged "ui_ccstg" and forwards itself to the collector.
 */
package com.dratemex.mobile.client.android.analytics.events.playerui;

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

public class CaptionsSettingsDeepLinkTapEvent extends TelemetryEvent {
    private long currentPositionSecs;

    /**
     * The position is stored as given, so a negative or zero value passes through unchanged.
     */
    public CaptionsSettingsDeepLinkTapEvent(long currentPositionSecs) {
        this.currentPositionSecs = currentPositionSecs;
    }

    public long getCurrentPositionSecs() {
        return currentPositionSecs;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Passing this with its own static type lets the collector pick the overload for this
        // event.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return UiEventType.CAPTIONS_SETTINGS_DEEP_LINK_TAP.toString();
    }

    @Override
    public String toString() {
        return "CaptionsSettingsDeepLinkTapEvent{" +
                "currentPositionSecs=" + currentPositionSecs +
                '}';
    }
}
