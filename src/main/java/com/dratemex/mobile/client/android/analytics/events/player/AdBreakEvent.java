/*
 * Carries the uri and parameters of one ad-break beacon along with the media item and break item.
 * processTelemetryEvent passes the event to the collector with its own static type, and type()
 * reports AD_BREAK_EVENT.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * A beacon of the ad break (uri and parameters).
 */
public class AdBreakEvent extends TelemetryEventWithMediaItem {

    private final String uri;
    /**
     * The map is stored as passed, so later changes by the caller show up through getParameters
     * and toString.
     */
    private final java.util.Map<String, Object> parameters;

    public AdBreakEvent(String uri, java.util.Map<String, Object> parameters, MediaItem mediaItem, BreakItem breakItem) {
        super(mediaItem, breakItem);
        this.uri = uri;
        this.parameters = parameters;
    }

    public String getUri() {
        return uri;
    }

    public java.util.Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.AD_BREAK_EVENT.toString();
    }

    @Override
    public String toString() {
        return "AdBreakEvent{" + "uri=" + uri + ", parameters=" + parameters + "} " + super.toString();
    }
}
