/*
 * Stores bandwidth samples in a bounded deque, newest last, and derives both estimates under the
 * object's lock. addSample drops the oldest so at most longRollingSampleSize remain, and both
 * getters return NO_ESTIMATE before the first sample.
 */
package com.dratemex.android.exoplayer2.abr;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Keeps the latest bandwidth samples (bits per second). The average weighs the long window
 * exponentially towards the newest sample; the instantaneous bandwidth is the plain mean of the
 * short window.
 */
public class BandwidthSampleHolder {

    public final float exponentialWeight;
    public final int shortRollingSampleSize;
    public final int longRollingSampleSize;
    public final ArrayDeque<Float> samples = new ArrayDeque<>();
    public String lastTag;

    public BandwidthSampleHolder(final float exponentialWeight,
                                 final int shortRollingSampleSize,
                                 final int longRollingSampleSize) {
        this.exponentialWeight = exponentialWeight;
        // Short is at least 1 and long at least short, so short 0 with long 0 becomes 1 and 1.
        this.shortRollingSampleSize = Math.max(1, shortRollingSampleSize);
        this.longRollingSampleSize = Math.max(this.shortRollingSampleSize, longRollingSampleSize);
    }

    public synchronized void addSample(final String tag, final long durationMs, final long bytes) {
        lastTag = tag;
        // Bytes over milliseconds to bits per second: 125000 bytes in 1000 ms gives 1000000.
        samples.addLast(bytes * 8000f / durationMs);
        while (samples.size() > longRollingSampleSize) {
            samples.removeFirst();
        }
    }

    public synchronized float getAverageBandwidth() {
        if (samples.isEmpty()) {
            return AbrRule.NO_ESTIMATE;
        }
        // Starting from the oldest sample makes the first step leave it unchanged; with weight 0.5
        // and samples 100, 200 the result is 150.
        float average = samples.peekFirst();
        for (float sample : samples) {
            average = exponentialWeight * sample + (1 - exponentialWeight) * average;
        }
        return average;
    }

    public synchronized float getInstantaneousBandwidth() {
        if (samples.isEmpty()) {
            return AbrRule.NO_ESTIMATE;
        }
        float sum = 0;
        int count = 0;
        // Walks back from the newest and stops after shortRollingSampleSize samples or when they
        // run out, so count is at least 1 here.
        for (Iterator<Float> newest = samples.descendingIterator(); newest.hasNext() && count < shortRollingSampleSize; count++) {
            sum += newest.next();
        }
        return sum / count;
    }
}
