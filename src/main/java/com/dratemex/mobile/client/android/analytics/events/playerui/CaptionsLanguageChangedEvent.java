/*
 * Reports a change of caption language as one language string and the position in seconds, under
 * the "ui_cclng" tag. The event is built once, read through its getters and passed to the
 * collector by processTelemetryEvent.
 */
package com.dratemex.mobile.client.android.analytics.events.playerui;

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

public class CaptionsLanguageChangedEvent extends TelemetryEvent {
    private String isoLanguage;
    private long currentPositionSecs;

    /**
     * The language string is kept as given; nothing here checks that it is a valid ISO code or
     * non-null.
     */
    public CaptionsLanguageChangedEvent(String isoLanguage, long currentPositionSecs) {
        this.isoLanguage = isoLanguage;
        this.currentPositionSecs = currentPositionSecs;
    }

    public long getCurrentPositionSecs() {
        return currentPositionSecs;
    }

    public String getIsoLanguage() {
        return isoLanguage;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Forwards itself so the collector's overload for this exact class is selected.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return UiEventType.CAPTIONS_LANGUAGE_CHANGE.toString();
    }

    @Override
    public String toString() {
        // Quotes the language so an empty value prints as '' and stays visible.
        return "CaptionsLanguageChangedEvent{" +
                "isoLanguage='" + isoLanguage + '\'' +
                ", currentPositionSecs=" + currentPositionSecs +
                '}';
    }
}
