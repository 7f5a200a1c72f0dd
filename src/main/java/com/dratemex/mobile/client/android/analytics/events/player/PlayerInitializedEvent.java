/*
 * Reports player initialization with one long time value, which is passed unchanged to
 * getInitializedTime and toString.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

public class PlayerInitializedEvent extends TelemetryEvent {
    /**
     * Neither the name nor any conversion here gives a unit, unlike the Ms-suffixed times in the
     * sibling events.
     */
    private long initTime;

    public PlayerInitializedEvent(long initTime) {
        this.initTime = initTime;
    }

    public long getInitializedTime() {
        return initTime;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector telemetryProcessor) {
        telemetryProcessor.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "PlayerInitializedEvent{" +
                "initTime=" + initTime + " } " + super.toString();
    }

    @Override
    public String type() {
        return TelemetryEventType.PLAYER_INITIALIZED.toString();
    }
}
