/*
 * Records a volume change as integer begin and end levels plus the position in seconds, under the
 * "ui_cv" tag. Values are fixed at construction and forwarded to the collector by
 * processTelemetryEvent.
 */
package com.dratemex.mobile.client.android.analytics.events.playerui;

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

public class VolumeChangeEvent extends TelemetryEvent {
    private int volumeBegin;

    private int volumeEnd;

    private long currentPositionSecs;

    /**
     * Order is begin, end, position; the OM variant takes the position first with float volumes
     * and a millisecond position, so the two cannot be swapped by reordering arguments alone.
     */
    public VolumeChangeEvent(int volumeBegin, int volumeEnd, long currentPositionSecs) {
        this.volumeBegin = volumeBegin;
        this.volumeEnd = volumeEnd;
        this.currentPositionSecs = currentPositionSecs;
    }

    public long getCurrentPositionSecs() {
        return currentPositionSecs;
    }

    public int getVolumeBegin() {
        return volumeBegin;
    }

    public int getVolumeEnd() {
        return volumeEnd;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Passes this with its own static type so the collector's overload for this event is
        // chosen.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return UiEventType.VOLUME_CHANGE.toString();
    }

    @Override
    public String toString() {
        // Prints begin, end and position; no parent toString text is appended.
        return "VolumeChangeEvent{" +
                "volumeBegin=" + volumeBegin +
                ", volumeEnd=" + volumeEnd +
                ", currentPositionSecs=" + currentPositionSecs +
                '}';
    }
}
