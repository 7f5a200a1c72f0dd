/*
 * Declares performance callbacks for bitrate samples and changes, adaptive track selection updates
 * and timeline changes, all with empty defaults, and a Base that relays each to every registered
 * listener unchanged.
 */
package com.dratemex.mobile.client.android.player.listeners;

import com.dratemex.android.exoplayer2.abr.AbrAnalytics;
import com.google.android.exoplayer2.Timeline;

/** Bitrate samples and switches, track choices and timeline changes: how well playback performs. */
public interface PlaybackPerformanceListener {
    /**
     * The four values are passed on in the same order, with no check or conversion in Base.
     */
    default void onBitRateSample(long indicatedBitrateBps, long estimatedBitrateBps, int elapsedMs, long maxBitrateBps) {}

    default void onBitRateChanged(long lastBitRate, long currentBitRate) {}

    default void onSelectedTrackUpdated(AbrAnalytics abrAnalytics) {}

    /**
     * manifest is typed as Object, so a listener must check and cast it to the manifest class of
     * the stream in play before using it; the Timeline is ExoPlayer's own.
     */
    default void onTimelineChanged(Timeline timeline, Object manifest) {}

    class Base extends ListenerBase<PlaybackPerformanceListener> implements PlaybackPerformanceListener {
        @Override
        public void onBitRateSample(long indicatedBitrateBps, long estimatedBitrateBps, int elapsedMs, long maxBitrateBps) {
            for (PlaybackPerformanceListener l : listeners) l.onBitRateSample(indicatedBitrateBps, estimatedBitrateBps, elapsedMs, maxBitrateBps);
        }

        @Override
        public void onBitRateChanged(long lastBitRate, long currentBitRate) {
            for (PlaybackPerformanceListener l : listeners) l.onBitRateChanged(lastBitRate, currentBitRate);
        }

        @Override
        public void onSelectedTrackUpdated(AbrAnalytics abrAnalytics) {
            for (PlaybackPerformanceListener l : listeners) l.onSelectedTrackUpdated(abrAnalytics);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            for (PlaybackPerformanceListener l : listeners) l.onTimelineChanged(timeline, manifest);
        }
    }
}
