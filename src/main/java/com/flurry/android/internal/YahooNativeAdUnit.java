package com.flurry.android.internal;

/** One ad of a native-ad response, as the ad server sent it for one ad unit section. */
public interface YahooNativeAdUnit {
    String getId();

    String getAdUnitSection();
}
