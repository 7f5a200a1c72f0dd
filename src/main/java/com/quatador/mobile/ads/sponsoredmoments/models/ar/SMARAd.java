package com.quatador.mobile.ads.sponsoredmoments.models.ar;

import com.flurry.android.internal.YahooNativeAdUnit;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;

/**
 * AR moments ad: a portrait image shown in the card, and an AR unit that opens the AR
 * experience once it (and its assets) are fetched.
 */
public class SMARAd extends SMAd {
    private final String portraitImageUrl;
    private final String ctaUrl;
    private final SMARAdUnitHolder arAdUnitHolder = new SMARAdUnitHolder();

    public SMARAd(YahooNativeAdUnit yahooNativeAdUnit, String portraitImageUrl, String ctaUrl) {
        super(yahooNativeAdUnit);
        this.portraitImageUrl = portraitImageUrl;
        this.ctaUrl = ctaUrl;
    }

    public String getPortraitImageUrl() {
        return portraitImageUrl;
    }

    public String getCTAUrlString() {
        return ctaUrl;
    }

    public SMARAdUnitHolder getARAdUnitHolder() {
        return arAdUnitHolder;
    }

    /**
     * Opens the AR experience (a click on the AR unit) when the unit is ready.
     *
     * @return whether it was ready and opened
     */
    public boolean completePrefetchAndLaunch() {
        if (!arAdUnitHolder.isARAdFetched()) {
            return false;
        }
        arAdUnitHolder.notifyClicked(mAdParams);
        return true;
    }
}
