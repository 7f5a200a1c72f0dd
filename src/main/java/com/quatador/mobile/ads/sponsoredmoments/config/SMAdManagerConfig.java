/*
 * Collects the ad SDK's settings in one object: a main on/off switch, many per-format feature
 * flags, per-ad-unit queue sizes, throttling values and unit configs, Glide image request options,
 * bucket ids and identifiers for the ads service. The nested Builder holds defaults and lets
 * callers override them through chained setters. Its createSMAdManagerConfig checks the ad unit
 * string before handing every value to the constructor. The built object keeps the builder's map
 * and list instances rather than copies. Its public fields, toggles and update methods let code
 * change flags, queue sizes and unit configs after construction.
 */
package com.quatador.mobile.ads.sponsoredmoments.config;

import com.bumptech.glide.request.RequestOptions;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackMenuConfig;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;
import com.yahoo.mobile.client.android.newsabu.livechat.BouncyCastleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Configuration class for customization of SMAdManager Ad Settings.
 */
public class SMAdManagerConfig {
    public static final int DEFAULT_AD_UNIT_QUEUE_LIMIT = 1;
    public static final int DEFAULT_AD_ASSET_PREFETCH_LIMIT = 1;
    /**
     * The constructor always overwrites this initializer. A built config therefore carries the
     * builder's value, which is 0 unless setAdPrefetchLimit is called, not this constant.
     */
    public int adAssetPrefetchLimit = DEFAULT_AD_ASSET_PREFETCH_LIMIT;

    /**
     * Maps an ad unit name to its queue size. updateAdUnitQueueSize writes into it, and when built
     * through the builder it is the same HashMap instance the builder held.
     */
    public HashMap<String, Integer> adUnitQueueConfigMap;
    /**
     * Maps an ad unit name to its throttling value, filled either from the JSON queue config or
     * from an SMAdUnitThrottlingConfig. throttlingTimeLimit is the single value kept alongside it.
     */
    public HashMap<String, Long> adUnitThrottlingConfigMap;
    /**
     * Maps an ad unit name to its SMAdUnitConfig; updateAdUnitConfig replaces entries one key at a
     * time.
     */
    public HashMap<String, SMAdUnitConfig> adUnitConfigMap;

    /**
     * Never null or empty when built through the builder, which rejects both before construction.
     */
    public String adUnitString;
    public String spaceId;
    public String bundleId;
    public String appVersion;
    public String adsServiceApiUrl;

    /**
     * Defaults to 15 from the builder unless setThrottlingTimeLimit(long) is called.
     */
    public long throttlingTimeLimit;

    /**
     * The builder describes this as the master flag. It starts true from the builder and can be
     * flipped at any time by disableAds and enableAds, separately from the per-format flags below.
     */
    public boolean smAdsEnabled;
    public boolean dynamicMomentsAdsEnabled;
    public boolean flashSaleEnabled;
    public boolean playableMomentsEnabled;
    public boolean arEnabled;
    public boolean enabled360;
    public boolean enabled3DFormat;
    public boolean largeCardEnabled;
    public boolean largeCardCarouselEnabled;
    public boolean hideAccessibilityEnabled;
    /**
     * Besides smAdsEnabled, this is the only flag whose builder default is true.
     */
    public boolean configListenerEnabled;
    public boolean adFeedbackEnabled;
    public boolean mmWaterfallEnabled;
    public boolean nativeUpgradeEnabled;
    public boolean arMetricsEnabled;
    public boolean goAdfreeEnabled;
    public boolean goPremiumEnabled;
    public boolean goPlusEnabled;
    public boolean advertiseWithUsEnabled;
    public boolean fujiStyleToastEnabled;
    public boolean scrollableVideoEnabled;
    public boolean collectionAdEnabled;
    public boolean promotionsEnabled;
    public boolean closeAdEnabled;
    public boolean negativeFeedbackOptionsEnabled;
    public boolean feedbackHeaderEnabled;

    /**
     * Holds Glide request options for loading images; it is null unless the builder was given
     * some.
     */
    public RequestOptions requestOptions;
    /**
     * Starts as an empty list from the builder, but both the builder and setBucketIds accept null
     * as well.
     */
    public List<String> bucketIds;

    public AdFeedbackMenuConfig adFeedbackMenuConfig;


    /**
     * Stores every argument as is, with no copying and no checks, so the ad unit check in
     * createSMAdManagerConfig is skipped when this public constructor is called directly. Because
     * maps and lists stay shared, a builder used twice yields two configs holding one
     * adUnitQueueConfigMap, and updateAdUnitQueueSize on one shows in the other.
     */
    public SMAdManagerConfig(final String adUnitString,
                              final HashMap<String, Integer> adUnitQueueConfigMap,
                              final long throttlingTimeLimit,
                              final boolean smAdsEnabled,
                              final boolean dynamicMomentsAdsEnabled,
                              final boolean enabled360,
                              final boolean flashSaleEnabled,
                              final boolean playableMomentsEnabled,
                              final boolean arEnabled,
                              final boolean configListenerEnabled,
                              final int adAssetPrefetchLimit,
                              final boolean adFeedbackEnabled,
                              final boolean enabled3DFormat,
                              final boolean largeCardEnabled,
                              final boolean hideAccessibilityEnabled,
                              final HashMap<String, SMAdUnitConfig> adUnitConfigMap,
                              final boolean mmWaterfallEnabled,
                              final boolean nativeUpgradeEnabled,
                              final boolean largeCardCarouselEnabled,
                              final boolean arMetricsEnabled,
                              final boolean goAdfreeEnabled,
                              final boolean goPremiumEnabled,
                              final boolean advertiseWithUsEnabled,
                              final boolean fujiStyleToastEnabled,
                              final boolean scrollableVideoEnabled,
                              final boolean collectionAdEnabled,
                              final boolean promotionsEnabled,
                              final boolean goPlusEnabled,
                              final RequestOptions requestOptions,
                              final List<String> bucketIds,
                              final AdFeedbackMenuConfig adFeedbackMenuConfig,
                              final HashMap<String, Long> adUnitThrottlingConfigMap,
                              final boolean closeAdEnabled,
                              final boolean negativeFeedbackOptionsEnabled,
                              final boolean feedbackHeaderEnabled,
                              final String spaceId,
                              final String bundleId,
                              final String appVersion,
                              final String adsServiceApiUrl,
                              final BouncyCastleHelper bouncyCastleHelper) {
        this.adUnitString = adUnitString;
        this.adUnitQueueConfigMap = adUnitQueueConfigMap;
        this.adUnitThrottlingConfigMap = adUnitThrottlingConfigMap;
        this.throttlingTimeLimit = throttlingTimeLimit;
        this.smAdsEnabled = smAdsEnabled;
        this.dynamicMomentsAdsEnabled = dynamicMomentsAdsEnabled;
        this.enabled360 = enabled360;
        this.flashSaleEnabled = flashSaleEnabled;
        this.playableMomentsEnabled = playableMomentsEnabled;
        this.arEnabled = arEnabled;
        this.configListenerEnabled = configListenerEnabled;
        this.adFeedbackEnabled = adFeedbackEnabled;
        this.adAssetPrefetchLimit = adAssetPrefetchLimit;
        this.enabled3DFormat = enabled3DFormat;
        this.largeCardEnabled = largeCardEnabled;
        this.largeCardCarouselEnabled = largeCardCarouselEnabled;
        this.nativeUpgradeEnabled = nativeUpgradeEnabled;
        this.hideAccessibilityEnabled = hideAccessibilityEnabled;
        this.adUnitConfigMap = adUnitConfigMap;
        this.mmWaterfallEnabled = mmWaterfallEnabled;

        this.arMetricsEnabled = arMetricsEnabled;
        this.goAdfreeEnabled = goAdfreeEnabled;
        this.goPremiumEnabled = goPremiumEnabled;
        this.goPlusEnabled = goPlusEnabled;
        this.advertiseWithUsEnabled = advertiseWithUsEnabled;
        this.fujiStyleToastEnabled = fujiStyleToastEnabled;
        this.scrollableVideoEnabled = scrollableVideoEnabled;
        this.collectionAdEnabled = collectionAdEnabled;
        this.promotionsEnabled = promotionsEnabled;

        this.requestOptions = requestOptions;
        this.bucketIds = bucketIds;
        this.adFeedbackMenuConfig = adFeedbackMenuConfig;
        this.closeAdEnabled = closeAdEnabled;
        this.negativeFeedbackOptionsEnabled = negativeFeedbackOptionsEnabled;
        this.feedbackHeaderEnabled = feedbackHeaderEnabled;
        this.spaceId = spaceId;
        this.bundleId = bundleId;
        this.appVersion = appVersion;
        this.adsServiceApiUrl = adsServiceApiUrl;
    }

    /**
     * Turns the main switch off after construction. isSMAdsEnabled reads the same field, so it
     * reflects the change at once, and enableAds undoes it.
     */
    public void disableAds() {
        this.smAdsEnabled = false;
    }

    public void enableAds() {
        this.smAdsEnabled = true;
    }

    public int getAdAssetPrefetchLimit() {
        return adAssetPrefetchLimit;
    }

    public AdFeedbackMenuConfig getAdFeedbackMenuConfig() {
        return adFeedbackMenuConfig;
    }

    public boolean isSMAdsEnabled() {
        return this.smAdsEnabled;
    }

    public boolean isAdFeedbackEnabled() {
        return adFeedbackEnabled;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes affect this config and any builder
     * that supplied it.
     */
    public HashMap<String, Integer> getAdUnitQueueConfigMap() {
        return adUnitQueueConfigMap;
    }

    /**
     * Returns false when the map is null or put throws, and true otherwise. An existing entry is
     * replaced, so calling with ("unitA", 3) and then ("unitA", 5) leaves 5.
     */
    public boolean updateAdUnitQueueSize(final String adUnit, final int size) {
        if (null != this.adUnitQueueConfigMap) {
            try {
                adUnitQueueConfigMap.put(adUnit, size);
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Returns the live unit config map, the same one updateAdUnitConfig writes into.
     */
    public HashMap<String, SMAdUnitConfig> getmAdUnitConfigMap() {
        return adUnitConfigMap;
    }

    public String getAdUnitString() {
        return adUnitString;
    }

    public boolean isConfigListenerEnabled() {
        return configListenerEnabled;
    }

    public boolean isDynamicMomentsAdsEnabled() {
        return dynamicMomentsAdsEnabled;
    }

    public boolean is360Enabled() {
        return enabled360;
    }

    public boolean is3DFormatEnabled() {
        return enabled3DFormat;
    }

    public boolean isFlashSaleEnabled() {
        return flashSaleEnabled;
    }

    public boolean isPlayableMomentsEnabled() {
        return playableMomentsEnabled;
    }

    @Deprecated
    public boolean isAREnabled() {
        return arEnabled;
    }

    public boolean isHideAccessibilityEnabled() {
        return hideAccessibilityEnabled;
    }

    public boolean isLargeCardEnabled() {
        return largeCardEnabled;
    }

    public boolean isLargeCardCarouselEnabled() {
        return largeCardCarouselEnabled;
    }

    public boolean isMMWaterfallEnabled() {
        return mmWaterfallEnabled;
    }

    public boolean isNativeUpgradeEnabled() {
        return nativeUpgradeEnabled;
    }

    @Deprecated
    public boolean isARMetricsEnabled() {
        return arMetricsEnabled;
    }

    public boolean isGoAdfreeEnabled() {
        return goAdfreeEnabled;
    }

    public boolean isGoPremiumEnabled() {
        return goPremiumEnabled;
    }



    public boolean isAdvertiseWithUsEnabled() {
        return advertiseWithUsEnabled;
    }

    public boolean isFujiStyleToastEnabled() { return fujiStyleToastEnabled; }

    public boolean isScrollableVideoEnabled() {
        return scrollableVideoEnabled;
    }

    public boolean isCollectionAdEnabled() {
        return collectionAdEnabled;
    }

    public boolean isPromotionsEnabled() {
        return promotionsEnabled;
    }

    public boolean isGoPlusEnabled() {
        return goPlusEnabled;
    }

    /**
     * May return null when the builder never received request options.
     */
    public RequestOptions getRequestionOptions() {
        return requestOptions;
    }

    public List<String> getBucketIds() {
        return bucketIds;
    }


    public long getThrottlingTimeLimit() {
        return throttlingTimeLimit;
    }

    /**
     * Returns the live per-unit throttling map; changes made through it are seen by this config
     * and by the builder that supplied it.
     */
    public HashMap<String, Long> getAdUnitThrottlingConfigMap() {
        return adUnitThrottlingConfigMap;
    }

    public boolean isCloseAdEnabled() { return closeAdEnabled; }

    public boolean isNegativeFeedbackOptionsEnabled() { return negativeFeedbackOptionsEnabled; }

    public boolean isFeedbackHeaderEnabled() { return feedbackHeaderEnabled; }

    public String getSpaceId() {
        return spaceId;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAdsServiceApiUrl() {
        return adsServiceApiUrl;
    }

    /**
     * The runtime setters below change only this object's field. A builder that produced the
     * config keeps its own value, so a later build from it ignores these calls.
     */
    public void setAdvertiseWithUs(final boolean advertiseWithUsEnabled) {
        this.advertiseWithUsEnabled = advertiseWithUsEnabled;
    }

    public void setGoPremuim(final boolean goPremiumEnabled) {
        this.goPremiumEnabled = goPremiumEnabled;
    }

    public void setGoAdfree(final boolean goAdfreeEnabled) {
        this.goAdfreeEnabled = goAdfreeEnabled;
    }

    public void setGoPlus(final boolean goPlusEnabled) {
        this.goPlusEnabled = goPlusEnabled;
    }

    /**
     * Replaces the list reference. null is accepted, and getBucketIds then returns null.
     */
    public void setBucketIds(List<String> bucketIds) {
        this.bucketIds = bucketIds;
    }

    /**
     * Works like updateAdUnitQueueSize: it returns false for a null map or a failed put, and true
     * otherwise, replacing any existing entry for the unit. A null config is stored as a value,
     * since HashMap permits null values.
     */
    public boolean updateAdUnitConfig(final String adUnit, final SMAdUnitConfig smAdUnitConfig) {
        if (null != this.adUnitConfigMap) {
            try {
                adUnitConfigMap.put(adUnit, smAdUnitConfig);
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Holds defaults in public fields that the chained setters overwrite. Each setter returns the
     * same builder, and nothing is validated until createSMAdManagerConfig. Every map starts empty
     * and bucketIds starts as an empty list, so a config built without touching them never holds
     * null maps.
     */
    public static final class Builder {
        public String adUnitString;
        /**
         * The single throttling value passed through unless setThrottlingTimeLimit(long) changes
         * it.
         */
        public long throttlingTimeLimit = 15;

        /**
         * Defaults to 0 here, and that value replaces the outer class's field initializer of 1 in
         * every built config.
         */
        public int adAssetPrefetchLimit = 0;
        public boolean smAdsEnabled = true;
        public boolean dynamicMomentsAdsEnabled = false;
        public boolean enabled360 = false;
        public boolean flashSaleEnabled = false;
        public boolean playableMomentsEnabled = false;
        public boolean arEnabled = false;
        public boolean enabled3DFormat = false;
        public boolean largeCardEnabled = false;
        public boolean hideAccessibilityEnabled = false;
        public boolean configListenerEnabled = true;
        public boolean adFeedbackEnabled = false;
        public boolean mmWaterfallEnabled = false;
        public boolean largeCardCarouselEnabled = false;
        public boolean nativeUpgradeEnabled = false;
        public boolean arMetricsEnabled = false;
        public boolean goAdfreeEnabled = false;
        public boolean goPremiumEnabled = false;
        public boolean goPlusEnabled = false;
        public boolean advertiseWithUsEnabled = false;

        public boolean fujiStyleToastEnabled = false;

        public boolean scrollableVideoEnabled = false;
        public boolean collectionAdEnabled = false;
        public boolean promotionsEnabled = false;

        public HashMap<String, Integer> adUnitQueueConfigMap = new HashMap<>();
        public HashMap<String, SMAdUnitConfig> adUnitConfigMap = new HashMap<>();
        public HashMap<String, Long> adUnitThrottlingConfigMap = new HashMap<>();

        public AdFeedbackMenuConfig adFeedbackMenuConfig;

        public String spaceId;
        public String bundleId;
        public String appVersion;
        public String adsServiceApiUrl;

        public RequestOptions requestOptions = null;
        public List<String> bucketIds = new ArrayList<>();

        public boolean closeAdEnabled = false;
        public boolean negativeFeedbackOptionsEnabled = false;
        public boolean feedbackHeaderEnabled = false;



        /**
         * Constructor for the builder
         *
         * @param adUnitString - ad unit to be loaded (cannot be null or empty)
         */
        public Builder(final String adUnitString) {
            // Stores the string without checking it. A null or empty value is rejected only later,
            // when createSMAdManagerConfig runs.
            this.adUnitString = adUnitString;
        }

        /**
         * enables 360 formats ads
         *
         * @param enable True to enable.
         */
        public Builder enable360Ad(boolean enable) {
            this.enabled360 = enable;
            return this;
        }

        /**
         * enables 3D format ads
         *
         * @param enable True to enable.
         */
        public Builder enable3DAd(boolean enable) {
            this.enabled3DFormat = enable;
            return this;
        }

        /**
         * enables AR ads.
         *
         * @param enable True to enable.
         */
        @Deprecated
        public Builder enableARAd(boolean enable) {
            this.arEnabled = enable;
            return this;
        }

        /**
         * enables dynamic Moments ads.
         *
         * @param enable True to enable.
         */
        public Builder enableDynamicMomentsAd(boolean enable) {
            this.dynamicMomentsAdsEnabled = enable;
            return this;
        }

        /**
         * Enable flash sale ads
         *
         * @param enable True to enable.
         */
        public Builder enableFlashSale(boolean enable) {
            this.flashSaleEnabled = enable;
            return this;
        }

        /**
         * Enable PlayableMoments ads
         *
         * @param enable True to enable.
         */
        public Builder enablePlayableMoments(boolean enable) {
            this.playableMomentsEnabled = enable;
            return this;
        }

        /**
         * Enable large card
         *
         * @param enable True to enable.
         */
        public Builder enableLargeCard(boolean enable) {
            this.largeCardEnabled = enable;
            return this;
        }

        /**
         * Enable large card carousel
         *
         * @param enable True to enable.
         */
        public Builder enableLargeCardCarousel(boolean enable) {
            this.largeCardCarouselEnabled = enable;
            return this;
        }

        /**
         * Enable MMWaterfall
         *
         * @param enable True to enable.
         */
        public Builder enableMMWaterfall(boolean enable) {
            this.mmWaterfallEnabled = enable;
            return this;
        }

        /**
         * Enable native upgrade
         *
         * @param enable True to enable.
         */
        public Builder enableNativeUpgrade(boolean enable) {
            this.nativeUpgradeEnabled = enable;
            return this;
        }

        /**
         * Hide accessibility option
         *
         * @param hide True to hide.
         */
        public Builder hideAccessibility(boolean hide) {
            this.hideAccessibilityEnabled = hide;
            return this;
        }

        /**
         * Enable config listener.
         * @param enable True to enable.
         */
        @Deprecated
        public Builder enableConfigListener(boolean enable) {
            this.configListenerEnabled = enable;
            return this;
        }

        /**
         * Enable AR metrics
         * @param enable True to enable.
         */
        @Deprecated
        public Builder enableARMetrics(boolean enable) {
            this.arMetricsEnabled = enable;
            return this;
        }

        /**
         * Enable Go Adfree
         * @param enable True to enable.
         */
        public Builder enableGoAdFree(boolean enable) {
            this.goAdfreeEnabled = enable;
            return this;
        }

        public Builder enableGoPremium(boolean enable) {
            this.goPremiumEnabled = enable;
            return this;
        }

        /**
         * Enable Go Plus
         * @param enable True to enable.
         */
        public Builder enableGoPlus(boolean enable) {
            this.goPlusEnabled = enable;
            return this;
        }

        /**
         * Enable Advertise With Us
         * @param enable True to enable.
         */
        public Builder enableAdvertiseWithUs(boolean enable) {
            this.advertiseWithUsEnabled = enable;
            return this;
        }

        public Builder enableFujiStyleToasts(boolean enable) {
            this.fujiStyleToastEnabled = enable;
            return this;
        }

        /**
         * Enable scrollable video
         * @param enable True to enable
         */
        public Builder enableScrollableVideo(boolean enable) {
            this.scrollableVideoEnabled = enable;
            return this;
        }

        /**
         * Enable collection ads
         * @param enable True to enable
         */
        public Builder enableCollectionAd(boolean enable) {
            this.collectionAdEnabled = enable;
            return this;
        }

        /**
         * Enable for promotions ads
         * @param enable True to enable
         */
        public Builder enablePromotions(boolean enable) {
            this.promotionsEnabled = enable;
            return this;
        }

        /**
         * Enable ad feedback
         */
        public Builder enableAdFeedback(boolean enable) {
            this.adFeedbackEnabled = enable;
            return this;
        }

        public Builder enableCloseAd(boolean enable) {
            this.closeAdEnabled = enable;
            return this;
        }

        public Builder enableNegativeFeedbackOptions(boolean enable) {
            this.negativeFeedbackOptionsEnabled = enable;
            return this;
        }

        public Builder enableFeedbackHeader(boolean enable) {
            this.feedbackHeaderEnabled = enable;
            return this;
        }

        /**
         * Configure ad units; a null map is ignored.
         *
         * @param adUnitMap HashMap(String, SMAdUnitConfig)
         */
        public Builder setAdUnitConfiguration(final HashMap<String, SMAdUnitConfig> adUnitMap) {
            if (null != adUnitMap) {
                // The given map itself is kept, not copied, so later changes by the caller appear
                // in the built config.
                this.adUnitConfigMap = adUnitMap;
            }
            return this;
        }

        /**
         * Enable SMAdsEnabled
         *
         * @param smAdsEnabled - Master flag for disabling SMAds
         */
        public Builder setSMAdsEnabled(boolean smAdsEnabled) {
            this.smAdsEnabled = smAdsEnabled;
            return this;
        }

        /**
         * Sets the ad unit number of prefetchable ads
         *
         * @param prefetchLimit - Ad asset prefetch limit to limit how many ad assets can be downloaded
         */
        public Builder setAdPrefetchLimit(final int prefetchLimit) {
            // Stored unchecked, so zero or a negative value passes straight through to
            // getAdAssetPrefetchLimit.
            this.adAssetPrefetchLimit = prefetchLimit;
            return this;
        }

        /**
         * Set request options for glide to load the images
         */
        public Builder setRequestOptions(RequestOptions options) {
            // null is stored as is, which restores the default.
            requestOptions = options;
            return this;
        }

        /**
         * Set the feedback menu config for feedback menu
         */
        public Builder setFeedbackMenuConfig(final AdFeedbackMenuConfig config) {
            adFeedbackMenuConfig = config;
            return this;
        }

        public Builder setSpaceId(final String spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder setBundleId(final String bundleId) {
            this.bundleId = bundleId;
            return this;
        }

        public Builder setAppVersion(final String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setAdsServiceApiUrl(final String adsServiceApiUrl) {
            this.adsServiceApiUrl = adsServiceApiUrl;
            return this;
        }

        public Builder setBucketIds(final List<String> bucketIds) {
            // Replaces the default empty list. Passing null leaves the built config with null
            // bucket ids.
            this.bucketIds = bucketIds;
            return this;
        }


        /**
         * Add JsonObject configuration for the per ad-unit queue sizes and throttling settings.
         * @param adUnitQueueConfig JSON formatted configuration.
         */
        public Builder setAdUnitQueueConfiguration(final JSONObject adUnitQueueConfig) {
            // A null object leaves both maps unchanged.
            if (null != adUnitQueueConfig) {
                // Both maps are parsed from the same JSON object, so this overload replaces queue
                // sizes and throttling values together. Calling
                // setThrottlingTimeLimit(SMAdUnitThrottlingConfig) afterwards overrides only the
                // throttling map, while calling it beforehand is undone by this call.
                adUnitQueueConfigMap = MiscUtils.parseAdUnitQueueConfigJson(adUnitQueueConfig);
                adUnitThrottlingConfigMap = MiscUtils.parseAdUnitThrottlingConfigJson(adUnitQueueConfig);

            }
            return this;
        }


        /**
         * Accept the ad unit queue configuration from the SDK user.
         *
         * @param adUnitQueueConfig AdUnitQueueConfig instance
         * @return instance of the builder
         */
        public Builder setAdUnitQueueConfiguration(final SMAdUnitQueueConfig adUnitQueueConfig) {
            if (null != adUnitQueueConfig) {
                // Replaces only the queue map and leaves any throttling map set by the JSON
                // overload in place.
                this.adUnitQueueConfigMap = adUnitQueueConfig.getAdUnitQueueConfigMap();
            }
            return this;
        }

        /**
         * Set the throttling time limit
         *
         * @param limit throttling time limit
         */
        public Builder setThrottlingTimeLimit(final long limit) {
            // Sets only the single value; per-unit entries in adUnitThrottlingConfigMap are
            // untouched.
            this.throttlingTimeLimit = limit;

            return this;
        }

        /**
         * Set the per ad-unit throttling configuration
         *
         * @param config throttling configuration; null is ignored
         */
        public Builder setThrottlingTimeLimit(final SMAdUnitThrottlingConfig config) {
            if (null != config) {
                // Replaces the whole per-unit throttling map with the config's map. Whichever of
                // this and the JSON overload runs last decides its contents.
                this.adUnitThrottlingConfigMap = config.getAdUnitThrottlingConfigMap();
            }

            return this;
        }

        /**
         * Builds a new config from the builder's current state. The builder can be reused
         * afterwards, but every config it makes shares its map and list instances.
         */
        public SMAdManagerConfig createSMAdManagerConfig() {
            // new Builder("") and new Builder(null) both throw IllegalArgumentException here. Any
            // non-empty string, even one made only of spaces, passes the check.
            if (null == adUnitString || adUnitString.isEmpty()) {
                throw new IllegalArgumentException("adUnitString cannot be null or empty");
            }

            // Arguments are positional and many share the boolean type, so this order must match
            // the constructor's parameter list exactly; a swap would silently mix flags. The
            // builder always passes null as the final helper argument.
            return new SMAdManagerConfig(adUnitString,
                                        adUnitQueueConfigMap,
                                        throttlingTimeLimit,
                                        smAdsEnabled,
                                        dynamicMomentsAdsEnabled,
                                        enabled360,
                                        flashSaleEnabled,
                                        playableMomentsEnabled,
                                        arEnabled,
                                        configListenerEnabled,
                                        adAssetPrefetchLimit,
                                        adFeedbackEnabled,
                                        enabled3DFormat,
                                        largeCardEnabled,
                                        hideAccessibilityEnabled,
                                        adUnitConfigMap,
                                        mmWaterfallEnabled,
                                        nativeUpgradeEnabled,
                                        largeCardCarouselEnabled,
                                        arMetricsEnabled,
                                        goAdfreeEnabled,
                                        goPremiumEnabled,
                                        advertiseWithUsEnabled,
                                        fujiStyleToastEnabled,
                                        scrollableVideoEnabled,
                                        collectionAdEnabled,
                                        promotionsEnabled,
                                        goPlusEnabled,
                                        requestOptions,
                                        bucketIds,
                                        adFeedbackMenuConfig,
                                        adUnitThrottlingConfigMap,
                                        closeAdEnabled,
                                        negativeFeedbackOptionsEnabled,
                                        feedbackHeaderEnabled,
                                        spaceId,
                                        bundleId,
                                        appVersion,
                                        adsServiceApiUrl,
                                        null);
        }
    }
}
