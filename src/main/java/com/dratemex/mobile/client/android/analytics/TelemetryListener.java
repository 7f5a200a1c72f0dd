package com.dratemex.mobile.client.android.analytics;

import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

/**
 * Receives every telemetry event a player logs.
 */
public interface TelemetryListener {

    default void onEvent(TelemetryEvent event) {}
}
