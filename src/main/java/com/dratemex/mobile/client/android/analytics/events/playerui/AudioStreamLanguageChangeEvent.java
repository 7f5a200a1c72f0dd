/*
 * Captures a switch of audio stream language, keeping the old and new language strings and the
 * position in whole seconds. It reports under the "ui_aslng" tag from UiEventType, and
 * processTelemetryEvent forwards it to the collector.
 */
package com.dratemex.mobile.client.android.analytics.events.playerui;

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

public class AudioStreamLanguageChangeEvent extends TelemetryEvent {

    private String oldLanguage;
    private String newLanguage;
    private long currentPositionSecs;

    /**
     * Both language strings are stored exactly as passed, with no null or format check; a null
     * prints as "null" in toString.
     */
    public AudioStreamLanguageChangeEvent(String oldLanguage, String newLanguage, long currentPositionSecs) {
        this.oldLanguage = oldLanguage;
        this.newLanguage = newLanguage;
        this.currentPositionSecs = currentPositionSecs;
    }

    public long getCurrentPositionSecs() {
        return currentPositionSecs;
    }

    public String getNewLanguage() {
        return newLanguage;
    }

    public String getOldLanguage() {
        return oldLanguage;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Hands itself to the collector with this class as the static type, so the matching
        // overload is chosen at compile time.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        // Quotes each language so an empty string shows as '' instead of vanishing; no parent
        // toString text is appended here.
        return "AudioStreamLanguageChangeEvent{" +
                "oldLanguage='" + oldLanguage + '\'' +
                ", newLanguage='" + newLanguage + '\'' +
                ", currentPositionSecs=" + currentPositionSecs +
                '}';
    }

    @Override
    public String type() {
        return UiEventType.AUDIO_STREAM_LANGUAGE_CHANGE.toString();
    }
}
