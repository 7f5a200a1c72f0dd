package com.yahoo.android.storedetect;

import androidx.annotation.Nullable;

/**
 * The app stores that {@link StoreDetect} recognises, each with the web address of an app's page.
 */
public enum AppStore {
    GOOGLE(StoreDetect.INSTALLER_GOOGLE, "https://play.google.com/store/apps/details?id="),
    AMAZON(StoreDetect.INSTALLER_AMAZON, "https://www.amazon.com/gp/mas/dl/android?p=");

    private final int installerId;
    private final String webUrlPrefix;

    AppStore(int installerId, String webUrlPrefix) {
        this.installerId = installerId;
        this.webUrlPrefix = webUrlPrefix;
    }

    /** The store of an installer id (StoreDetect.INSTALLER_*), or null for none or an unknown one. */
    @Nullable
    public static AppStore find(int installerId) {
        for (AppStore store : values()) {
            if (store.installerId == installerId) {
                return store;
            }
        }
        return null;
    }

    public String getWebUrl(String packageName) {
        return webUrlPrefix + packageName;
    }
}
