/*
 * Picks a stream index by comparing the meter's bandwidth against each format's bitrate scaled by
 * a factor. It then holds the current index if the buffer is already above the decrease threshold.
 */
package com.dratemex.android.exoplayer2.abr;

import android.util.Pair;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Calculates the ideal stream index for bandwidth standpoint.
 */
public class BandwidthRule extends AbrRule {

    @Override
    public Pair<Integer, String> getNextStreamIndex(final AbrInput abrInput,
                                                     final BandwidthMeter bandwidthMeter) {
        String switchReason = NO_REASON;
        float estimate = bandwidthMeter.getBandwidth();

        final Format[] formats = abrInput.getFormats();
        int nextStreamIndex = formats.length - 1;

        // Walk from the last format towards the first until the estimate no longer covers a bitrate.
        for (int i = formats.length - 1; i >= 0; i--) {
            float bandwidthFactor;
    
            // While the meter reports exactly the default initial estimate the factor is 0.7.
            // Otherwise it depends on the format's own bitrate: 1.3 at 2,500,000 or above, 1.6
            // below.
            if (bandwidthMeter.getBandwidth() == DEFAULT_INITIAL_BITRATE_ESTIMATE) {
              bandwidthFactor = BANDWIDTH_FACTOR_DEFAULT;
            } else {
              bandwidthFactor = getBandwidthFactor(formats[i].bitrate);
            }
    
            // With an estimate of 2,000,000 and bitrates {3,000,000, 1,500,000, 500,000}, index 2
            // passes (it needs 800,000). Index 1 needs 2,400,000 and stops the walk, so the result
            // stays 2.
            if (estimate < bandwidthFactor * formats[i].bitrate) {
              break;
            }

            nextStreamIndex = indexOf(formats, formats[i]);
            switchReason = "Bitrate comparison";
        }

        // A move to a higher index is refused while the buffer exceeds the decrease threshold.
        if (nextStreamIndex > abrInput.getCurrentIndex()) {
            if (abrInput.getBufferedDurationUs() > abrInput.getMaxDurationForQualityDecreaseUs()) {
                nextStreamIndex = abrInput.getCurrentIndex();
                switchReason = "Hold: buf dur > MAX_BUFFER_TO_SWITCH_DOWN_US";
            }
        }

        return new Pair<Integer, String>(nextStreamIndex, switchReason);
    }
}
