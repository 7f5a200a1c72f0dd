/*
 * Configures native ads and starts their fetches: a builder sets up one YahooNativeAdImpl, and a
 * single shared manager checks that an ad may be fetched before it starts the fetch. The builder's
 * setters write straight into the wrapped ad. Allowed and blocked capabilities are kept in two
 * lists and applied only when build() runs. fetchAd then checks, in order, the static initialized
 * flag raised by YahooAdModuleInternal.onModuleInit, that the Flurry ads module instance exists,
 * that the ad is the concrete implementation, and that ads are enabled. Only then does it call
 * fetchAd on the ad.
 */
package com.flurry.android.ymadlite.ad;

import android.content.Context;

import com.flurry.android.common.ads.AdCapability;
import com.flurry.android.impl.ads.FlurryAdModuleInternal;
import com.flurry.android.impl.ads.adobject.YahooNativeAdImpl;
import com.flurry.android.impl.ads.core.log.Flog;
import com.flurry.android.internal.OathAdTargeting;
import com.flurry.android.internal.YahooNativeAd;
import com.flurry.android.ymadlite.ad.impl.YahooAdCapabilitiesManager;
import com.flurry.android.ymadlite.ad.impl.YahooAdModuleInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class YahooNativeAdManager {
    /**
     * Created in the static initializer, so getInstance never returns null and no locking is
     * needed.
     */
    private static final YahooNativeAdManager sInstance;
    private static final String TAG = "YahooNativeAdManager";

    static {
        sInstance = new YahooNativeAdManager();
    }

    /**
     * Private, so outside code has to go through getInstance.
     */
    private YahooNativeAdManager() {
        super();
    }

    public static YahooNativeAdManager getInstance() {
        return YahooNativeAdManager.sInstance;
    }

    /**
     * Fails in two ways: returns false without fetching when the module is not initialized or ads
     * are disabled, and throws IllegalStateException when the Flurry ads module instance is
     * missing or the ad is not a YahooNativeAdImpl like the one the builder returns. A true result
     * only means fetchAd was called on the ad.
     */
    public boolean fetchAd(YahooNativeAd yahooNativeAd) throws IllegalStateException {
        // The init check comes first, so a call made before Flurry initialization finishes logs a
        // warning and returns false instead of throwing.
        if(!YahooAdModuleInternal.initialized) {
            Flog.w(YahooNativeAdManager.TAG, "YahooAd module must be initialized before fetching an ad." + "  Please make sure Flurry initialization has completed");
            return false;
        }

        if(FlurryAdModuleInternal.getInstance() == null) {
            throw new IllegalStateException("Could not find FlurryAds module." + " Please make sure the library is included");
        }

        // The cast below depends on this check.
        if(!(yahooNativeAd instanceof YahooNativeAdImpl)) {
            throw new IllegalStateException("Unknown YahooNativeAd");
        }

        // This check comes after the argument checks, so a wrong ad still throws even when ads are
        // switched off.
        if(!YahooAdSettings.adsEnabled()) {
            Flog.i(YahooNativeAdManager.TAG, "Ads module is disabled. so drop the ad request");
            return false;
        }

        ((YahooNativeAdImpl)yahooNativeAd).fetchAd();
        Flog.d(YahooNativeAdManager.TAG, "Fetching native ad object: " + yahooNativeAd);
        return true;
    }

    /**
     * Wraps one YahooNativeAdImpl created in the public constructor. Every setter changes that
     * same object at once and returns the builder for chaining. So build() returns the same
     * instance each time, and later setter calls still change an ad that was already returned.
     */
    public static final class YahooNativeAdBuilder {
        private List<AdCapability> mAllowedAdCapabilities = new ArrayList<>();
        private List<AdCapability> mBlockedAdCapabilities = new ArrayList<>();
        private YahooNativeAdImpl mAd;
        private OathAdTargeting mOathAdTargeting;

        private YahooNativeAdBuilder() {
            super();
        }

        /**
         * Rejects a null context; the new ad's supported-styles list holds only the value 1.
         */
        public YahooNativeAdBuilder(Context context) {
            if(context == null) {
                throw new IllegalArgumentException("Context cannot be null!");
            }
            this.mAd = new YahooNativeAdImpl(context);
            this.mAd.setSupportedStyles(Collections.singletonList(Integer.valueOf(1)));
        }

        /**
         * Allow and block each add to one list and remove the first equal entry from the other, so
         * the last call for a capability normally wins; for example, allow(X) then block(X) leaves
         * X only in the blocked list. Duplicates are not filtered.
         */
        public YahooNativeAdBuilder allowAdCapability(AdCapability adCapability) {
            this.mAllowedAdCapabilities.add(adCapability);
            this.mBlockedAdCapabilities.remove(adCapability);
            return this;
        }

        public YahooNativeAdBuilder blockAdCapability(AdCapability adCapability) {
            this.mBlockedAdCapabilities.add(adCapability);
            this.mAllowedAdCapabilities.remove(adCapability);
            return this;
        }

        /**
         * Capabilities are worked out here from the ad's current ad-unit sections and the two
         * lists. For the sections to count, setAdUnitSections has to be called before build().
         * Allow or block calls made after build() have no effect until build() is called again.
         */
        public YahooNativeAd build() {
            this.mAd.setAdCapabilities(YahooAdCapabilitiesManager.getAdCapabilities(this.mAd.getAdUnitSections(), this.mAllowedAdCapabilities, this.mBlockedAdCapabilities));
            return this.mAd;
        }

        public YahooNativeAdBuilder setA1Cookie(String a1Cookie) {
            this.mAd.setA1Cookie(a1Cookie);
            return this;
        }

        public YahooNativeAdBuilder setA3Cookie(String a3Cookie) {
            this.mAd.setA3Cookie(a3Cookie);
            return this;
        }

        public YahooNativeAdBuilder setAdUnitSections(List<String> adUnitSections) {
            this.mAd.setAdUnitSections(adUnitSections);
            return this;
        }

        public YahooNativeAdBuilder setAuxiliaryFetchListener(YahooNativeAd.AuxiliaryFetchListener auxiliaryFetchListener) {
            this.mAd.setAuxiliaryFetchListener(auxiliaryFetchListener);
            return this;
        }

        public YahooNativeAdBuilder setTelveVel(String telveVel) {
            this.mAd.setTelveVel(telveVel);
            return this;
        }

        public YahooNativeAdBuilder setBucketIds(List<String> bucketIds) {
            this.mAd.setBucketIds(bucketIds);
            return this;
        }

        public YahooNativeAdBuilder setFetchListener(YahooNativeAd.FetchListener fetchListener) {
            this.mAd.setFetchListener(fetchListener);
            return this;
        }

        /**
         * A null map is logged and ignored, so it does not clear keywords set earlier. The
         * targeting object is created on first use and shared with setOathCookies, so keywords and
         * cookies end up on the same OathAdTargeting whichever is set first.
         */
        public YahooNativeAdBuilder setKeywords(Map<String, String> keywords) {
            if(keywords == null) {
                Flog.w(YahooNativeAdManager.TAG, "Provided keywords map is null, ignoring");
                return this;
            }

            if(this.mOathAdTargeting == null) {
                this.mOathAdTargeting = new OathAdTargeting();
            }

            this.mOathAdTargeting.setKeywords(keywords);
            this.mAd.setOathAdTargeting(this.mOathAdTargeting);
            return this;
        }

        /**
         * Same pattern as setKeywords: a null map is ignored, and the targeting object is shared
         * and created on first use.
         */
        public YahooNativeAdBuilder setOathCookies(Map<String, String> oathCookies) {
            if(oathCookies == null) {
                Flog.w(YahooNativeAdManager.TAG, "Provided Oath cookies map is null, ignoring");
                return this;
            }

            if(this.mOathAdTargeting == null) {
                this.mOathAdTargeting = new OathAdTargeting();
            }

            this.mOathAdTargeting.setOathCookies(oathCookies);
            this.mAd.setOathAdTargeting(this.mOathAdTargeting);
            return this;
        }

        public YahooNativeAdBuilder setPartnerCampaignId(String partnerCampaignId) {
            this.mAd.setPartnerCampaignId(partnerCampaignId);
            return this;
        }

        public YahooNativeAdBuilder setPartnerId(String partnerId) {
            this.mAd.setPartnerId(partnerId);
            return this;
        }

        public YahooNativeAdBuilder setSupportedAssets(List<String> supportedAssets) {
            this.mAd.setSupportedAssets(supportedAssets);
            return this;
        }

        public YahooNativeAdBuilder setUserAgent(String userAgent) {
            this.mAd.setUserAgent(userAgent);
            return this;
        }

        public YahooNativeAdBuilder setYmadVersion(String ymadVersion) {
            this.mAd.setYmadVersion(ymadVersion);
            return this;
        }
    }
}
