/*
 * Pairs a native ad unit with its 3D HTML asset, which carries the page url and styling, plus a
 * portrait flag that callers set separately.
 */
package com.quatador.mobile.ads.sponsoredmoments.models;

import com.flurry.android.internal.YahooNativeAdUnit;
import com.quatador.mobile.ads.sponsoredmoments.models.asset.Html3DAsset;

/**
 * 3D HTML ad: a 3D page with its own gradient background and colours.
 */
public class SM3DHtmlAd extends SMAd {
    private final Html3DAsset mHtml3DAsset;
    /**
     * False unless setPortrait3DHtml is called; the constructor leaves it unset.
     */
    private boolean mIsPortrait3DHtml;

    public SM3DHtmlAd(YahooNativeAdUnit yahooNativeAdUnit, Html3DAsset html3DAsset) {
        super(yahooNativeAdUnit);
        mHtml3DAsset = html3DAsset;
    }

    public Html3DAsset getHtml3DAsset() {
        return mHtml3DAsset;
    }

    public boolean isPortrait3DHtml() {
        return mIsPortrait3DHtml;
    }

    public void setPortrait3DHtml(boolean isPortrait3DHtml) {
        mIsPortrait3DHtml = isPortrait3DHtml;
    }
}
