/*
 * Signals that a live in-stream break item was created. All of its data comes from the break item
 * held by the abstract base, which supplies the id and the OM reference data.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.LiveInStreamBreakItem;

/**
 * Telemetry event to handle when a LiveInStreamBreakItem has been created
 *
 */
public class LiveInStreamBreakItemCreatedEvent extends
    AbstractLiveInStreamBreakItemEvent {
    public LiveInStreamBreakItemCreatedEvent(
        LiveInStreamBreakItem liveInStreamBreakItem) {
        super(liveInStreamBreakItem);
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector collector) {
        collector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        // The base string adds the OM reference data, which uses a placeholder session id when no
        // video session is set.
        return "LiveInStreamBreakItemCreatedEvent{}"  + " " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.LIVE_IN_STREAM_BREAK_ITEM_CREATED.toString();
    }
}
