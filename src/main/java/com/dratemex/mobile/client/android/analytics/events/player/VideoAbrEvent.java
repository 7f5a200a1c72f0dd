/*
 * Holds one string about the bitrate selection and dispatches itself to the collector under the
 * VIDEO_ABR type.
 */
package com.dratemex.mobile.client.android.analytics.events.player;


/**
 * The adaptive-bitrate selection changed.
 */
public class VideoAbrEvent extends TelemetryEvent {

    /**
     * Kept in the form the caller gave; this class never parses the string.
     */
    private final String abrInfo;

    public VideoAbrEvent(String abrInfo) {
        this.abrInfo = abrInfo;
    }

    public String getAbrInfo() {
        return abrInfo;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // The collector overload is chosen by static type.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.VIDEO_ABR.toString();
    }

    @Override
    public String toString() {
        return "VideoAbrEvent{" + "abrInfo=" + abrInfo + "} " + super.toString();
    }
}
