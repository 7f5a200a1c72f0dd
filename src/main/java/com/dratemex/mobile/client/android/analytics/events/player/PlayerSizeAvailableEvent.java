/*
 * An immutable width and height pair, passed to the collector under the PLAYER_SIZE_AVAILABLE
 * type.
 */
package com.dratemex.mobile.client.android.analytics.events.player;


/**
 * The player view size is known.
 */
public class PlayerSizeAvailableEvent extends TelemetryEvent {

    /**
     * Set once in the constructor with no range check, so zero or negative values pass through
     * unchanged.
     */
    private final int width;
    private final int height;

    public PlayerSizeAvailableEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // Dispatching by the static type of this selects the matching collector overload.
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.PLAYER_SIZE_AVAILABLE.toString();
    }

    @Override
    public String toString() {
        return "PlayerSizeAvailableEvent{" + "width=" + width + ", height=" + height + "} " + super.toString();
    }
}
