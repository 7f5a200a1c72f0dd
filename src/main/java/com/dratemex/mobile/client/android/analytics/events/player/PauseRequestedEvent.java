/*
 * Records a pause request, with the media and break items current at that moment and a pause time
 * in milliseconds, then dispatches to the collector's pause overload.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

public class PauseRequestedEvent extends TelemetryEventWithMediaItem {
    /**
     * The field is not final, but there is no setter, so it keeps the constructor's value for the
     * life of the event.
     */
    private long pausedTimeMs;

    /**
     * The time comes last, after the two items, which go to the superclass.
     */
    public PauseRequestedEvent(MediaItem mediaItem,BreakItem breakItem,  long pausedTimeMs) {
        super(mediaItem,breakItem);
        this.pausedTimeMs = pausedTimeMs;
    }

    public long getPausedTimeMs() {
        return pausedTimeMs;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector telemetryProcessor) {
        telemetryProcessor.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "PauseRequestedEvent{" +
                "pausedTimeMs=" + pausedTimeMs + " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.PAUSE_REQUESTED.toString();
    }
}
