package com.dratemex.mobile.client.android.analytics.events.player;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Telemetry event for a change of the container {@link View}
 *
 * @hide
 */
public class ContainerViewChangedEvent extends TelemetryEvent {

    /**
     * Not read anywhere in this class.
     */
    private static final String TAG = "ContainerViewChanged";
    /**
     * May be null, so consumers must check before using the view.
     */
    @Nullable
    private final View view;

    /**
     * Default Constructor
     *
     * @param view The updated {@link View}
     */
    public ContainerViewChangedEvent(@Nullable View view) {
        this.view = view;
    }

    /**
     * Gets the updated {@link View} reference
     *
     * @return The updated view
     */
    @Nullable
    public View getView() {
        return view;
    }

    /**
     * Routes to the ContainerViewChangedEvent overload.
     */
    @Override
    public void processTelemetryEvent(AnalyticsCollector collector) {
        collector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        return "ContainerViewChangedEvent{" +
            "view=" + view +
            '}';
    }

    @Override
    public String type() {
        return TelemetryEventType.CONTAINER_VIEW_CHANGED.toString();
    }
}
