package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.LiveInStreamBreakItem;

/**
 * Telemetry event to handle when an LiveInStreamBreakItem has started
 *
 */
public class LiveInStreamBreakItemStartedEvent extends AbstractLiveInStreamBreakItemEvent {

    /**
     * Captured when the event is built and not range-checked here.
     */
    private final float playerAudioLevel;
    /**
     * Position in the playing media item when the ad began. For example, 30000 means the ad
     * started 30 seconds in.
     */
    private final long adStartedPositionMS;

    public LiveInStreamBreakItemStartedEvent(LiveInStreamBreakItem liveInStreamBreakItem,
                                             float playerAudioLevel,
                                             long adStartedPositionMS) {
        super(liveInStreamBreakItem);
        this.playerAudioLevel = playerAudioLevel;
        this.adStartedPositionMS = adStartedPositionMS;
    }

    /**
     * Get the recorded time at which the ad had started
     *
     * @return long: amount of ms that had elapsed from the start of the playing media item
     * before this ad started.
     */
    public long getAdStartedPositionMS() {
        return adStartedPositionMS;
    }

    /**
     * Return the captured audio level for this event
     *
     * @return float value: represent the level
     */
    public float getPlayerAudioLevel() {
        return playerAudioLevel;
    }

    /**
     * Routes to the Started overload.
     */
    @Override
    public void processTelemetryEvent(AnalyticsCollector collector) {
        collector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "LiveInStreamBreakItemStartedEvent{" +
            "playerAudioLevel=" + playerAudioLevel +
            ", adStartedPositionMS=" + adStartedPositionMS +
            "} " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.LIVE_IN_STREAM_BREAK_ITEM_STARTED.toString();
    }
}
