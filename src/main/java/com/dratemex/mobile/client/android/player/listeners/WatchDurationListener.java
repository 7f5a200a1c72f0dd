package com.dratemex.mobile.client.android.player.listeners;

import com.dratemex.mobile.client.android.player.VDMSPlayer;

/**
 * Adds up how long the player has actually played: the forward steps of the play time between
 * successive updates. A jump (a seek, or a gap longer than {@link #MAX_STEP_MS}) and any step back
 * add nothing.
 */
public class WatchDurationListener implements PlaybackPlayTimeChangedListener {
    public static final long MAX_STEP_MS = 3000;

    public final VDMSPlayer player;
    private long lastPositionMs = -1;
    private long durationWatchedMs;

    public WatchDurationListener(VDMSPlayer player) {
        this.player = player;
    }

    @Override
    public void onPlayTimeChanged(long currentPositionMs, long durationMs) {
        if (lastPositionMs >= 0) {
            long step = currentPositionMs - lastPositionMs;
            if (step > 0 && step <= MAX_STEP_MS) {
                durationWatchedMs += step;
            }
        }
        lastPositionMs = currentPositionMs;
    }

    public long getDurationWatchedMs() {
        return durationWatchedMs;
    }
}
