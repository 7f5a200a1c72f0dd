package com.dratemex.mobile.client.android.mediaitemprovider.data.text;

/**
 * Checks shared by the cue types.
 */
public final class CueValidationHelper {

    private CueValidationHelper() {
    }

    /**
     * True when the cue carries raw data.
     */
    public static boolean hasValidRawData(Cue cue) {
        byte[] rawData = cue.getRawData();
        return rawData != null && rawData.length > 0;
    }
}
