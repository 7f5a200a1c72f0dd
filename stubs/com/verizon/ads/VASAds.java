// Stand-in for the Verizon ads SDK (com.verizon.ads, served by no registry here): the SDK-wide
// settings the app makes, kept for the stand-in's factories to read.
package com.verizon.ads;

import java.util.Map;

public final class VASAds {
    static volatile boolean initialized;
    private static volatile boolean locationEnabled;
    private static volatile boolean coppa;
    private static volatile boolean shareAdvertiserIdEnabled;
    private static volatile boolean shareApplicationIdEnabled;
    private static volatile Map<String, Object> privacyData;

    private VASAds() {}

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    public static void setCoppa(boolean isCoppa) {
        coppa = isCoppa;
    }

    public static void setShareAdvertiserIdEnabled(boolean enabled) {
        shareAdvertiserIdEnabled = enabled;
    }

    public static void setShareApplicationIdEnabled(boolean enabled) {
        shareApplicationIdEnabled = enabled;
    }

    public static void setPrivacyData(Map<String, Object> data) {
        privacyData = data;
    }

    public static Map<String, Object> getPrivacyData() {
        return privacyData;
    }
}
