package com.quatador.mobile.ads.sponsoredmoments.models;

import com.quatador.mobile.ads.sponsoredmoments.display.model.DisplayAd;

/**
 * A display ad from the ads service wrapped as an SMAd; it has no native unit.
 */
public class SMDisplayAd extends SMAd {
    private final DisplayAd mDisplayAd;

    public SMDisplayAd(DisplayAd displayAd) {
        super((com.flurry.android.internal.YahooNativeAdUnit) null);
        mDisplayAd = displayAd;
    }

    public DisplayAd getDisplayAd() {
        return mDisplayAd;
    }

    public String getAdContentMarkup() {
        return mDisplayAd == null ? null : mDisplayAd.getAdContentMarkup();
    }
}
