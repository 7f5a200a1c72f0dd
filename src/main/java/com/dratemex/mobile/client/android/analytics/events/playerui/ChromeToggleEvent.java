/*
 * Records a show or hide of the player chrome as one boolean plus the position in seconds, under
 * the "ui_tc" tag. Values are fixed in the constructor and the event is forwarded to the
 * collector.
 */
package com.dratemex.mobile.client.android.analytics.events.playerui;

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

public class ChromeToggleEvent extends TelemetryEvent {

    /**
     * Kept as passed; the getter uses the is-prefix form, so callers read it through
     * isChromeHidden().
     */
    private boolean isChromeHidden;

    private long currentPositionSecs;

    public ChromeToggleEvent(boolean isChromeHidden, long currentPositionSecs) {
        this.isChromeHidden = isChromeHidden;
        this.currentPositionSecs = currentPositionSecs;
    }

    public long getCurrentPositionSecs() {
        return currentPositionSecs;
    }

    public boolean isChromeHidden() {
        return isChromeHidden;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Forwards itself so the collector resolves the overload for this event at compile time.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        // Yields "ui_tc" via UiEventType.toString.
        return UiEventType.CHROME_TOGGLE.toString();
    }

    @Override
    public String toString() {
        return "ChromeToggleEvent{" +
                "isChromeHidden=" + isChromeHidden +
                ", currentPositionSecs=" + currentPositionSecs +
                '}';
    }
}
