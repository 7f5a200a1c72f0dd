package com.yahoo.android.slideshow.delegate;

import java.util.Map;

/**
 * Where the slideshow reports its telemetry events; the host app sets it with
 * SlideshowDelegates.initSlideshow.
 */
public interface ITelemetryDelegate {
    void logEvent(String eventType, Map<String, String> attributes);
}
