package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * Telemetry event transfer object for the event where the first video frame is rendered.
 *
 */
public class FirstFrameRenderedEvent extends TelemetryEventWithMediaItem {
    /**
     * Milliseconds until the first frame, as given by the caller and not validated. For example,
     * 850 is reported as-is.
     */
    private final long durationMs;

    /**
     * Construct FirstFrameRenderedEvent type object.
     * @param mediaItem {@link MediaItem} of current media item.
     * @param breakItem {@link BreakItem} of current break item.
     * @param durationMs time to first frame.
     */
    public FirstFrameRenderedEvent(MediaItem mediaItem, BreakItem breakItem, long durationMs) {
        // The base class owns the media and break items. toString reads them back through its
        // getters.
        super(mediaItem, breakItem);
        this.durationMs = durationMs;
    }

    /**
     * @return long, time until the first video frame was rendered.
     */
    public long getDurationMs() {
        return durationMs;
    }

    /**
     * Routes to the FirstFrameRenderedEvent overload.
     */
    @Override
    public void processTelemetryEvent(AnalyticsCollector collector) {
        collector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "FirstFrameRenderedEvent{" +
            ", mediaItem=" + getMediaItem() +
            ", breakItem=" + getBreakItem() +
            ", durationMs=" + durationMs +
            "} " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.FIRSTFRAME_RENDERED.toString();
    }
}
