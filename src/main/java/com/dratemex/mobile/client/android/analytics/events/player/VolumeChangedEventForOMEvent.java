/*
 * Holds one volume change as a start and end volume, both floats, plus the playback position in
 * milliseconds and an EventSourceType. Its type() tag is the VOLUME_CHANGE_OM value. All values
 * are set once in the constructor and only read afterwards.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class VolumeChangedEventForOMEvent extends TelemetryEvent {
    private float volumeBegin;

    private float volumeEnd;

    private long currentPositionMs;

    private EventSourceType eventSourceType;

    /**
     * The position comes first here, then the begin and end volumes, unlike VolumeChangeEvent's
     * (begin, end, position) order; swapping the two call shapes would compile only where the
     * argument types happen to fit.
     */
    public VolumeChangedEventForOMEvent(long currentPositionMs, float volumeBegin, float volumeEnd, EventSourceType eventSourceType) {
        this.volumeBegin = volumeBegin;
        this.volumeEnd = volumeEnd;
        this.currentPositionMs = currentPositionMs;
        this.eventSourceType = eventSourceType;
    }

    public long getCurrentPositionMs() {
        return currentPositionMs;
    }

    public EventSourceType getSrcEventType() {return  eventSourceType;}

    public float getVolumeBegin() {
        return volumeBegin;
    }

    public float getVolumeEnd() {
        return volumeEnd;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
    }

    @Override
    public String type() {
        // Returns the enum's string form rather than a UiEventType tag, as the other player event
        // does.
        return TelemetryEventType.VOLUME_CHANGE_OM.toString();
    }

    @Override
    public String toString() {
        return "VolumeChangedEvent{" +
                "currentPositionMs=" + currentPositionMs +
                ", volumeBegin=" + volumeBegin +
                ", volumeEnd=" + volumeEnd +
                '}' + super.toString();
    }
}
