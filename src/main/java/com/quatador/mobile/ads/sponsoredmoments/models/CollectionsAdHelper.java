package com.quatador.mobile.ads.sponsoredmoments.models;

/**
 * Hands the tapped collection ad to the collection post-tap screen (its intent carries no extras).
 */
public class CollectionsAdHelper {
    public static CollectionsMomentsAd currentCollectionsAd;

    public static CollectionsMomentsAd getCurrentCollectionsAd() {
        return currentCollectionsAd;
    }

    public static void setCurrentCollectionsAd(CollectionsMomentsAd ad) {
        currentCollectionsAd = ad;
    }
}
