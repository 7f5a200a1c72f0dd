/*
 * Immutable snapshot of what the ABR rules need for one decision: the candidate formats, the
 * current index, the buffered duration, display limits and buffer-duration thresholds. The
 * constructor fixes every value, and callers read them through the getters or the public fields.
 * The formats array is stored by reference, not copied. isValidAbrInput gates AbrController, which
 * runs no rules unless it returns true.
 */
package com.dratemex.android.exoplayer2.abr;

import com.google.android.exoplayer2.Format;

/**
 * Static data class required by the {@link AbrController} class.
 */
public class AbrInput {
    /**
     * Positions in this array are what the rules and AbrController treat as stream indexes.
     */
    public final Format[] formats;

    /**
     * -1 marks that there is no current stream, which makes the input invalid.
     */
    public final int currentIndex;

    /**
     * BandwidthRule compares this against maxDurationForQualityDecreaseUs and keeps the current
     * index, rather than moving to a higher one, when it is larger.
     */
    public final long bufferedDurationUs;

    public final int maxVideoWidth;
    public final int maxVideoHeight;
    public final int viewportWidth;
    public final int viewportHeight;
    public final float pixelRatio;

    public final long minDurationForQualityIncreaseUs;
    public final long minDurationForQualityIncreaseAfterRebufferUs;
    public final long maxDurationForQualityDecreaseUs;
    public final long minDurationToRetainAfterDiscardUs;

    public AbrInput(final Format[] formats,
                    final int currentIndex,
                    final long bufferedDurationUs,
                    final int maxVideoWidth, final int maxVideoHeight,
                    final int viewportWidth, final int viewportHeight,
                    final float pixelRatio,
                    final long minDurationForQualityIncreaseUs,
                    final long minDurationForQualityIncreaseAfterRebufferUs,
                    final long maxDurationForQualityDecreaseUs,
                    final long minDurationToRetainAfterDiscardUs) {
        this.formats = formats;
        this.currentIndex = currentIndex;
        this.bufferedDurationUs = bufferedDurationUs;
        this.maxVideoHeight = maxVideoHeight;
        this.maxVideoWidth = maxVideoWidth;
        this.viewportHeight = viewportHeight;
        this.viewportWidth = viewportWidth;
        this.pixelRatio = pixelRatio;
        this.minDurationForQualityIncreaseUs = minDurationForQualityIncreaseUs;
        this.minDurationForQualityIncreaseAfterRebufferUs = minDurationForQualityIncreaseAfterRebufferUs;
        this.maxDurationForQualityDecreaseUs = maxDurationForQualityDecreaseUs;
        this.minDurationToRetainAfterDiscardUs = minDurationToRetainAfterDiscardUs;
    }

    public long getBufferedDurationUs() {
        return bufferedDurationUs;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Format[] getFormats() {
        return formats;
    }

    public long getMaxDurationForQualityDecreaseUs() {
        return maxDurationForQualityDecreaseUs;
    }

    public int getMaxVideoHeight() {
        return maxVideoHeight;
    }

    public int getMaxVideoWidth() {
        return maxVideoWidth;
    }

    public long getMinDurationForQualityIncreaseAfterRebufferUs() {
        return minDurationForQualityIncreaseAfterRebufferUs;
    }

    public long getMinDurationForQualityIncreaseUs() {
        return minDurationForQualityIncreaseUs;
    }

    public long getMinDurationToRetainAfterDiscardUs() {
        return minDurationToRetainAfterDiscardUs;
    }

    public float getPixelRatio() {
        return pixelRatio;
    }

    public int getViewportHeight() {
        return viewportHeight;
    }

    public int getViewportWidth() {
        return viewportWidth;
    }

    /**
     * Returns true when the object is valid enough to be passed to the ABR algorithm, false otherwise.
     */
    public boolean isValidAbrInput() {
        // Requires a known current index and at least two formats, since a single format leaves
        // nothing to switch between. A null array short-circuits before its length is read.
        return (getCurrentIndex() != -1)
            && (getFormats() != null)
            && (getFormats().length > 1);
    }
}
