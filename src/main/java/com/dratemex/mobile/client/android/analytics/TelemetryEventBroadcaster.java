/*
 * Fans each telemetry event out to a set of listeners, and is itself a TelemetryListener so it can
 * sit behind a decorator. Null listeners are ignored, adding a listener that is already present
 * changes nothing, and destroy drops all listeners.
 */
package com.dratemex.mobile.client.android.analytics;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands every telemetry event of a player to its registered listeners.
 */
public class TelemetryEventBroadcaster implements TelemetryListener {

    /**
     * A copy-on-write set lets listeners be added or removed while onEvent is looping, because
     * each loop walks a snapshot of the set.
     */
    private final Set<TelemetryListener> telemetries = new CopyOnWriteArraySet<>();

    public void addTelemetryListener(TelemetryListener listener) {
        if (listener != null) {
            telemetries.add(listener);
        }
    }

    public void removeTelemetryListener(TelemetryListener listener) {
        telemetries.remove(listener);
    }

    public Set<TelemetryListener> getTelemetries() {
        return Collections.unmodifiableSet(telemetries);
    }

    @Override
    public void onEvent(@NonNull TelemetryEvent event) {
        for (TelemetryListener listener : telemetries) {
            listener.onEvent(event);
        }
    }

    public void destroy() {
        telemetries.clear();
    }
}
