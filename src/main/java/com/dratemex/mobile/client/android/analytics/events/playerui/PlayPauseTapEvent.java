/*
 * Turns a play or pause tap into an event whose action is one of two fixed strings, alongside the
 * position and the seconds watched. It is tagged "ui_pp" and passed to the collector by
 * processTelemetryEvent.
 */
package com.dratemex.mobile.client.android.analytics.events.playerui;

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

public class PlayPauseTapEvent extends TelemetryEvent {

    /**
     * These two constants are the only values action can hold, because the constructor always
     * picks one of them.
     */
    public static final String PAUSE = "pause";
    public static final String PLAY = "play";

    private String action;

    private long currentPositionSecs;

    /**
     * Seconds watched, stored as given, with no check against currentPositionSecs.
     */
    private long durationWatechedSecs;

    /**
     * Constructor
     * @param isPlay play = true, pause = false
     * @param currentPositionSecs current position in seconds
     * @param durationWatechedSecs duration watched in seconds
     */
    public PlayPauseTapEvent(boolean isPlay, long currentPositionSecs, long durationWatechedSecs) {
        // Example: new PlayPauseTapEvent(false, 42, 30) stores action "pause", position 42 and 30
        // watched seconds, while isPlay true would store "play".
        this.action = isPlay ? PLAY : PAUSE;
        this.currentPositionSecs = currentPositionSecs;
        this.durationWatechedSecs = durationWatechedSecs;
    }

    public String getAction() {
        return action;
    }

    public long getCurrentPositionSecs() {
        return currentPositionSecs;
    }

    public long getDurationWatechedSecs() {
        return durationWatechedSecs;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Passes this with its own static type so the collector's matching overload runs.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return UiEventType.VIDEO_PLAY_PAUSE_TAP.toString();
    }

    @Override
    public String toString() {
        // Quotes the action, so output reads action='play' or action='pause'.
        return "PlayPauseTapEvent{" +
                "action='" + action + '\'' +
                ", currentPositionSecs=" + currentPositionSecs +
                ", durationWatechedSecs=" + durationWatechedSecs +
                '}';
    }
}
