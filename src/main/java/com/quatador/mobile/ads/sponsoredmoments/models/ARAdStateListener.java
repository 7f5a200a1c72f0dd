package com.quatador.mobile.ads.sponsoredmoments.models;

/**
 * Told when an AR ad's assets need no prefetch or have finished prefetching.
 */
public interface ARAdStateListener {
    void assetsPrefetchNotRequired(String adId);

    void assetsPrefetchComplete(String adId, Boolean success);
}
