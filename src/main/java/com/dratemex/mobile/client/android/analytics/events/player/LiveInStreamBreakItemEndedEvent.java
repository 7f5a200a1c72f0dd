/*
 * Signals that a live in-stream break item has ended. It carries only that item, through the
 * abstract base, and dispatches to the collector's Ended overload.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.LiveInStreamBreakItem;

/**
 * Telemetry event to handle when a LiveInStreamBreakItem has ended
 *
 */
public class LiveInStreamBreakItemEndedEvent extends
    AbstractLiveInStreamBreakItemEvent {
    public LiveInStreamBreakItemEndedEvent(LiveInStreamBreakItem liveInStreamBreakItem) {
        super(liveInStreamBreakItem);
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector collector) {
        collector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        // Unlike the Started event, this one adds no fields of its own, so its braces stay empty
        // before the base description.
        return "LiveInStreamBreakItemEndedEvent{}"  + " " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.LIVE_IN_STREAM_BREAK_ITEM_ENDED.toString();
    }
}
