/*
 * Declares buffering, seek and network request callbacks with empty defaults, and a Base that
 * forwards each, unchanged, to every registered listener; start and complete arrive as separate
 * calls, so a listener that measures durations must pair them itself.
 */
package com.dratemex.mobile.client.android.player.listeners;

import android.net.Uri;

/** Buffering, seeking and network requests: what the quality of service is measured from. */
public interface QoSEventListener {
    default void onBufferStart() {}

    default void onBufferComplete() {}

    /**
     * Gives both the position left and the one sought to, so a listener can work out the jump:
     * from 10000 to 25000 is 15000 forward, and a negative difference means a seek backward.
     */
    default void onSeekStart(long positionFrom, long positionTo) {}

    default void onSeekComplete(long currentPositionMs) {}

    default void onNetworkRequestCompleted(Uri uri, long requestLength, long wallTime) {}

    class Base extends ListenerBase<QoSEventListener> implements QoSEventListener {
        @Override
        public void onBufferStart() {
            for (QoSEventListener l : listeners) l.onBufferStart();
        }

        @Override
        public void onBufferComplete() {
            for (QoSEventListener l : listeners) l.onBufferComplete();
        }

        @Override
        public void onSeekStart(long positionFrom, long positionTo) {
            for (QoSEventListener l : listeners) l.onSeekStart(positionFrom, positionTo);
        }

        @Override
        public void onSeekComplete(long currentPositionMs) {
            for (QoSEventListener l : listeners) l.onSeekComplete(currentPositionMs);
        }

        @Override
        public void onNetworkRequestCompleted(Uri uri, long requestLength, long wallTime) {
            for (QoSEventListener l : listeners) l.onNetworkRequestCompleted(uri, requestLength, wallTime);
        }
    }
}
