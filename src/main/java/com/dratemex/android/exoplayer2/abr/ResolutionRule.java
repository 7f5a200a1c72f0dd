package com.dratemex.android.exoplayer2.abr;

import android.util.Pair;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

import com.google.android.exoplayer2.Format;

/**
 * Keeps the picture no larger than it can be shown: the first (highest) format whose size fits both
 * the maximum video size and the viewport in pixels. Formats run from the highest quality down.
 */
public class ResolutionRule extends AbrRule {

    @Override
    public Pair<Integer, String> getNextStreamIndex(final AbrInput abrInput,
                                                     final BandwidthMeter bandwidthMeter) {
        final int maxWidth = limit(abrInput.getMaxVideoWidth(),
                (int) (abrInput.getViewportWidth() * abrInput.getPixelRatio()));
        final int maxHeight = limit(abrInput.getMaxVideoHeight(),
                (int) (abrInput.getViewportHeight() * abrInput.getPixelRatio()));
        if (maxWidth == Integer.MAX_VALUE && maxHeight == Integer.MAX_VALUE) {
            return new Pair<>(NO_ESTIMATE, NO_REASON);
        }
        final Format[] formats = abrInput.getFormats();
        for (int i = 0; i < formats.length; i++) {
            if (formats[i].width <= maxWidth && formats[i].height <= maxHeight) {
                return new Pair<>(i, "Resolution fits " + maxWidth + "x" + maxHeight);
            }
        }
        return new Pair<>(formats.length - 1, "Resolution: none fits " + maxWidth + "x" + maxHeight);
    }

    /** The smaller of the positive limits; MAX_VALUE when neither is known. */
    private static int limit(final int first, final int second) {
        final int a = first > 0 ? first : Integer.MAX_VALUE;
        final int b = second > 0 ? second : Integer.MAX_VALUE;
        return Math.min(a, b);
    }
}
