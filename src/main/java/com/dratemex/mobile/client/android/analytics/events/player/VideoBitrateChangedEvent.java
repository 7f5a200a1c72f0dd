/*
 * Records a bitrate switch as a previous and a current bitrate value. It dispatches to the
 * collector's VideoBitrateChangedEvent overload, and type() gives the video_bitrate_changed
 * string.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class VideoBitrateChangedEvent extends TelemetryEvent {

    private long currentBitrateBps;

    private long previousBitrateBps;

    /**
     * Callers must pass the old rate first and the new rate second. The body assigns them in the
     * other order, which has no effect on the result.
     */
    public VideoBitrateChangedEvent(long previousBitrateBps, long currentBitrateBps) {
        this.currentBitrateBps = currentBitrateBps;
        this.previousBitrateBps = previousBitrateBps;
    }

    public long getCurrentBitrateBps() {
        return currentBitrateBps;
    }

    public long getPreviousBitrateBps() {
        return previousBitrateBps;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "VideoBitrateChangedEvent" + "{" + "previousBitrateBps=" + previousBitrateBps + ", currentBitrateBps=" +
                currentBitrateBps + " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.VIDEO_BIT_RATE_CHANGED.toString();
    }

}
