/*
 * A UI event that records a muted flag and dispatches itself to the collector.
 */
package com.dratemex.mobile.client.android.analytics.events.playerui;

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

/**
 * The user tapped the volume control.
 */
public class VolumeTapEvent extends TelemetryEvent {

    private final boolean muted;

    public VolumeTapEvent(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        // Its type comes from UiEventType rather than TelemetryEventType, although it shares the
        // player events' base class.
        return UiEventType.VOLUME_TAP.toString();
    }

    @Override
    public String toString() {
        return "VolumeTapEvent{" + "muted=" + muted + "} " + super.toString();
    }
}
