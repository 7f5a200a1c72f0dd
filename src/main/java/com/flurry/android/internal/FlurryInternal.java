package com.flurry.android.internal;

import com.flurry.android.internal.snoopy.SnoopyHelper;

/** What the ad module sets in the ads core at start: the event logger and the ad server's address. */
public final class FlurryInternal {
    private static final FlurryInternal sInstance = new FlurryInternal();

    private volatile SnoopyHelper snoopyHelper;
    private volatile String adServerUrl;

    private FlurryInternal() {
    }

    public static FlurryInternal getInstance() {
        return sInstance;
    }

    public void setSnoopyHelper(SnoopyHelper snoopyHelper) {
        this.snoopyHelper = snoopyHelper;
    }

    public SnoopyHelper getSnoopyHelper() {
        return snoopyHelper;
    }

    public void setAdServerUrl(String adServerUrl) {
        this.adServerUrl = adServerUrl;
    }

    public String getAdServerUrl() {
        return adServerUrl;
    }
}
