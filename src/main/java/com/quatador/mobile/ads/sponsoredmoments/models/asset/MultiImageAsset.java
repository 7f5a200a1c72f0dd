/*
 * Immutable value for one card of a multi-image ad, with every field fixed at construction and no
 * checks for null or empty strings.
 */
package com.quatador.mobile.ads.sponsoredmoments.models.asset;

/**
 * One card of a multi-image (carousel or collection) ad.
 */
public class MultiImageAsset {
    public final int index;
    public final String callToAction;
    public final String clickUrl;
    public final String headline;
    public final String landingPageUrl;
    public final String summary;
    public final String secHqImage;
    public final String secLargeImage;

    public MultiImageAsset(int index, String callToAction, String clickUrl, String headline, String landingPageUrl,
                           String summary, String secHqImage, String secLargeImage) {
        this.index = index;
        this.callToAction = callToAction;
        this.clickUrl = clickUrl;
        this.headline = headline;
        this.landingPageUrl = landingPageUrl;
        this.summary = summary;
        this.secHqImage = secHqImage;
        this.secLargeImage = secLargeImage;
    }

    /**
     * The carousel in SMAdPlacement loads each page's image through this getter and reads the
     * headline straight from its public field.
     */
    public String getSecLargeImage() {
        return secLargeImage;
    }
}
