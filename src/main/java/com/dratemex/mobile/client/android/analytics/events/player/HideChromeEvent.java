package com.dratemex.mobile.client.android.analytics.events.player;


/**
 * The controls are to be hidden.
 */
public class HideChromeEvent extends TelemetryEvent {


    public HideChromeEvent() {
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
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
