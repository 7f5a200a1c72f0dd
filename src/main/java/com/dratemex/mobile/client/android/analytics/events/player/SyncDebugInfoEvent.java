/*
 * Bundles a sync debug snapshot with the media item and break item that the base class keeps. It
 * dispatches itself to the collector under the SYNC_DEBUG_INFO type.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * Live-sync state for the debug view.
 */
public class SyncDebugInfoEvent extends TelemetryEventWithMediaItem {

    private final PlayerSyncDebugInfo syncDebugInfo;

    public SyncDebugInfoEvent(MediaItem mediaItem, BreakItem breakItem, PlayerSyncDebugInfo syncDebugInfo) {
        // The base class stores both items without null checks.
        super(mediaItem, breakItem);
        this.syncDebugInfo = syncDebugInfo;
    }

    /**
     * The getter's name differs from the field's name, but both refer to the same snapshot object.
     */
    public PlayerSyncDebugInfo getPlayerSyncDebugInfo() {
        return syncDebugInfo;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String type() {
        return TelemetryEventType.SYNC_DEBUG_INFO.toString();
    }

    @Override
    public String toString() {
        return "SyncDebugInfoEvent{" + "syncDebugInfo=" + syncDebugInfo + "} " + super.toString();
    }
}
