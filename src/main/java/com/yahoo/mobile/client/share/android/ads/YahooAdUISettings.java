package com.yahoo.mobile.client.share.android.ads;

import com.flurry.android.ymadlite.ad.YahooAdSettings;

/**
 * Set your app's user preferences for video ads.
 *
 */
public final class YahooAdUISettings {

    /**
     * canAutoPlayVideo and videoAdAutoPlayState are independent. Setting one never updates the
     * other.
     */
    public static boolean canAutoPlayVideo = true;
    //by default, video ad autoplay state is -1, which indicates it's not available at the moment.
    public static int videoAdAutoPlayState = YahooAdUISettings.AUTOPLAY_NA;

    /**
     * This method is depreciated, use [.setVideoAdAutoPlayState]
     * <p/>
     * Indicate whether your app allows video autoplay or not on this particular device.
     * The default value is true.
     *
     * @param canAutoPlayVideo true if your app allows video autoplay on this device, false otherwise.
     * @deprecated use [#setVideoAdAutoPlayState]
     */
    @Deprecated
    public static void setCanAutoPlayVideoAppSetting(boolean canAutoPlayVideo) {
        YahooAdUISettings.canAutoPlayVideo = canAutoPlayVideo;
    }

    /**
     * Get the app level setting for whether video autoplay is allowed or not.
     *
     * @return true if your app allows video autoplay.
     */
    public static boolean canAutoPlayVideoAppSetting() {
        return YahooAdUISettings.canAutoPlayVideo;
    }

    /**
     * Set the app level setting for whether video autoplay is allowed or not,
     *
     * @param autoPlayState 0: never autoplay, 1: autoplay only with wifi, 2: always autoplay
     */
    public static void setVideoAdAutoPlayState(int autoPlayState) {
        // There is no range check, so values outside -1 to 2 are stored as given.
        YahooAdUISettings.videoAdAutoPlayState = autoPlayState;
    }

    /**
     * Get the app level setting for whether video autoplay is allowed or not.
     *
     * @return autoplay state, 0: never autoplay, 1: autoplay only with wifi, 2: always autoplay, -1: not available
     */
    public static int getVideoAdAutoPlayState() {
        return YahooAdUISettings.videoAdAutoPlayState;
    }

    /**
     * Default auto play state
     */
    public static final int AUTOPLAY_NA = -1;

    /**
     * Never auto play the video
     */
    public static final int AUTOPLAY_NEVER = 0;

    /**
     * Only auto play video on WIFI connected device
     */
    public final static int AUTOPLAY_WIFI_ONLY = 1;

    /**
     * Always auto play video
     */
    public final static int AUTOPLAY_ALWAYS =  2;

    /**
     * This forwards to YahooAdSettings and keeps no state in this class.
     */
    public static void setIsAdEnable(boolean isEnabled){
        if (isEnabled) {
            YahooAdSettings.enableAds();
        } else {
            YahooAdSettings.disableAds();
        }
    }
}
