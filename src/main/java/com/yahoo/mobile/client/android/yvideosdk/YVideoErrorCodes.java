package com.yahoo.mobile.client.android.yvideosdk;

import android.content.Context;

import com.dratemex.mobile.client.android.analytics.events.player.VideoErrorEvent;

/**
 * The SDK's error messages; holds the context their strings are read from. The static members give the player
 * views the category of an error event, the message of a category or a SAPI status code, and whether to retry.
 */
public class YVideoErrorCodes {

    private final Context context;

    public YVideoErrorCodes(Context context) {
        this.context = context;
    }

    /** The SDK's own code for a video that may not be shown on a mirrored display (DisplayConnectionRule). */
    public static final String MIRRORING_NOT_ALLOWED = "-3";

    /**
     * The SDK's own error codes are negative and name their category; the player's errors have none ("").
     */
    public static String getVsdkErrorCategory(VideoErrorEvent event) {
        String code = event.getErrorCode();
        return code != null && code.startsWith("-") ? code : "";
    }

    /** The message for an SDK error category or a SAPI status code. */
    public static String getDisplayString(Context context, String code) {
        return context.getString(MIRRORING_NOT_ALLOWED.equals(code)
                ? R.string.yahoo_videosdk_error_mirroring : R.string.player_generic_error_message);
    }

    /** Retrying helps unless the video may not be shown here at all. */
    public static boolean getShowRetry(String code) {
        return !MIRRORING_NOT_ALLOWED.equals(code);
    }

    /** A SAPI answer without a status code says nothing about the video: it is fetched again silently. */
    public static boolean mustRetry(String statusCode) {
        return statusCode == null;
    }
}
