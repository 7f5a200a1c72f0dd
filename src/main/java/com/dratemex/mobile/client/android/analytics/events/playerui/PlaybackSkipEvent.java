/*
 * Reports a skip by the single amount the user asked for, in milliseconds, under the "ui_skip"
 * tag, and forwards itself to the collector.
 */
package com.dratemex.mobile.client.android.analytics.events.playerui;

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

public class PlaybackSkipEvent extends TelemetryEvent {

    /**
     * Final and set once; stored as given, with no sign or range check.
     */
    private final long skipAmountUserRequestedMS;

    public PlaybackSkipEvent(long skipAmountUserRequestedMS) {
        this.skipAmountUserRequestedMS = skipAmountUserRequestedMS;
    }

    public long getSkipAmountUserRequestedMS() {
        return skipAmountUserRequestedMS;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Passing this with its own static type selects the collector's overload for a skip event.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return UiEventType.PLAYBACK_SKIP.toString();
    }

    @Override
    public String toString() {
        return "PlaybackSkipEvent{" +
                "skipAmountUserRequestedMS=" + skipAmountUserRequestedMS +
                '}';
    }
}
