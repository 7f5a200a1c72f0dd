/*
 * Marks a tap on the ad's more-info button and carries no data beyond the media item and break
 * item. processTelemetryEvent routes it to the collector's matching overload, and type() reports
 * AD_MORE_INFO_TAP_EVENT.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * The user tapped the ad's more-info button.
 */
public class AdMoreInfoButtonTapEvent extends TelemetryEventWithMediaItem {


    public AdMoreInfoButtonTapEvent(MediaItem mediaItem, BreakItem breakItem) {
        super(mediaItem, breakItem);
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.AD_MORE_INFO_TAP_EVENT.toString();
    }

    @Override
    public String toString() {
        return "AdMoreInfoButtonTapEvent{" + "} " + super.toString();
    }
}
