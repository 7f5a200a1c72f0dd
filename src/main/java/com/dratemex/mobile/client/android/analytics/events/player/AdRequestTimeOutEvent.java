package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * The ad request of the break item timed out.
 */
public class AdRequestTimeOutEvent extends TelemetryEventWithMediaItem {


    public AdRequestTimeOutEvent(MediaItem mediaItem, BreakItem breakItem) {
        super(mediaItem, breakItem);
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // the collectors have no handler for this event; listeners read it by its type
    }

    @Override
    public String type() {
        return TelemetryEventType.AD_REQUEST_TIME_OUT_EVENT.toString();
    }

    @Override
    public String toString() {
        return "AdRequestTimeOutEvent{" + "} " + super.toString();
    }
}
