package com.dratemex.android.exoplayer2.abr;

import android.util.Pair;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Holds the current quality while too little is buffered to switch up: it then suggests the
 * current index, which the controller's largest-index choice keeps from being undercut.
 */
public class BufferRule extends AbrRule {

    @Override
    public Pair<Integer, String> getNextStreamIndex(final AbrInput abrInput,
                                                     final BandwidthMeter bandwidthMeter) {
        if (abrInput.getBufferedDurationUs() < abrInput.getMinDurationForQualityIncreaseUs()) {
            return new Pair<>(abrInput.getCurrentIndex(), "Hold: buf dur < MIN_BUFFER_TO_SWITCH_UP_US");
        }
        return new Pair<>(NO_ESTIMATE, NO_REASON);
    }
}
