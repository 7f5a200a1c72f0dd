package com.dratemex.mobile.client.android.analytics.events.player;


/**
 * The controls are to be hidden.
 */
public class HideChromeEvent extends TelemetryEvent {


    public HideChromeEvent() {
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // the collectors have no handler for this event; listeners read it by its type
    }

    @Override
    public String type() {
        return TelemetryEventType.HIDE_CHROME.toString();
    }

    @Override
    public String toString() {
        return "HideChromeEvent{" + "} " + super.toString();
    }
}
