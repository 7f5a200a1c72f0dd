/*
 * Captures a seek request as a pair of playback positions, where it was and where it should go. No
 * member of the class changes them after construction. It dispatches to the collector's
 * SeekRequestedEvent overload.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class SeekRequestedEvent extends TelemetryEvent {

    private long currentPosition;
    private long seekToPosition;

    /**
     * The argument order is current position first and target second. Swapping them at a call site
     * still compiles, because both are long.
     */
    public SeekRequestedEvent(long currentPosition, long seekToPosition) {
        this.currentPosition = currentPosition;
        this.seekToPosition = seekToPosition;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public long getSeekToPosition() {
        return seekToPosition;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "SeekRequestedEvent" + "{" + "currentPosition=" + currentPosition + ", seekToPosition=" + seekToPosition +
                " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.SEEK_REQUESTED.toString();
    }
}
