package com.flurry.android.internal;

/** The sponsored-ad asset of an ad: the sponsor's name and the address of its label. */
public class SponsoredAd {
    public final String sponsor;
    public final String url;

    public SponsoredAd(String sponsor, String url) {
        this.sponsor = sponsor;
        this.url = url;
    }
}
