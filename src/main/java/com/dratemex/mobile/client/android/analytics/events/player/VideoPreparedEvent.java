/*
 * Records the time at which a video was prepared. It dispatches to the collector's
 * VideoPreparedEvent overload, and type() gives the player_prepared string of VIDEO_PREPARED.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class VideoPreparedEvent extends TelemetryEvent {

    /**
     * Set once by the constructor; no member of this class changes it afterwards.
     */
    private long preparedTime;

    public VideoPreparedEvent(long preparedTime) {
        this.preparedTime = preparedTime;
    }

    public long getPreparedTime() {
        return preparedTime;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "VideoPreparedEvent" + "{" + "preparedTime=" + preparedTime + " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.VIDEO_PREPARED.toString();
    }

}
