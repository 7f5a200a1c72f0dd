/*
 * Declares position and stall callbacks with empty defaults, and a Base that relays each,
 * unchanged, to the listeners registered on it.
 */
package com.dratemex.mobile.client.android.player.listeners;

/** Position and stalls of the playback. */
public interface PlaybackPlayTimeChangedListener {
    default void onPlayTimeChanged(long currentPositionMs, long durationMs) {}

    default void onStall() {}

    /**
     * Three stall-recovery values passed straight through; Base neither checks nor converts them,
     * so their units are whatever the caller uses.
     */
    default void onStallTimedOut(long stallRecoveryCount, long stallRecoveryPosition, long stallRecoveryTime) {}

    class Base extends ListenerBase<PlaybackPlayTimeChangedListener> implements PlaybackPlayTimeChangedListener {
        @Override
        public void onPlayTimeChanged(long currentPositionMs, long durationMs) {
            for (PlaybackPlayTimeChangedListener l : listeners) l.onPlayTimeChanged(currentPositionMs, durationMs);
        }

        @Override
        public void onStall() {
            for (PlaybackPlayTimeChangedListener l : listeners) l.onStall();
        }

        @Override
        public void onStallTimedOut(long stallRecoveryCount, long stallRecoveryPosition, long stallRecoveryTime) {
            for (PlaybackPlayTimeChangedListener l : listeners) l.onStallTimedOut(stallRecoveryCount, stallRecoveryPosition, stallRecoveryTime);
        }
    }
}
