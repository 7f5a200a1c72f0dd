/*
 * Reports that the break item's ad finished, with a free-form reason string. processTelemetryEvent
 * calls the collector overload matching this class, type() gives AD_COMPLETE_EVENT, and toString
 * puts the reason ahead of the base class's fields.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * The ad of the break item finished.
 */
public class AdCompleteTelemetryEvent extends TelemetryEventWithMediaItem {

    private final String reason;

    public AdCompleteTelemetryEvent(MediaItem mediaItem, BreakItem breakItem, String reason) {
        super(mediaItem, breakItem);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.AD_COMPLETE_EVENT.toString();
    }

    @Override
    public String toString() {
        return "AdCompleteTelemetryEvent{" + "reason=" + reason + "} " + super.toString();
    }
}
