/*
 * Carries an OM error code, its message and the reporting source, all final. Unlike the other
 * events here, processTelemetryEvent does nothing, so passing this event to a collector has no
 * effect; code that needs the data must call the getters. type() still gives the error_om string.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class VideoOMErrorEvent extends TelemetryEvent {
    private final String errorCode;
    private final String errorString;
    private final EventSourceType eventSourceType;


    public VideoOMErrorEvent(String errorCode, String errorString, EventSourceType eventSourceType) {
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.eventSourceType = eventSourceType;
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
     * @return The source event type reporting the OMError.
     */
    public EventSourceType getSrcEventType() {
        return eventSourceType;
    }

    @Override
    public String toString() {
        // The source type is not part of this text; only the code, the message and the superclass
        // state are.
        return "VideoOMErrorEvent" + "{" + "errorCode='" + errorCode + '\'' + ", errorString='" + errorString +
                '\'' + " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.VIDEO_OM_ERROR.toString();
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Not forwarded to the collector.
    }

}
