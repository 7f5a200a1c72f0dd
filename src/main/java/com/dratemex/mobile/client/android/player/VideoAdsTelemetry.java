package com.dratemex.mobile.client.android.player;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.analytics.events.player.AdBreakEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.api.AdBreakEventListener;

import java.util.Map;

/** Logs ad break beacons as telemetry events on the player. */
public class VideoAdsTelemetry implements AdBreakEventListener {
    @NonNull
    public final VDMSPlayer player;

    public VideoAdsTelemetry(@NonNull VDMSPlayer player) {
        this.player = player;
    }

    @NonNull
    public VDMSPlayer getVdmsPlayer() {
        return player;
    }

    /**
     * Logs an ad break event for the given beacon.
     *
     * @param uri        Beacon Uri.
     * @param parameters Map with extra parameters of the beacon.
     */
    @Override
    public void onBeacon(@NonNull final String uri,
                         @NonNull final Map<String, Object> parameters) {
        // Returns without logging when there is no player.
        if (player == null) {
            return;
        }
        // The current media and break items are read when the beacon arrives, so the event carries
        // whatever is playing at that moment.
        AdBreakEvent adBreakEvent = new AdBreakEvent(uri,
                parameters,
                player.getCurrentMediaItem(),
                player.getCurrentBreakItem());
        player.logEvent(adBreakEvent);
    }
}
