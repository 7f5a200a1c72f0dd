package com.quatador.mobile.ads.sponsoredmoments.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.request.RequestOptions;
import com.quatador.mobile.ads.sponsoredmoments.accessibility.SMAccessibilityManager;
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackMenuConfig;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdManagerConfig;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdUnitConfig;
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdYConfig;
import com.quatador.mobile.ads.sponsoredmoments.fetcher.SMAdFetcher;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.store.SMAdSharedStore;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;
import com.quatador.mobile.ads.sponsoredmoments.utils.VideoPlayerUtils;
import com.quatador.mobile.analytics.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * This is a the main public interface to the Sponsored Moments SDK.
 * It initializes and manages to the underlying Fetcher and underlying objects
 * that fetch, store and keep track of ads.
 * a. It initializes the SDK with a set of configurations specific to an app.
 * b. The configuration specifies several options that control how ads are fetched,
 * managed and displayed.
 */
public class SMAdManager implements SMAdYConfig.ISMAdYConfigListener {

    /**
     * Fetch listener interface, to be used by the external code
     * Caller must implement this, handle the ads returned
     */
    public interface IFetchListener {

        /**
         * Callback method that returns after the fetch is successful. The list of fetched
         * ads is passed as a parameter
         *
         * @param adList List of fetched ads
         */
        void onAdFetched(List<SMAd> adList);

        /**
         * Callback method that returns the error callback.
         *
         * @param errorCode error code that indicates the type of error
         * @param message   error message text for diagnosis
         */
        void onError(int errorCode, String message);
    }

    public SMAdManagerConfig adManagerConfig;
    public SMAdYConfig yConfig;
    public SMAdFetcher adFetcher;
    public Context context;
    public SMAdSharedStore sharedStore;
    public SMAccessibilityManager accessibilityManager;
    public boolean initialized;
    /**
     * Defaults to NO_SETTINGS until setVideoAutoPlaySettings is called.
     */
    public VideoPlayerUtils.Autoplay autoplaySettings = VideoPlayerUtils.Autoplay.NO_SETTINGS;

    /**
     * Created when the class loads; it stays unconfigured until setupWithConfig is called.
     */
    public static SMAdManager instance = new SMAdManager();

    public static SMAdManager getInstance() {
        return instance;
    }

    public final boolean isAdThrottleExpired(String adUnitString) {

        // If no last-seen timestamp is stored for this unit, the default sits exactly one throttle
        // window in the past, so a unit never seen before counts as expired. Example: with a
        // 30-second limit the default is now minus 30000 ms, the difference is 30000, and 30000 >=
        // 30000 is true.
        long lastSeenTimeStamp = sharedStore.getLong("key_sponsored_moments_ad_last_seen_timestamp",
                adUnitString, (new Date()).getTime() - (getThrottlingTime(adUnitString) * 1000));
        // The limit is in seconds and the timestamps are in milliseconds, hence the factor of
        // 1000. The comparison is inclusive, so an ad last seen exactly one window ago may show
        // again.
        return (new Date()).getTime() - lastSeenTimeStamp >= getThrottlingTime(adUnitString) * 1000;
    }

    /**
     * Returns a limit in seconds: the app-wide value, unless the ad-unit throttling map has an
     * entry for this unit.
     */
    public final Long getThrottlingTime(String adUnitString) {
        // Default throttling limit for ad unit
        Long throttlingTimeLimit = adManagerConfig.getThrottlingTimeLimit();

        HashMap<String, Long> adUnitThrottlingMap = adManagerConfig.getAdUnitThrottlingConfigMap();
        /*check if component level throttling is specified for ad unit */
        if (!TextUtils.isEmpty(adUnitString) && adUnitThrottlingMap != null && adUnitThrottlingMap.get(stripAdUnitSuffix(adUnitString)) != null) {
            throttlingTimeLimit = adUnitThrottlingMap.get(stripAdUnitSuffix(adUnitString));
        }
        return throttlingTimeLimit;
    }

    /**
     * Removes only trailing digits, so numbered instances of one ad unit share a single config
     * entry. Example: "unit12" becomes "unit", and "unit" is unchanged. A string made only of
     * digits, such as "123", becomes empty, and callers then fall back to app-wide settings. Null
     * and empty input are returned unchanged.
     */
    public final String stripAdUnitSuffix(String adUnitString) {
        String strippedAdUnitString = adUnitString;
        if (!TextUtils.isEmpty(adUnitString)) {
            // The pattern is anchored at the end, so digits inside the name are kept: "a1b2"
            // becomes "a1b".
            strippedAdUnitString = adUnitString.replaceAll("\\d*$", "");
        }
        return strippedAdUnitString;
    }

    /**
     * Throttling is checked against the default ad unit. setupWithConfig must have run first:
     * context, sharedStore and accessibilityManager are dereferenced, but isConfigured only checks
     * the config.
     */
    public boolean canAdBeShown() {
        if (!isConfigured())  {
            return false;
        }
        // Ads are hidden for accessibility only when accessibility is on and the hide option is
        // set.
        return adManagerConfig.isSMAdsEnabled() && isAdThrottleExpired(adManagerConfig.getAdUnitString()) &&
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                (!accessibilityManager.isAccessibilityEnabled() || !adManagerConfig.isHideAccessibilityEnabled());
    }

    public final boolean isConfigured() {
        if(adManagerConfig == null) {
            Log.e("SMAdManager", "Please use setupWithConfig() to create valid config for SMAdManager");
            return false;
        }
        return true;
    }

    /**
     * Disable all ads programmatically
     */
    public synchronized void disableAds() {
        // This is a no-op before setupWithConfig has run.
        if (initialized) {
            adManagerConfig.disableAds();
        }
    }

    /**
     * Each flag reflects yConfig when its app-config switch is on, and the local config otherwise.
     */
    public final void logEnabledFeatures() {
        // Log SM features enabled by config settings
        HashMap<String, Object> spaceidParams = new HashMap<>();
        List<String> features = new ArrayList<>();

        if (is360AdsEnabled()) {
            features.add("panorama");
        }
        if (isPlayableMomentsEnabled()) {
            features.add("playable");
        }
        if (isFlashSaleEnabled()) {
            features.add("flashSale");
        }
        if (isDynamicMomentsAdsEnabled()) {
            features.add("dynamic");
        }
        if (is3DFormatEnabled()) {
            features.add("3d");
        }
        if (isLargeCardEnabled()) {
            features.add("largeCard");
        }

        // Stays null when no feature is enabled. In that case pl1 is not added, but the event is
        // still logged with an empty parameter map.
        String featuresEnabled = null;
        if(features.size() > 0) {
            // Starts empty, so nothing is prepended before the first feature.
            featuresEnabled = new String();
            ListIterator<String> listIterator = features.listIterator();
            while (listIterator.hasNext()) {
                String feature = listIterator.next();
                // Every feature except the last gets a trailing comma. Example: panorama and 3d
                // enabled gives "panorama,3d".
                feature = listIterator.hasNext() ? new StringBuilder().append(featuresEnabled).append(feature).append(",").toString() :
                        new StringBuilder().append(featuresEnabled).append(feature).toString();
                featuresEnabled = feature;
            }
            spaceidParams.put("pl1", featuresEnabled);
        }
        Log.i("SMAdManager", String.format("SM SDK version: %s, Features enabled: %s", "9.7.3",
                (featuresEnabled != null && featuresEnabled.length() > 0)? featuresEnabled: "no features enabled"));
        TrackingUtil.logSponsorsMomentAdEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEATURE,
                Config.EventTrigger.UNCATEGORIZED, spaceidParams);
    }
    /**
     * Enable all ads programmatically
     */
    public synchronized void enableAds() {
        // This is a no-op before setupWithConfig has run.
        if (initialized) {
            adManagerConfig.enableAds();
        }
    }

    /**
     * Get the ad prefetch limit
     *
     * @return Ad prefetch limit.
     */
    public int getAdAssetPrefetchLimit() {
        // Returns 0 when no config is set.
        int limit = 0;
        if(isConfigured()) {
            limit = adManagerConfig.getAdAssetPrefetchLimit();
        }
        return limit;

    }

    /**
     * Get the configuration of the ad feedback menu
     *
     * @return Ad feedback menu configuration
     */
    public AdFeedbackMenuConfig getAdFeedbackMenuConfig() {
        if (isConfigured())
        return adManagerConfig.getAdFeedbackMenuConfig();
        return null;
    }

    /**
     * Get the ad unit configuration for the sepecified ad unit.
     *
     * @param adUnitString Ad unit string.
     * @return Ad unit configuration object.
     */
    public SMAdUnitConfig getAdUnitConfig(String adUnitString) {
        // Returns null for an unknown unit or a missing map. The lookup uses the exact key, with
        // no suffix stripping.
        SMAdUnitConfig adUnitConfig = null;
        if(adManagerConfig != null &&
            adManagerConfig.getmAdUnitConfigMap() != null) {
            adUnitConfig = adManagerConfig.getmAdUnitConfigMap().get(adUnitString);
        }
        return adUnitConfig;
    }

    /**
     * Gets the queue size for ad unit
     *
     * @param adUnit unit for which queue limit is required
     *
     * @return size of queue
     */
    public Integer getAdUnitQueueLimit(String adUnit) {
        // Returns null for a unit with no queue entry. A config must be set.
        return adManagerConfig.getAdUnitQueueConfigMap().get(adUnit);
    }

    /**
     * Get the ads service API URL.
     *
     * @return String with ads service API URL.
     */
    public String getAdsServiceApiUrl() {
        if (isConfigured()) {
            return adManagerConfig.getAdsServiceApiUrl();
        }
        return null;
    }

    /**
     * Gets the app version for which SM is configured.
     *
     * @return String with the app version value if available, or null otherwise.
     */
    public String getAppVersion() {
        if (isConfigured()) {
            return adManagerConfig.getAppVersion();
        }
        return null;
    }

    /**
     * Return the application context.
     */
    public Context getApplicationContext() {
        return context;
    }

    /**
     *  Returns available bucket IDs
     *
     * @return list of bucket IDs
     */
    public List<String> getBucketIds() {
        if (isConfigured()) {
            return adManagerConfig.getBucketIds();
        }
        // Returns an empty list rather than null when no config is set.
        return new ArrayList<>();
    }

    /**
     * Gets the bundle ID for which SM is configured.
     *
     * @return String with the bundle ID value if available, or null otherwise.
     */
    public String getBundleId() {
        if (isConfigured()) {
            return adManagerConfig.getBundleId();
        }
        return null;
    }

    /**
     * Get the ad unit string for creating the ad fetcher.
     *
     * @return Ad unit string for specifying the ad fetcher.
     */
    public String getDefaultAdUnitString() {
        // Does not go through isConfigured, so a missing config returns null without logging an
        // error.
        if (adManagerConfig != null) {
            return adManagerConfig.getAdUnitString();
        }
        return null;
    }

    public RequestOptions getRequestOptions() {
        if (isConfigured()) {
            return adManagerConfig.getRequestionOptions();
        }
        return null;
    }

    /**
     * Gets the spaceid for which SM is configured.
     *
     * @return String with the ID value if available, or null otherwise.
     */
    public String getSpaceId() {
        if (isConfigured()) {
            return adManagerConfig.getSpaceId();
        }
        return null;
    }

    /**
     * Gets the video autoplay setting
     *
     * @return autoplay setting
     */
    public VideoPlayerUtils.Autoplay getVideoAutoPlaySettings() {
        return autoplaySettings;
    }

    /**
     * Is the 360 ad format enabled in configuration.
     *
     * @return true if 360 ad format is enabled, false if not.
     */
    public boolean is360AdsEnabled() {
        // When yConfig exists and its app-config switch is on, it alone decides and the local
        // config is not consulted. Without a config the answer is false.
        if (isConfigured()) {
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.isSmPanoramaAdEnabled();
            }

            return adManagerConfig.is360Enabled();
        }
        return false;
    }

    /**
     * Is 3D ad format enabled
     *
     * @return true if 3D ad format is enabled, false if not.
     */
    public boolean is3DFormatEnabled() {
        boolean is3DEnabled = false;
        if (isConfigured()) {
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.is3DFormatEnabled();
            }

            is3DEnabled= adManagerConfig.is3DFormatEnabled();
        }
        return is3DEnabled;
    }

    /**
     * Gets if Augmented Reality moments are enabled
     *
     * @return true if Augmented Reality moments are enabled
     */
    @Deprecated
    public boolean isARMomentsEnabled() {
        if (isConfigured()) {
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.isSmArAdEnabled();
            }
            return adManagerConfig.isAREnabled();
        }
        return false;
    }

    /**
     * Is accessibility enabled
     *
     * @return true if accessibility is turned on, false if not.
     */
    public boolean isAccessibilityEnabled() {
        return accessibilityManager.isAccessibilityEnabled();
    }

    /**
     * Is the Ad Feedback Menu enabled
     *
     * @return true if the Ad Feedback Menu is enabled, false if not
     */
    public boolean isAdFeedbackEnabled() {
        if (isConfigured()) {
            return adManagerConfig.isAdFeedbackEnabled();
        }
        return false;
    }

    /**
     * Checks whether the advertise with us option availability
     *
     * @return boolean value whichever the feature enabled or disabled
     * Default value false.
     */
    public boolean isAdvertiseWithUsEnabled() {
        if (isConfigured()) {
            return adManagerConfig.isAdvertiseWithUsEnabled();
        }
        return false;
    }


    /**
     * Is article block feature enabled for app
     *
     * @return true if the article feature is enabled, false if not
     */
     public boolean isArticleAdBlocked(SMAdPlacementConfig adPlacementConfig) {
         // Needs yConfig, and otherwise gives false. The placement is dereferenced, so it must be
         // non-null.
         if (isConfigured() && yConfig != null) {
             return MiscUtils.isArticleAdBlocked(yConfig.getArticleAdBlockObject(), adPlacementConfig.getArticleAdMeta());
         }
         return false;
     }

    /**
     * Is the Close Ad Feature enabled
     *
     * @return true if the feature is enabled, false if not
     */
    public boolean isCloseAdEnabled() {
        if (isConfigured()) {
            return adManagerConfig.isCloseAdEnabled();
        }
        return false;
    }

    /**
     * Checks whether the collection ads enabled or disabled
     *
     * @return true if feature is enabled otherwise false.
     * Default value false.
     */
    public boolean isCollectionAdEnabled() {
        if (isConfigured()) {
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.isCollectionAdEnabled();
            }
            return adManagerConfig.isCollectionAdEnabled();
        }
        return false;
    }

    /**
     * Is collection large card enabled
     *
     * @return true if feature enabled, false otherwise
     */
    public boolean isCollectionLargeCardEnabled(String adunitstring) {

        /* if ad unit config has this big card enabled - check further if we need to use app config
           as this is collection large card ad unit - so use isCollectionadEnable
        */
        if(isConfigured()) {
            // As with the carousel check, a unit entry alone decides. A unit without an entry
            // falls back to the app-wide collection ad setting.
            if(!TextUtils.isEmpty(stripAdUnitSuffix(adunitstring)) &&
                    adManagerConfig.getmAdUnitConfigMap() != null &&
                    adManagerConfig.getmAdUnitConfigMap().containsKey(stripAdUnitSuffix(adunitstring))) {
                SMAdUnitConfig adunitConfig = adManagerConfig.getmAdUnitConfigMap().get(stripAdUnitSuffix(adunitstring));
                return adunitConfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_LARGECARD_COLLECTION);
            } else {
                return isCollectionAdEnabled();
            }
        }
        return false;
    }

    /**
     * Looks up the exact string without stripping trailing digits, so "unit2" does not match an
     * entry for "unit". Only a unit present in the map that supports the display card format
     * returns true.
     */
    public boolean isDisplayAdUnit(String adUnitString) {
        boolean isDisplayAdUnit = false;
        if (isConfigured() && !TextUtils.isEmpty(adUnitString)
                && adManagerConfig.getmAdUnitConfigMap() != null
                && adManagerConfig.getmAdUnitConfigMap().containsKey(adUnitString)) {
            SMAdUnitConfig adunitConfig = adManagerConfig.getmAdUnitConfigMap().get(adUnitString);
            isDisplayAdUnit = adunitConfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_DISPLAY_CARD);
        }
        return isDisplayAdUnit;
    }

    /**
     * returns true if display card config is configured for sdk
     *
     * @return boolean value
     */
    public boolean isDisplayConfig() {
        // True only when space ID, bundle ID and app version are all non-empty.
        return isConfigured() && !TextUtils.isEmpty(adManagerConfig.getSpaceId()) &&
                !TextUtils.isEmpty(adManagerConfig.getBundleId()) &&
                !TextUtils.isEmpty(adManagerConfig.getAppVersion());
    }

    /**
     * Is Dynamic Moments format enabled
     *
     * @return true if Dynamic Moments ad format is enabled, false if not.
     */
    public boolean isDynamicMomentsAdsEnabled() {
        if (isConfigured()) {
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.isSmDmAdEnabled();
            }

            return adManagerConfig.isDynamicMomentsAdsEnabled();
        }
        return false;
    }

    /**
     * Is the header feedback enabled
     *
     * @return true if the header feedback is enabled, false if not
     */
    public boolean isFeedbackHeaderEnabled() {
        if (isConfigured()) {
            return adManagerConfig.isFeedbackHeaderEnabled();
        }
        return false;
    }

    /**
     * Gets if flash sale ads are enabled.
     *
     * @return true if flash sale ads are enabled.
     */
    public boolean isFlashSaleEnabled() {
        if (isConfigured()) {
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.isSmFlashSaleEnabled();
            }
            return adManagerConfig.isFlashSaleEnabled();
        }
        return false;
    }

    /**
     * Is the Fuji special static header toast feature enabled
     *
     * @return true if the feature is enabled, false if not
     */
    public boolean isFujiStyleToastEnabled() {
        if (isConfigured()) {
            return adManagerConfig.isFujiStyleToastEnabled();
        }
        return false;
    }

    /**
     * Is Go AdFree feature enabled
     *
     * @return true if the feature is enabled, false if not
     */
    public boolean isGoAdfreeEnabled() {
        if (isConfigured()) {
            return adManagerConfig.isGoAdfreeEnabled();
        }
        return false;
    }

    /**
     * Is Go Plus feature enabled
     *
     * @return true if the feature is enabled, false if not
     */
    public boolean isGoPlusEnabled() {
        if (isConfigured()) {
            return adManagerConfig.isGoPlusEnabled();
        }
        return false;
    }

    /**
     * Is Go Premium feature enabled
     *
     * @return true if the feature is enabled, false if not
     */
    public boolean isGoPremiumEnabled() {
        if (isConfigured()) {
            return adManagerConfig.isGoPremiumEnabled();
        }
        return false;
    }

    /**
     * Is Large Card carousel template enabled
     *
     * @return boolean value
     */
    public boolean isLargeCardCarouselEnabled() {
        if (isConfigured()) {
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.isLargeCardEnabled();
            }
            return adManagerConfig.isLargeCardCarouselEnabled();
        }
        return false;
    }

    /**
     * Is Large Card Format enabled
     *
     * @return boolean value if large card format is enabled
     */
    public boolean isLargeCardEnabled() {
        if (isConfigured()) {
            // use Y Config information to determine if large card is enabled
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.isLargeCardEnabled();
            }
            return adManagerConfig.isLargeCardEnabled();
        }
        return false;
    }

    /**
     * Check if MM waterfall is enabled
     *
     * @return true if the feature is enabled.
     */
    public boolean isMMWaterfallEnabled() {
        if (isConfigured()) {
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.isMMWaterfallEnabled();
            }
            return adManagerConfig.isMMWaterfallEnabled();
        }
        return false;
    }

    /**
     * Returns true if passed adunitsting is native adunit
     *
     * @return boolean value
     */
    public boolean isNativeAdUnit(String adUnitString) {
        // Units absent from the config map count as native. A unit in the map is native unless it
        // supports the display card format. Empty input, or no config, gives false.
        boolean isNativeAdUnit = false;
        if (isConfigured() && !TextUtils.isEmpty(adUnitString)) {
            if (adManagerConfig.getmAdUnitConfigMap() != null
                    && adManagerConfig.getmAdUnitConfigMap().containsKey(adUnitString)) {
                SMAdUnitConfig adunitConfig = adManagerConfig.getmAdUnitConfigMap().get(adUnitString);
                isNativeAdUnit = !adunitConfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_DISPLAY_CARD);
            } else {
                isNativeAdUnit = true;
            }
        }
        return isNativeAdUnit;
    }

    /**
     * Is native upgrade to large card enabled
     *
     * @return true if feature enabled, false if not
     */
    public boolean isNativeUpgradeEnabled() {
        if(isConfigured()) {
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.isNativeUpgradeEnabled();
            }
            return adManagerConfig.isNativeUpgradeEnabled();
        }
        return false;
    }

    /**
     * Is the Negative Feedback Options feature enabled
     *
     * @return true if the feature is enabled, false if not
     */
    public boolean isNegativeFeedbackOptionsEnabled() {
        if (isConfigured()) {
            return adManagerConfig.isNegativeFeedbackOptionsEnabled();
        }
        return false;
    }

    /**
     * Is pencil ad enabled
     *
     * @return true if pencil ad is enabled, false otherwise
     */
    public boolean isPencilAdEnabled(String adunitstring) {
        /* if ad unit config has this pencil ad enabled - check further if we need to use app config
           as large card is must to show this ad, use isLargeCardEnabled
        */
        if(isConfigured()) {
            // A pencil ad needs large cards enabled app-wide, and the unit must support the large
            // card format with the pencil template. Units without an entry fall back to whether
            // large cards are enabled at all.
            if(!TextUtils.isEmpty(stripAdUnitSuffix(adunitstring)) &&
                    adManagerConfig.getmAdUnitConfigMap() != null &&
                    isLargeCardEnabled() &&
                    adManagerConfig.getmAdUnitConfigMap().containsKey(stripAdUnitSuffix(adunitstring))) {
                SMAdUnitConfig adunitconfig = adManagerConfig.getmAdUnitConfigMap().get(stripAdUnitSuffix(adunitstring));
                return adunitconfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_LARGECARD,
                                                        SMAdUnitConfig.SMAdUnitTemplate.ADUNIT_TEMPLATE_PENCIL_AD);
            } else {
                return isLargeCardEnabled();
            }
        }
        return false;
    }

    /**
     * Gets if Playable Moments are enabled
     *
     * @return true if Playable Moments optimization should be used.
     */
    public boolean isPlayableMomentsEnabled() {
        if (isConfigured()) {
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.isSmPlayableAdEnabled();
            }
            return adManagerConfig.isPlayableMomentsEnabled();
        }
        return false;
    }

    /**
     * value indicating whether promotions are enabled through config
     *
     * @return boolean value: returns true if promotions if enabled, false otherwise
     */
    public boolean isPromotionsEnabled() {
        if (isConfigured()) {
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.isPromotionsEnabled();
            }
            return adManagerConfig.isPromotionsEnabled();
        }
        return false;
    }

    /**
     * Returns true if ad manager is already initialized
     *
     * @return boolean value
     */
    public boolean isSMAdManagerInitialized()
    {return this.initialized;}

    /**
     * Value indicating whether scrollable video ads are enabled using config
     *
     * @return boolean value: true if scrollable video ads enabled, else false
     */
    public boolean isScrollableVideoEnabled() {
        if (isConfigured()) {
            if (yConfig != null && yConfig.isUseAppConfigEnabled()) {
                return yConfig.isScrollableVideoAdEnabled();
            }
            return adManagerConfig.isScrollableVideoEnabled();
        }
        return false;
    }

    /**
     * Is Sponsored Moments Ads enabled
     *
     * @return true if feature enabled, false if not
     */
    public boolean isSponsoredMomentsAdsEnabled() {
        if (isConfigured()) {
            return adManagerConfig.isSMAdsEnabled();
        }
        return false;
    }

    @Override
    public void onLoadComplete()
    {
        Log.i("SMAdManager", "YConfig load completed successfully");
        // Both load outcomes log features, so a failed remote load still produces one feature
        // event, based on the local config.
        logEnabledFeatures();
    }

    @Override
    public void onLoadError()
    {
        Log.i("SMAdManager", "YConfig load failed - using defaults");
        // On failure, the feature getters fall back to the local config unless yConfig still
        // reports its app-config switch as on.
        logEnabledFeatures();
    }

    /**
     * Replaces the config only; initialized, context and the fetcher are left as they are.
     */
    public void setAdManagerConfig(SMAdManagerConfig config) {
        synchronized (this) {
            this.adManagerConfig = config;
        }
    }

    /**
     * Method to set/update adunitconfig of specific adunit config
     *
     * @param adUnitString Ad unit string.
     * @param adUnitConfig Ad unit configuration object.
     */
    public void setAdUnitConfig(String adUnitString, SMAdUnitConfig adUnitConfig) {
        // Registers the unit with a refill queue size of 1.
        updateAdUnitConfig(adUnitString, adUnitConfig, 1);
    }


    public void setVideoAutoPlaySettings(VideoPlayerUtils.Autoplay autoplay) {
        autoplaySettings = autoplay;
    }

    /**
     * Set up the Ad Manager with the configuration file.  This will create the stores
     * and initialize the fetchers and prefetch queues.
     *
     * @param context       Application context
     * @param adManagerConfig Ad Manager configuration
     */
    public void setupWithConfig(Context context, SMAdManagerConfig adManagerConfig)
    {
        // Both arguments are required. A null in either throws, though the message names only the
        // config.
        if (context == null || adManagerConfig == null) {
            throw new IllegalArgumentException("SMAdManagerConfig cannot be null");
        }
        // Context, config and the initialized flag are set together under the instance lock, the
        // same lock used by setAdManagerConfig and the enable/disable methods.
        synchronized (this) {
            this.context = context;
            this.adManagerConfig = adManagerConfig;
            this.initialized = true;
        }
        // With the listener enabled, feature logging waits for onLoadComplete or onLoadError. That
        // way it reflects the remote config once it has settled. Without the listener, features
        // are logged at the end of setup from the local config.
        yConfig = SMAdYConfig.getInstance(context, adManagerConfig.isConfigListenerEnabled()? this:null);
        adFetcher = SMAdFetcher.getInstance();

        /* check if we have ad unit queue size provided, if not add default as {"ad_unit_string": 1} */
        HashMap<String, Integer> adUnitQueueSizeMap = this.adManagerConfig.getAdUnitQueueConfigMap();
        // The default ad unit always has a queue size before the fetcher is initialized. An
        // existing entry is kept; otherwise the size is 1.
        if (!adUnitQueueSizeMap.containsKey(this.adManagerConfig.getAdUnitString())) {
            adUnitQueueSizeMap.put(this.adManagerConfig.getAdUnitString(), 1);
        }
        adFetcher.init(this.context, adManagerConfig.getAdUnitString(), adUnitQueueSizeMap,
                this.adManagerConfig.getAdAssetPrefetchLimit());
        // Both must be assigned before canAdBeShown is called, since it dereferences them.
        sharedStore = SMAdSharedStore.getInstance(this.context);
        accessibilityManager = SMAccessibilityManager.getInstance(this.context);
        // trigger an ad fetch at startup
        adFetcher.fetchAdsIfBelowLimit();
        // Skipped when the listener is enabled, so features are logged once rather than twice.
        if(!adManagerConfig.isConfigListenerEnabled())
             logEnabledFeatures();

        //fetch cookie
        MiscUtils.getCookie(this.context);
    }

    /**
     * Updates ad unit configuration and/or ad refill queue size
     *
     * @param adUnitString    Ad Unit for which SDK is intended to fetch ad
     * @param adUnitConfig    object of SMAdUnitConfig that can be used for requestion ad for adUnit
     * @param refillQueueSize size of Ad refill queue
     *
     * @return true if config update was successful, false if not.
     */
    public boolean updateAdUnitConfig(String adUnitString, SMAdUnitConfig adUnitConfig, int refillQueueSize) {
        // Checks the initialized flag rather than isConfigured. A config installed through
        // setAdManagerConfig alone is therefore not enough.
        if (!initialized) {
            Log.e("SMAdManager", "Please use setupWithConfig() to create valid config for SMAdManager");
            return false;
        }

        if (TextUtils.isEmpty(adUnitString)) {
            Log.e("SMAdManager", "Please use valid Ad unit");
            return false;
        }
        boolean initPrefetcher = false;
        synchronized (this.adManagerConfig) {
            // The unit config is updated only if the queue size update succeeded. Stream-type
            // units are flagged for an immediate fetch only when the config update also succeeded.
            if (this.adManagerConfig.updateAdUnitQueueSize(adUnitString, refillQueueSize)) {
                if (adManagerConfig.updateAdUnitConfig(adUnitString, adUnitConfig)) {
                    initPrefetcher = adUnitConfig.getAdUnitType() == SMAdUnitConfig.SMAdUnitType.ADUNIT_TYPE_STREAM;
                }
            }
        }
        // Both branches re-initialize the fetcher with the full queue map; only stream units also
        // trigger an immediate fetch.
        if (initPrefetcher) {
            HashMap<String, Integer> adUnitQueueSizeMap = this.adManagerConfig.getAdUnitQueueConfigMap();
            if (!TextUtils.isEmpty(adUnitString) && adUnitQueueSizeMap != null &&
                    adUnitQueueSizeMap.size() > 0) {
                adFetcher.init(context, adUnitString, adUnitQueueSizeMap,
                        this.adManagerConfig.getAdAssetPrefetchLimit());
                adFetcher.fetchAdsIfBelowLimit();
            }
        } else {
            HashMap<String, Integer> adUnitQueueSizeMap = this.adManagerConfig.getAdUnitQueueConfigMap();
            if (!TextUtils.isEmpty(adUnitString) && adUnitQueueSizeMap != null &&
                    adUnitQueueSizeMap.size() > 0) {
                adFetcher.init(context, adUnitString, adUnitQueueSizeMap,
                        this.adManagerConfig.getAdAssetPrefetchLimit());
            }
        }
        return true;
    }

    /**
     * to update advertise with us option configuration.
     *
     * @param value.
     * @return true if enable/disable advertise with us config update was successful, false if not.
     */
    public boolean updateAdvertiseWithUs(boolean value) {
        if (!this.initialized) {
            Log.e("SMAdManager", "Please use setupWithConfig() to create valid config for SMAdManager");
            return false;
        }
        if (adManagerConfig != null) {
            adManagerConfig.setAdvertiseWithUs(value);
        }
        return true;
    }

    /*
     * Update bucket IDs.
     *
     * @param new bucket IDs to be set.
     */
    public void updateBucketIds(List<String> bucketIds) {
        // Requires a config to be set; unlike the other update methods, there is no initialized
        // check.
        adManagerConfig.setBucketIds(bucketIds);
    }

    /**
     * to update go plus configuration.
     *
     * @param value.
     * @return true if enable/disable go plus config update was successful, false if not.
     */
    public boolean updateGoPlus(boolean value) {
        if (!this.initialized) {
            Log.e("SMAdManager", "Please use setupWithConfig() to create valid config for SMAdManager");
            return false;
        }
        if (adManagerConfig != null) {
            adManagerConfig.setGoPlus(value);
        }
        return true;
    }

    /**
     * to update go premium configuration.
     *
     * @param value.
     *
     * @return true if enable/disable go premium config update was successful, false if not.
     */
    public boolean updateGoPremuim(boolean value) {
        if (!this.initialized) {
            Log.e("SMAdManager", "Please use setupWithConfig() to create valid config for SMAdManager");
            return false;
        }
        if (adManagerConfig != null) {
            adManagerConfig.setGoPremuim(value);
        }
        return true;
    }

    /**
     * to update goadfree configuration.
     *
     * @param value.
     *
     * @return true if enable/disable goadfree config update was successful, false if not.
     */
    public boolean updateSetGoAdfree(boolean value) {
        if (!this.initialized) {
            Log.e("SMAdManager", "Please use setupWithConfig() to create valid config for SMAdManager");
            return false;
        }
        if (adManagerConfig != null) {
            adManagerConfig.setGoAdfree(value);
        }
        return true;
    }

    /**
     * Unlike the placement overload, large card ads are still throttled here; only the portrait
     * requirement is dropped. Throttling is keyed by the ad's own unit, not the default unit.
     */
    public boolean canAdBeShown(SMAd ad) {
        if (!isConfigured())  {
            return false;
        }
        boolean canAdBeShown = adManagerConfig.isSMAdsEnabled() && isAdThrottleExpired(ad.getAdUnit()) &&
                (!accessibilityManager.isAccessibilityEnabled() || !adManagerConfig.isHideAccessibilityEnabled());
        if (ad.getIsLargeCard()) {
            return canAdBeShown;
        }
        return canAdBeShown && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     *  To Get config for 360 feature enable/disable
     *
     *  @return true if 360 feature is enabled for adunitstring or false of not
     */
    public boolean is360AdsEnabled(String adunitstring) {
        /* if ad unit config has this 360 enabled - check further if we need to use app config */
        if (isConfigured()) {
            // The unit's own format list is used only when the app-wide flag is on and the
            // stripped unit name has an entry. Otherwise the app-wide value is returned. A unit
            // config can turn the format off for one unit, but it cannot turn it on while the
            // app-wide flag is off.
            if(!TextUtils.isEmpty(stripAdUnitSuffix(adunitstring)) &&
                    adManagerConfig.getmAdUnitConfigMap() != null &&
                    is360AdsEnabled() &&
                    adManagerConfig.getmAdUnitConfigMap().containsKey(stripAdUnitSuffix(adunitstring))) {
                SMAdUnitConfig adunitConfig = adManagerConfig.getmAdUnitConfigMap().get(stripAdUnitSuffix(adunitstring));
                return adunitConfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_PANORAMA);
            } else {
                return is360AdsEnabled();
            }
        }
        return false;
    }

    /**
     *  To Get config for Ad format for the adunitstring
     *
     *  @return true if format is enabled for adunitstring or false of not
     */
    public boolean is3DFormatEnabled(String adunitstring) {
        boolean is3DEnabled = false;
        /* if ad unit config has this 3D enabled - check further if we need to use app config */
        if (isConfigured()) {
            // Same rule as the 360 check: the unit entry can only narrow the app-wide 3D setting.
            if (!TextUtils.isEmpty(stripAdUnitSuffix(adunitstring)) &&
                    adManagerConfig.getmAdUnitConfigMap() != null &&
                    is3DFormatEnabled() &&
                    adManagerConfig.getmAdUnitConfigMap().containsKey(stripAdUnitSuffix(adunitstring))) {
                SMAdUnitConfig adunitConfig = adManagerConfig.getmAdUnitConfigMap().get(stripAdUnitSuffix(adunitstring));
                is3DEnabled = adunitConfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_3D);
            } else {
                is3DEnabled = is3DFormatEnabled();
            }
        }
        return is3DEnabled;
    }

    /**
     *  To Get config for AR feature enable/disable
     *
     *  @return true if AR feature is enabled for adunitstring or false of not
     */
    @Deprecated
    public boolean isARMomentsEnabled(String adunitstring) {
        boolean isAREnabled = false;
        /* if ad unit config has this AR enabled - check further if we need to use app config */
        if (isConfigured()) {
            // Same rule as the 360 check: the unit entry can only narrow the app-wide AR setting.
            if (!TextUtils.isEmpty(stripAdUnitSuffix(adunitstring)) &&
                    adManagerConfig.getmAdUnitConfigMap() != null &&
                    isARMomentsEnabled() &&
                    adManagerConfig.getmAdUnitConfigMap().containsKey(stripAdUnitSuffix(adunitstring))) {
                SMAdUnitConfig adunitConfig = adManagerConfig.getmAdUnitConfigMap().get(stripAdUnitSuffix(adunitstring));
                isAREnabled = adunitConfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_AR_MOMENTS);
            } else {
                isAREnabled = isARMomentsEnabled();
            }
        }
        return isAREnabled;
    }

    /**
     *  To Get config for Dynamic Ads feature enable/disable
     *
     *  @return true if Dynamic Ads feature is enabled for adunitstring or false of not
     */
    public boolean isDynamicMomentsAdsEnabled(String adunitstring) {
        boolean isDMAdEnabled = false;
        /* if ad unit config has this DM enabled - check further if we need to use app config */
        if (isConfigured()) {
            // Same rule as the 360 check: the unit entry can only narrow the app-wide Dynamic
            // Moments setting.
            if (!TextUtils.isEmpty(stripAdUnitSuffix(adunitstring)) &&
                    adManagerConfig.getmAdUnitConfigMap() != null &&
                    isDynamicMomentsAdsEnabled() &&
                    adManagerConfig.getmAdUnitConfigMap().containsKey(stripAdUnitSuffix(adunitstring))) {
                SMAdUnitConfig adunitConfig = adManagerConfig.getmAdUnitConfigMap().get(stripAdUnitSuffix(adunitstring));
                isDMAdEnabled = adunitConfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_DYNAMIC_MOMENTS);
            } else {
                isDMAdEnabled = isDynamicMomentsAdsEnabled();
            }
        }
        return isDMAdEnabled;
    }

    /**
     * Checks whether the Large Card carousel format is enabled for adunit
     *
     * @return true if feature is enabled otherwise false.
     * Default value false.
     */
    public boolean isLargeCardCarouselEnabled(String adunitstring) {
        boolean isCarouselEnabled = false;
        /* if ad unit config has this carousel enabled - check further if we need to use app config
            as large card is must to show carousel, use isLargeCardEnabled
        */
        if (isConfigured()) {
            // Unlike most per-unit checks, the app-wide flag is not required here. A unit with an
            // entry is answered purely from its own format list, so it can enable the carousel
            // even when the app-wide setting is off. A unit without an entry falls back to the
            // app-wide value.
            if(!TextUtils.isEmpty(stripAdUnitSuffix(adunitstring)) &&
                    adManagerConfig.getmAdUnitConfigMap() != null &&
                    adManagerConfig.getmAdUnitConfigMap().containsKey(stripAdUnitSuffix(adunitstring))) {
                SMAdUnitConfig adunitConfig = adManagerConfig.getmAdUnitConfigMap().get(stripAdUnitSuffix(adunitstring));
                isCarouselEnabled = adunitConfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_LARGECARD_CAROUSEL);
            } else {
                isCarouselEnabled = isLargeCardCarouselEnabled();
            }
        }
        return isCarouselEnabled;
    }

    /**
     * To get value indicating whether large card format is enabled for adunit[adunitstring]
     *
     * @return boolean value
     */
    public boolean isLargeCardEnabled(String adunitstring) {
        boolean isLargeCardEnabled = false;
        /* if ad unit config has this large card enabled - check further if we need to use app config */
        if (isConfigured()) {
            // Same rule as the 360 check: the unit entry can only narrow the app-wide large card
            // setting.
            if (!TextUtils.isEmpty(stripAdUnitSuffix(adunitstring)) &&
                    adManagerConfig.getmAdUnitConfigMap() != null &&
                    isLargeCardEnabled() &&
                    adManagerConfig.getmAdUnitConfigMap().containsKey(stripAdUnitSuffix(adunitstring))) {
                SMAdUnitConfig adunitConfig = adManagerConfig.getmAdUnitConfigMap().get(stripAdUnitSuffix(adunitstring));
                isLargeCardEnabled = adunitConfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_LARGECARD);
            } else {
                isLargeCardEnabled = isLargeCardEnabled();
            }
        }
        return isLargeCardEnabled;
    }

    /**
     * To get value indicating whether native upgrade  format is enabled for adunit[adunitstring]
     *
     * @return boolean value
     */
    public boolean isNativeUpgradeEnabled(String adunitstring) {
        boolean isNativeUpgradeEnabled = false;
        /* if ad unit config has this native enabled - check further if we need to use app config */
        if (isConfigured()) {
            // Same rule as the 360 check: the unit entry can only narrow the app-wide native
            // upgrade setting.
            if (!TextUtils.isEmpty(stripAdUnitSuffix(adunitstring)) &&
                    adManagerConfig.getmAdUnitConfigMap() != null &&
                    isNativeUpgradeEnabled() &&
                    adManagerConfig.getmAdUnitConfigMap().containsKey(stripAdUnitSuffix(adunitstring))) {
                SMAdUnitConfig adunitConfig = adManagerConfig.getmAdUnitConfigMap().get(stripAdUnitSuffix(adunitstring));
                isNativeUpgradeEnabled = adunitConfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_NATIVE_UPGRADE);
            } else {
                isNativeUpgradeEnabled = isNativeUpgradeEnabled();
            }
        }
        return isNativeUpgradeEnabled;
    }

    /**
     *  To Get config for PlayableMoments Ads feature enable/disable
     *
     *  @return true if PlayableMoments Ads is enabled for adunitstring or false of not
     */
    public boolean isPlayableMomentsEnabled(String adunitstring) {
        boolean isPlayableMomentsEnabled = false;
        /* if ad unit config has this PlayableMoments enabled - check further if we need to use app config */
        if (isConfigured()) {
            // Same rule as the 360 check: the unit entry can only narrow the app-wide Playable
            // Moments setting.
            if (!TextUtils.isEmpty(stripAdUnitSuffix(adunitstring)) &&
                    adManagerConfig.getmAdUnitConfigMap() != null &&
                    isPlayableMomentsEnabled() &&
                    adManagerConfig.getmAdUnitConfigMap().containsKey(stripAdUnitSuffix(adunitstring))) {
                SMAdUnitConfig adunitConfig = adManagerConfig.getmAdUnitConfigMap().get(stripAdUnitSuffix(adunitstring));
                isPlayableMomentsEnabled = adunitConfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_PLAYABLE_MOMENTS);
            } else {
                isPlayableMomentsEnabled = isPlayableMomentsEnabled();
            }
        }
        return isPlayableMomentsEnabled;
    }

    /**
     * To get value indicating whether scrollable video format is enabled for adunit[adunitstring]
     *
     * @return boolean value
     */
    public boolean isScrollableVideoEnabled(String adunitstring) {
        boolean isScrollableVideoEnabled = false;
        /* if ad unit config has this Scrollable video enabled - check further if we need to use app config */
        if (isConfigured()) {
            // As with the carousel check, a unit entry alone decides and is not gated by the
            // app-wide scrollable video flag.
            if (!TextUtils.isEmpty(stripAdUnitSuffix(adunitstring)) &&
                    adManagerConfig.getmAdUnitConfigMap() != null &&
                    adManagerConfig.getmAdUnitConfigMap().containsKey(stripAdUnitSuffix(adunitstring))) {
                SMAdUnitConfig adunitConfig = adManagerConfig.getmAdUnitConfigMap().get(stripAdUnitSuffix(adunitstring));
                isScrollableVideoEnabled = adunitConfig.isSupported(SMAdUnitConfig.SMAdUnitFormat.ADUNIT_FORMAT_SCROLLABLE_VIDEO);
            } else {
                isScrollableVideoEnabled = isScrollableVideoEnabled();
            }
        }
        return isScrollableVideoEnabled;
    }

    /**
     *  To get value indicating whether ad can be shown or not
     *  @param adPlacementConfig
     *  @return true if sponsored moment ads enabled and respects throttling, false otherwise
     */
    public boolean canAdBeShown(SMAdPlacementConfig adPlacementConfig) {
        // A null placement and an article block both refuse the ad before any other check runs.
        if (!isConfigured() || adPlacementConfig == null)  {
            return false;
        }
        if(isArticleAdBlocked(adPlacementConfig))
            return false;

        boolean canAdBeShown = true;
        // The ad is refused when SM ads are disabled. It is also refused when accessibility is on
        // and the config asks to hide ads for accessibility users; either of those two alone does
        // not refuse it.
        if (adManagerConfig.isSMAdsEnabled() &&
                (!accessibilityManager.isAccessibilityEnabled() || !adManagerConfig.isHideAccessibilityEnabled())) {
            // This branch ignores throttling entirely. It needs both the app-wide waterfall flag
            // and the placement's own flag.
            if (isMMWaterfallEnabled() && adPlacementConfig.isMMWaterfall()) {
                // MM waterfall ads are only shown in portrait orientation
                canAdBeShown = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            } else {
                if (MiscUtils.isLargeCardAdUnit(adPlacementConfig.getAdUnitString())) {
                    // Large Card ads skip the throttling and orientation checks
                    canAdBeShown = true;
                } else {
                    // Check ad throttling
                    canAdBeShown = adPlacementConfig.getIgnoreThrottlingTimeLimit() ? true :
                            isAdThrottleExpired(adPlacementConfig.getAdUnitString());
                    // The ignore flag bypasses only throttling; the portrait requirement still
                    // applies.
                    canAdBeShown = canAdBeShown && (context.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT);
                }
            }
        } else {
            canAdBeShown = false;
        }
        return canAdBeShown;
    }
}
