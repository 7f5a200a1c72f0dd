/*
 * Collects one ABR decision's inputs and outcome in public fields and turns them into a JSON
 * object for logging. The constructor snapshots each format's bitrate from the given AbrInput. The
 * setters are then filled in, for example by AbrController with the rule suggestions, the reasons
 * and the chosen reason. toJSON reads everything at once, and fields left unset keep their -1
 * defaults.
 */
package com.dratemex.android.exoplayer2.abr;

import com.google.android.exoplayer2.Format;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes ABR decision information as JSON.
 */
public class AbrAnalytics {
    /**
     * Kept so toJSON reads the buffered duration when it serializes, not when this object is
     * built.
     */
    final public AbrInput input;

    public int[] bitrates;

    /**
     * Current bandwidth estimate.
     */
    public float currentBandwidth = -1;

    /**
     * Current instantaneous bandwidth estimate.
     */
    public float currentInstBandwidth = -1;

    /**
     * Suggested index of selected stream.
     */
    public int[] suggestedIndexes;

    /**
     * Reasoning for switching stream.
     */
    public String switchReason;

    /**
     * Index of previous stream.
     */
    public int previousIndex = -1;

    /**
     * Index of current stream.
     */
    public int currentIndex = -1;

    /**
     * Bitrate of previous stream.
     */
    public long previousBitrate = -1;

    /**
     * Bitrate of selected stream.
     */
    public long currentBitrate = -1;

    /**
     * List of reasons supplied by each ABR rule.
     */
    public String[] reasons;

    public final Format[] formats;

    public AbrAnalytics(AbrInput input) {
        super();
        this.input = input;
        // Holds three -99 entries, one per rule in AbrController and distinct from the -1 a rule
        // returns for no estimate, until setSuggestedIndexes replaces the array.
        this.suggestedIndexes = new int[]{-99, -99, -99};
        // getFormats() must return a non-null array, or reading its length below throws a
        // NullPointerException.
        formats = input.getFormats();
        bitrates = new int[formats.length];
        for (int i = 0; i < formats.length; i++) {
            bitrates[i] = formats[i].bitrate;
        }
    }

    public void setCurrentBandwidth(final float currentBandwidth) {
        this.currentBandwidth = currentBandwidth;
    }

    public void setCurrentBitrate(final long currentBitrate) {
        this.currentBitrate = currentBitrate;
    }

    public void setCurrentIndex(final int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setCurrentInstBandwidth(final float currentInstBandwidth) {
        this.currentInstBandwidth = currentInstBandwidth;
    }

    public void setPreviousBitrate(final long previousBitrate) {
        this.previousBitrate = previousBitrate;
    }

    public void setPreviousIndex(final int previousIndex) {
        this.previousIndex = previousIndex;
    }

    public void setReasons(final String[] reasons) {
        this.reasons = reasons;
    }

    public void setSuggestedIndexes(final int[] suggestedIndexes) {
        this.suggestedIndexes = suggestedIndexes;
    }

    public void setSwitchReason(final String switchReason) {
        this.switchReason = switchReason;
    }

    /**
     * Bandwidth and bitrate values are divided by 1,000,000, so 2,500,000 is written as 2.5 and an
     * unset -1 as -0.000001. bdur stays in raw microseconds, and arrays go in as strings such as
     * "[1, 2, 3]", with a null array written as "null".
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("abtrs", Arrays.toString(bitrates));
            json.put("bdur", input.getBufferedDurationUs());
            json.put("cbw", currentBandwidth / 1000000.0);
            json.put("cibw", currentInstBandwidth / 1000000.0);
            json.put("pbtr", previousBitrate / 1000000.0);
            json.put("cbtr", currentBitrate / 1000000.0);
            json.put("pi", previousIndex);
            json.put("si", Arrays.toString(suggestedIndexes));
            json.put("ci", currentIndex);
            json.put("sr", switchReason);
            json.put("rs", Arrays.toString(reasons));
        } catch (JSONException e) {
            return null;
        }
        return json;
    }
}
