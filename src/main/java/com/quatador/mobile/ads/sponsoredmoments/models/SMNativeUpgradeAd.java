/*
 * Wraps a native ad unit, copying its large image URL, sponsor and summary at construction. It
 * also takes a text colour, two background gradient values and a CTA background colour from an
 * optional container asset. The getters only return these stored fields.
 */
package com.quatador.mobile.ads.sponsoredmoments.models;

import com.flurry.android.internal.AdImage;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.quatador.mobile.ads.sponsoredmoments.models.asset.ContainerAsset;

import java.net.URL;

/**
 * An ad carrying optional styling parameters from a container asset.
 */
public class SMNativeUpgradeAd extends SMAd {

    public String image1200x627Url;
    public String sponsor;
    public String summary;

    public String textColor;
    public String bgGradient1;
    public String bgGradient2;
    public String ctaBgColor;

    public SMNativeUpgradeAd(YahooNativeAdUnit yahooNativeAdUnit, ContainerAsset containerAsset) {
        super(yahooNativeAdUnit);
        // The image URL stays null unless both the image and its URL are present.
        AdImage image1200x618Image = mYahooAdUnit.get1200By627Image();
        if(image1200x618Image != null) {
            URL image1200x618Url = image1200x618Image.getURL();
            if (image1200x618Url != null) {
                image1200x627Url = image1200x618Url.toString();
            }
        }
        sponsor = mYahooAdUnit.getSponsor();
        summary = mYahooAdUnit.getSummary();

        // Without a container asset the four styling fields remain null, so callers of their
        // getters must handle null.
        if (containerAsset != null) {
            bgGradient1 = containerAsset.bgGradient1;
            bgGradient2 = containerAsset.bgGradient2;
            textColor = containerAsset.textColor;
            ctaBgColor = containerAsset.ctaBgColor;
        }
    }

    public SMNativeUpgradeAd(YahooNativeAdUnit yahooNativeAdUnit) {
        // Same as passing a null container asset.
        this(yahooNativeAdUnit, null);
    }

    public String get1200x627ImageUrl() {
        return image1200x627Url;
    }

    /**
     * Returns the value copied in the constructor rather than asking the ad unit again.
     */
    @Override
    public String getSponsor() {
        return sponsor;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBGGradient1() {
        return bgGradient1;
    }

    public String getBGGradient2() {
        return bgGradient2;
    }
    public String getCTABgColor() {
        return ctaBgColor;
    }
}
