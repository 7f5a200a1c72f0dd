package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * A telemetry event about one media item and, while an ad plays, its break item.
 */
public abstract class TelemetryEventWithMediaItem extends TelemetryEvent {

    private final MediaItem mediaItem;

    private final BreakItem breakItem;

    /**
     * Name of the app in the analytics config, set by the analytics that send the event on.
     */
    protected String oathVideoAnalyticsConfigAppName;

    public TelemetryEventWithMediaItem(MediaItem mediaItem, BreakItem breakItem) {
        this.mediaItem = mediaItem;
        this.breakItem = breakItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public BreakItem getBreakItem() {
        return breakItem;
    }

    public String getOathVideoAnalyticsConfigAppName() {
        return oathVideoAnalyticsConfigAppName;
    }

    public void setOathVideoAnalyticsConfigAppName(String oathVideoAnalyticsConfigAppName) {
        this.oathVideoAnalyticsConfigAppName = oathVideoAnalyticsConfigAppName;
    }

    @Override
    public String toString() {
        return "TelemetryEventWithMediaItem{mediaItem=" + mediaItem + ", breakItem=" + breakItem + "} "
                + super.toString();
    }
}
