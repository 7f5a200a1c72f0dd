package com.flurry.android.internal;

import com.flurry.android.common.ads.AdCapabilities;

import java.util.List;
import java.util.Map;

/** A native-ad request and, once fetched, its ads grouped by ad unit section. */
public interface YahooNativeAd {
    interface FetchListener {
        void onFetched(YahooNativeAd yahooNativeAd);

        void onError(YahooNativeAd yahooNativeAd, int errorCode);
    }

    /** Told of what the ad module did with a request besides fetching it. */
    interface AuxiliaryFetchListener {
        void invalidFetch(int errorCode, String adUnitString);

        void delayedFetch(int errorCode, String adUnitString);

        void clearingCacheDueToConsentChange();

        void processingStandardAdRequest();

        void processingLimitedAdRequest();
    }

    Map<String, List<YahooNativeAdUnit>> getAdUnitsMap();

    void setFetchListener(FetchListener fetchListener);

    YahooNativeAdResponse getAdResponse();

    List<String> getAdUnitSections();

    List<String> getBucketIds();

    String getYmadVersion();

    String getTelveVel();

    String getUserAgent();

    String getPartnerId();

    String getPartnerCampaignId();

    OathAdTargeting getOathAdTargeting();

    List<AdCapabilities> getAdCapabilities();
}
