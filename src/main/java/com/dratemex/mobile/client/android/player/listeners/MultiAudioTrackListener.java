package com.dratemex.mobile.client.android.player.listeners;

/** Told when the stream turns out to carry audio tracks to choose from. */
public interface MultiAudioTrackListener {
    default void onMultiAudioTrackAvailable() {}

    class Base extends ListenerBase<MultiAudioTrackListener> implements MultiAudioTrackListener {
        @Override
        public void onMultiAudioTrackAvailable() {
            for (MultiAudioTrackListener l : listeners) l.onMultiAudioTrackAvailable();
        }
    }
}
