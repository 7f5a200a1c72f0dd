/*
 * Turns transfer callbacks into bandwidth samples and serves the smoothed result as a
 * BandwidthMeter. onTransferStart stamps a start time and arms a one-shot timer, and
 * onBytesTransferred adds up bytes. onTransferEnd or the timer firing then calls addSample, which
 * closes the window, feeds it to BandwidthSampleHolder and refreshes both estimates. Methods that
 * touch this state are synchronized, so the timer callback and the transfer callbacks never
 * interleave.
 */
package com.dratemex.android.exoplayer2.abr;

import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Smooths and dampens abrupt increases and decreases in bitrates by moving an
 * average.
 */
public class BandwidthEstimator implements BandwidthMeter, TransferListener {

    /**
     * Total number of bytes.
     */
    public long totalBytes;

    /**
     * Total time taken for all samples.
     */
    public long totalElapsedMs;

    /**
     * Start time of the current sample.
     */
    public long transferStartMs;

    /**
     * Number of bytes processed during current sample.
     */
    public long bytesSinceStart;

    /**
     * Elapsed time (ms) of previous sample.
     */
    public long lastSampleDurationMs;

    /**
     * The timer to estimate bandwidth
     **/
    public final BandwidthEstimationTimer timer;

    /**
     * Bandwidth estimate.
     */
    public float bandwidth;

    /**
     * Bandwidth estimate based on instantaneous sample.
     */
    public float instantaneousBandwidth;

    /**
     * Event listener
     */
    @Nullable
    public final BandwidthMeter.EventListener eventListener;

    /**
     * Handler for event listener notifications
     */
    @Nullable
    public final Handler eventHandler;

    public final BandwidthSampleHolder sampleHolder;

    /**
     * Set before the constructor body runs, so the timer below receives it. new Handler() binds to
     * the constructing thread's Looper, so that thread must have one.
     */
    public Handler handler = new Handler();

    public BandwidthEstimator(final Handler eventHandler,
                              final BandwidthMeter.EventListener eventListener,
                              final int sampleTimeoutMs,
                              final float sampleExponentialWeight,
                              final int shortRollingSampleSize,
                              final int longRollingSampleSize) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.sampleHolder = new BandwidthSampleHolder(sampleExponentialWeight,
                shortRollingSampleSize, longRollingSampleSize);
        // Both estimates start at NO_ESTIMATE (-1) and change only with the first non-empty
        // sample.
        this.bandwidth = AbrRule.NO_ESTIMATE;
        this.instantaneousBandwidth = AbrRule.NO_ESTIMATE;
        this.timer = new BandwidthEstimationTimer(handler, this, sampleTimeoutMs);
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
        // no-op
    }

    @Override
    @Deprecated
    public synchronized long getBitrateEstimate() {
        // Truncates the float estimate, and returns -1 before any sample.
        return (long) bandwidth;
    }

    @Nullable
    @Override
    public TransferListener getTransferListener() {
        return this;
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        // no-op
    }

    @Override
    public void onTransferInitializing(DataSource source,
                                       DataSpec dataSpec,
                                       boolean isNetwork) {
        // no-op
    }

    public synchronized void addSample(final String tag) {
        long now = SystemClock.elapsedRealtime();

        // The totals are updated before the empty check, so they grow even when this sample is
        // skipped.
        lastSampleDurationMs = now - transferStartMs;
        totalElapsedMs += lastSampleDurationMs;
        totalBytes += bytesSinceStart;

        // A zero-length or zero-byte window is discarded without resetting the start time or byte
        // count, so the next sample spans both windows. For a start at 1,000 ms and a call at
        // 3,000 ms with 500,000 bytes, the holder gets a 2,000 ms, 500,000-byte sample.
        if (lastSampleDurationMs == 0 || bytesSinceStart == 0) {
            return;
        }

        sampleHolder.addSample(tag, lastSampleDurationMs, bytesSinceStart);
        this.bandwidth = sampleHolder.getAverageBandwidth();
        this.instantaneousBandwidth = sampleHolder.getInstantaneousBandwidth();

        if (eventHandler != null && eventListener != null) {
            // Values are copied into finals so the posted callback reports this sample even if
            // later samples change the fields. elapsedMs is narrowed to int, and the bitrate is
            // the truncated average.
            final int elapsedMs = (int)lastSampleDurationMs;
            final long bytes = totalBytes;
            final long bitrate = (long)bandwidth;
            eventHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            eventListener.onBandwidthSample(elapsedMs, bytes, bitrate);
                        }
                    });
        }

        // Opens the next window now, so bytes from this point on count toward the next sample.
        transferStartMs = SystemClock.elapsedRealtime();
        lastSampleDurationMs = 0;
        bytesSinceStart = 0;
    }

    @Override
    public synchronized void onTransferStart(DataSource source,
                                             DataSpec dataSpec,
                                             boolean isNetwork) {
        transferStartMs = SystemClock.elapsedRealtime();
        // start() cancels any pending timeout first, so at most one is queued. It fires once,
        // adding a single onTimer sample if the transfer has not ended.
        timer.start();
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source,
                                                DataSpec dataSpec,
                                                boolean isNetwork,
                                                int bytesTransferred) {
        if (transferStartMs >= 0) {
            bytesSinceStart += bytesTransferred;
        }
    }

    @Override
    public synchronized void onTransferEnd(DataSource source,
                                           DataSpec dataSpec,
                                           boolean isNetwork) {
        addSample("onTransferEnd");
        // Removes the pending timeout so no onTimer sample follows the one just taken.
        timer.cancel();
    }

    @Override
    public synchronized float getBandwidth() {
        return this.bandwidth;
    }

    /**
     * Returns the instantaneous bandwidth estimate.
     */
    @Override
    public synchronized float getInstantaneousBandwidth() {
        return instantaneousBandwidth;
    }
}
