/*
 * Reports a completed seek with one millisecond time, exposed both as a public field and through a
 * getter. It dispatches itself to the collector's SeekCompletedEvent overload.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class SeekCompletedEvent extends TelemetryEvent {

    public long completedTimeMs;

    public SeekCompletedEvent(long completedTimeMs) {
        this.completedTimeMs = completedTimeMs;
    }

    public long getCompletedTimeMs() {
        return completedTimeMs;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        // Prints this event's time first, then the player session, video session, ad flag and
        // position text from TelemetryEvent.toString.
        return "SeekCompletedEvent" + "{" + "completedTimeMs=" + completedTimeMs + " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.SEEK_COMPLETED.toString();
    }
}
