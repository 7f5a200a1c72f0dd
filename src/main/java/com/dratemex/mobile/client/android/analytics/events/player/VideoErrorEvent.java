package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * Playback error tied to a media item and a break item. It is reported under the "error" type
 * whether or not it is fatal.
 */
public class VideoErrorEvent extends TelemetryEventWithMediaItem {

    /**
     * The error code.
     */
    private final String errorCode;

    /**
     * The error string.
     */
    private final String errorString;

    /**
     * Whether this is a fatal video error or not.
     */
    private final boolean isFatal;

    /**
     * The code and message strings are stored as passed, without null checks. isFatal is the only
     * field that separates fatal from non-fatal errors.
     */
    public VideoErrorEvent(MediaItem mediaItem, BreakItem breakItem, String errorCode, String errorString,
                           boolean isFatal) {
        super(mediaItem, breakItem);
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.isFatal = isFatal;
    }

    /**
     * @return The error code.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @return The error string.
     */
    public String getErrorString() {
        return errorString;
    }

    /**
     * @return True if The error event is considered fatal, false otherwise.
     */
    public boolean isFatal() {
        return isFatal;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "VideoErrorEvent" + "{" + "errorCode='" + errorCode + '\'' + ", errorString='" + errorString +
                '\'' + ", isFatal=" + isFatal + ", oathVideoAnalyticsConfigAppName='" +
                oathVideoAnalyticsConfigAppName + '\'' + "} " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.VIDEO_ERROR.toString();
    }
}
