package com.dratemex.android.exoplayer2.abr;

import android.os.Handler;

/**
 * One-shot timer: each start forces a single sample after timeoutMs unless cancelled first. It
 * does not repeat.
 */
public class BandwidthEstimationTimer extends AbstractTimer {
    public final BandwidthEstimator estimator;

    /**
     * The amount of time to force the estimator to add a new sample after onTransferStart is called.
     */
    public final int timeoutMs;

    /**
     *
     * @param handler Handler to be used for sample estimation timer task
     * @param estimator Estimator that receives a new sample when the timer goes off
     * @param timeoutMs The timeout in ms
     */
    public BandwidthEstimationTimer(final Handler handler,
                                    final BandwidthEstimator estimator,
                                    final int timeoutMs) {
        super(handler);
        this.estimator = estimator;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public long getTimeout() {
        return timeoutMs;
    }

    /**
     * When the timer goes off, the current progress is added to the estimator as a sample.
     */
    @Override
    public void onTimedOut() {
        // Takes the same lock as the transfer callbacks, since addSample is synchronized.
        estimator.addSample("onTimer");
    }

    @Override
    public void start() {
        super.start();
    }
}
