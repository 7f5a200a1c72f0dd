package com.yahoo.android.slideshow.delegate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Container for the slideshow's delegates (i.e. Telemetry).
 */
public class SlideshowDelegates {
    public static ITelemetryDelegate telemetryDelegate;

    /**
     * @return The ITelemetry delegate. Can return null if not set.
     */
    @Nullable
    public static ITelemetryDelegate getTelemetryDelegate() {
        return telemetryDelegate;
    }

    /**
     * Initializes Slideshows delegates
     */
    public static void initSlideshow(
            @Nullable final ITelemetryDelegate telemetryDelegate) {
        // Passing null turns logEventToTelemetry into a no-op.
        SlideshowDelegates.telemetryDelegate = telemetryDelegate;
    }

    /**
     * Convenience method for logging an event to telemetry if a telemetry delegate is set, otherwise noop.
     */
    public static void logEventToTelemetry(@NonNull final String eventType,
                                           @Nullable final Map<String, String> attributes) {
        // The field is read once into a local, so a concurrent reset to null between the check and
        // the call cannot cause a NullPointerException.
        final ITelemetryDelegate delegate = SlideshowDelegates.telemetryDelegate;
        if (delegate != null) {
            delegate.logEvent(eventType, attributes);
        }
    }
}
