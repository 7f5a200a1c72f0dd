package com.quatador.mobile.ads.sponsoredmoments.utils;

/**
 * Video ad playback settings.
 */
public class VideoPlayerUtils {
    /**
     * When video ads play by themselves; NO_SETTINGS leaves it to the ad.
     */
    public enum Autoplay {
        NO_SETTINGS,
        ALWAYS,
        WIFI_ONLY,
        NEVER
    }
}
