package com.dratemex.android.exoplayer2.abr;

import android.util.Pair;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * A rule that selects a stream index based on a given set of parameters.
 */
public abstract class AbrRule {

    /**
     * Shared sentinel, used both as the "no index" result from rules and as the bandwidth before
     * any sample.
     */
    public static int NO_ESTIMATE = -1;
    /**
     * BandwidthRule checks the meter for exactly this value, so only an estimate of exactly
     * 1,000,000 gets BANDWIDTH_FACTOR_DEFAULT.
     */
    public static long DEFAULT_INITIAL_BITRATE_ESTIMATE = 1000000L; // to validate current estimate.

    /**
     * Default value to be used when the reasoner does not have a goods reason
     * to abort running Abr.
     */
    public static String NO_REASON = "NO_REASON";

    /**
     * Value to be applied to calculated bitrates while the bandwidth meter
     * still reports the default initial estimate.
     */
    public static float BANDWIDTH_FACTOR_DEFAULT = 0.7F;

    /**
     * Returns the stream index this rule suggests along with the reason for its choice.
     */
    public abstract Pair<Integer, String> getNextStreamIndex(AbrInput input, BandwidthMeter bandwidthMeter);

    /**
     * Finds the index in {@code formats} that corresponds to the {@code target} format.
     *
     * @param formats the list of {@link Format} to look in
     * @param target  the {@link Format} to look for
     * @return the index in {@link Format} or {@code -1} if not found
     */
    public final int indexOf(final Format[] formats, final Format target) {
        // Compares references, not equals(), and returns the first match. A null formats array
        // throws NullPointerException.
        for (int i = 0; i < formats.length; i++) {
            if (formats[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the bandwidth multiplication factor depending on current bandwidth
     */
    public float getBandwidthFactor(final float currentBandwidth) {
        // At or above 2,500,000 the factor is 1.3, below it 1.6. A 3,000,000 bitrate then needs an
        // estimate of 3,900,000, and a 1,000,000 bitrate needs 1,600,000.
        if (currentBandwidth >= 2500000) {
            return 1.3F;
        }
        return 1.6F;
    }
}
