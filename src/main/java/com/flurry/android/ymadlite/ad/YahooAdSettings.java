package com.flurry.android.ymadlite.ad;

/** Whether ads may be fetched at all; on until the app turns them off. */
public final class YahooAdSettings {
    private static volatile boolean sAdsEnabled = true;

    private YahooAdSettings() {
    }

    public static boolean adsEnabled() {
        return sAdsEnabled;
    }

    public static void enableAds() {
        sAdsEnabled = true;
    }

    public static void disableAds() {
        sAdsEnabled = false;
    }
}
