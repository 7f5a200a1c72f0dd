package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData;

/**
 * Event that sends debug logs for the Om SDK
 *
 */
public class OPSSDebugEventOM extends TelemetryEvent {

    /**
     * toString dereferences this, so it must be non-null by the time the event is printed.
     */
    private OMCustomReferenceData omCustomReferenceData;
    /**
     * Stays null until setTextToForward is called. String concatenation then renders it as "null".
     */
    private String toForward;

    /**
     * Constructor with the OM reference data
     */
    public OPSSDebugEventOM(OMCustomReferenceData omCustomReferenceData) {
        this.omCustomReferenceData = omCustomReferenceData;
    }

    private OMCustomReferenceData getOmCustomReferenceData() {
        return omCustomReferenceData;
    }

    private String getToForward() {
        return toForward;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector collector) {
        collector.processTelemetryEvent(this);
    }

    /**
     * sets text to the message the  event is going to forward
     * @param text the message to forward
     */
    public void setTextToForward(String text) {
        this.toForward = text;
    }

    /**
     * Give the text to log in this event
     * @return the text to log
     */
    @Override
    public String toString() {
        return "RefData : " + getOmCustomReferenceData().toString() + " : " +
            getToForward() + "\n";
    }

    /**
     * Uses the shared OPSS type rather than a type of its own.
     */
    @Override
    public String type() {
        return TelemetryEventType.OPSS.toString();
    }
}
