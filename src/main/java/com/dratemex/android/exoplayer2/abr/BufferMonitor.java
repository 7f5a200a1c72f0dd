package com.dratemex.android.exoplayer2.abr;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * The player's load control when custom buffering is on: the default load rules with the player's
 * buffer sizes, and a record of the buffered duration and of whether playback last had to rebuffer,
 * which the {@link SwitchManager} reads.
 */
public class BufferMonitor extends DefaultLoadControl {

    @Nullable
    public final BandwidthEstimator bandwidthEstimator;
    public long bufferedDurationUs;
    public boolean rebuffering;

    public BufferMonitor(final int minBufferMs,
                         final int maxBufferMs,
                         final int bufferForPlaybackMs,
                         final int bufferForPlaybackAfterRebufferMs,
                         @Nullable final BandwidthEstimator bandwidthEstimator) {
        super(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
        this.bandwidthEstimator = bandwidthEstimator;
    }

    @Override
    public boolean shouldContinueLoading(final long bufferedDurationUs, final float playbackSpeed) {
        this.bufferedDurationUs = bufferedDurationUs;
        return super.shouldContinueLoading(bufferedDurationUs, playbackSpeed);
    }

    @Override
    public boolean shouldStartPlayback(final long bufferedDurationUs, final float playbackSpeed, final boolean rebuffering) {
        this.bufferedDurationUs = bufferedDurationUs;
        this.rebuffering = rebuffering;
        return super.shouldStartPlayback(bufferedDurationUs, playbackSpeed, rebuffering);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        bufferedDurationUs = 0;
        rebuffering = false;
    }
}
