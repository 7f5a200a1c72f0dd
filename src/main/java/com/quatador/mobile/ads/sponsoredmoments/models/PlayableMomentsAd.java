/*
 * Holds a native ad unit with the url of an HTML5 page to play in the card, plus a playable flag
 * that callers set separately.
 */
package com.quatador.mobile.ads.sponsoredmoments.models;

import com.flurry.android.internal.YahooNativeAdUnit;

/**
 * Playable moments ad: an HTML5 page played inside the card.
 */
public class PlayableMomentsAd extends SMAd {
    /**
     * False until setPlayableMomentsAd is called; neither constructor sets it.
     */
    private boolean mIsPlayableMomentsAd;
    private String mHtml5WebviewUrl;

    public PlayableMomentsAd(YahooNativeAdUnit yahooNativeAdUnit) {
        super(yahooNativeAdUnit);
    }

    public PlayableMomentsAd(YahooNativeAdUnit yahooNativeAdUnit, String html5WebviewUrl) {
        super(yahooNativeAdUnit);
        mHtml5WebviewUrl = html5WebviewUrl;
    }

    public boolean isPlayableMomentsAd() {
        return mIsPlayableMomentsAd;
    }

    public void setPlayableMomentsAd(boolean isPlayableMomentsAd) {
        mIsPlayableMomentsAd = isPlayableMomentsAd;
    }

    public String getHtml5WebviewUrl() {
        return mHtml5WebviewUrl;
    }
}
