/*
 * Records the stage an ad source reached, as a string, together with its media item and break
 * item. processTelemetryEvent routes the event to the collector overload for this class. type()
 * reports AD_STAGE_REACHED_TB, not a name built from the class name, so listeners that filter by
 * type have to use that value.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * An ad source reached a stage on its way to the media source.
 */
public class AdSourceSubmittedInfoTelemetryEvent extends TelemetryEventWithMediaItem {

    private final String stateReached;

    public AdSourceSubmittedInfoTelemetryEvent(MediaItem mediaItem, BreakItem breakItem, String stateReached) {
        super(mediaItem, breakItem);
        this.stateReached = stateReached;
    }

    public String getStateReached() {
        return stateReached;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.AD_STAGE_REACHED_TB.toString();
    }

    @Override
    public String toString() {
        return "AdSourceSubmittedInfoTelemetryEvent{" + "stateReached=" + stateReached + "} " + super.toString();
    }
}
