/*
 * Describes one scrub through the video in milliseconds: load time, the scrub's begin and end
 * positions, duration watched and a ScrubEventType. Most values are fixed at construction. The
 * seek request type starts as "click" and can be replaced through its setter, and the event is
 * tagged "ui_seek".
 */
package com.dratemex.mobile.client.android.analytics.events.playerui;

import com.dratemex.mobile.client.android.analytics.events.player.AnalyticsCollector;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

public class PlaybackScrubEvent extends TelemetryEvent {

    private long durationWatchedMs;
    private long loadTimeMs;
    private long scrubBeginMs;
    private long scrubEndMs;

    /**
     * Final and set only in the constructor; the other fields also have no setters, so only
     * seekRequestType can change.
     */
    private final ScrubEventType scrubEventType;

    /**
     * Every instance starts with "click" until setSeekRequestType is called.
     */
    private String seekRequestType = "click";

    /**
     * Load time comes first and the scrub type last; a seek from 10 s to 25 s passes scrubBeginMs
     * 10000 and scrubEndMs 25000.
     */
    public PlaybackScrubEvent(long loadTimeMs, long scrubBeginMs, long scrubEndMs, long durationWatchedMs, ScrubEventType scrubEventType) {
        this.loadTimeMs = loadTimeMs;
        this.scrubBeginMs = scrubBeginMs;
        this.scrubEndMs = scrubEndMs;
        this.durationWatchedMs = durationWatchedMs;
        this.scrubEventType = scrubEventType;
    }

    public long getDurationWatchedMs() {
        return durationWatchedMs;
    }

    public long getLoadTimeMs() {
        return loadTimeMs;
    }

    public long getScrubBeginMs() {
        return scrubBeginMs;
    }

    public long getScrubEndMs() {
        return scrubEndMs;
    }

    public ScrubEventType getScrubEventType() {
        return scrubEventType;
    }

    public String getSeekRequestType() {
        return seekRequestType;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Forwards itself so the collector's overload for a scrub event is chosen.
        analyticsCollector.processTelemetryEvent(this);
    }

    /**
     * Replaces the default with no check, so a null or empty string is stored as given.
     */
    public void setSeekRequestType(String seekRequestType) {
        this.seekRequestType = seekRequestType;
    }

    @Override
    public String toString() {
        return "PlaybackScrubEvent{" +
                "loadTimeMs=" + loadTimeMs +
                ", scrubBeginMs=" + scrubBeginMs +
                ", scrubEndMs=" + scrubEndMs +
                ", durationWatchedMs=" + durationWatchedMs +
                '}';
    }

    @Override
    public String type() {
        return UiEventType.PLAYBACK_SCRUB.toString();
    }
}
