/*
 * Exposes video-player settings to the rest of the client. Nearly every getter and setter forwards
 * straight to the FeatureProvider passed in, so values are read live on each call and none are
 * cached here. The constructor does the only work of its own, once. It reads package and app-ops
 * services from the Context, records whether Google Play services passed its check, and tries to
 * load an optional privacy manager and growth manager, leaving each null when its class is
 * missing. Later calls combine those results with provider values: casting and picture-in-picture
 * need device checks as well as provider flags, consent queries fall back to defaults, and growth
 * parameters come back empty.
 */
package com.dratemex.mobile.client.android.videoconfig.config;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quatador.mobile.privacy.IPrivacyTrapsManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.dratemex.mobile.client.android.log.TinyLoggerBase;
import com.dratemex.mobile.client.android.log.TinyRateLimitingLoggerConfig;
import com.valsatec.mobile.growth.verizonmediagrowth.GrowthManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link FeatureManager} exposes the features of a {@link FeatureProvider} and also manages state.
 */
public class FeatureManager {

    /**
     * Fully qualified name probed with Class.forName in the constructor before PrivacyTrapsManager
     * is touched; if the lookup fails, privacyTrapsManager stays null.
     */
    private static final String PRIVACY_CLASS_NAME =
            "com.quatador.mobile.privacy.PrivacyTrapsManager";

    public static final String COOKIE_DELIM = ";";

    /**
     * Written only by the constructor, and only to true when both Play services conditions hold;
     * it stays false if the check throws. isCastEnabled and getDebugInfo read it, so casting
     * reports disabled whenever it is false, whatever the provider says.
     */
    public boolean playServicesAvailable = false;

    /**
     * Source of nearly every value this class returns; the delegates below read it at call time,
     * so a change made in the provider shows on the next call here.
     */
    public final FeatureProvider featureProvider;
    public final Context context;
    public final PackageManager packageManager;
    /**
     * isPipEnabled uses this together with packageName to ask whether this package may enter
     * picture-in-picture.
     */
    public final AppOpsManager appOpsManager;
    public final String packageName;
    /**
     * Held as Object and cast to IPrivacyTrapsManager at each use; when it is null, isGDPR and
     * isSellOptedOut return false and getGdprConsent returns null.
     */
    public Object privacyTrapsManager;
    /**
     * Null until setParsedWhitelist is called; the setter stores the given list reference as is,
     * so later changes made to that list by its owner show through getParsedWhitelist.
     */
    public List<String> parsedWhitelist;

    /**
     * Held as Object and cast to GrowthManager only in getGrowthParams; when it is null,
     * getGrowthParams returns an empty map.
     */
    public Object growthManager;

    /**
     * Constructs a new {@link FeatureManager} instance.
     *
     * @param featureProvider the {@link FeatureProvider} whose features to expose via this {@link
     *                        FeatureManager}.
     * @param context         the {@link Context} in which to conduct service availability checks.
     * @param api             the {@link GoogleApiAvailability} instance used to check Google Play
     *                        services availability.
     */
    public FeatureManager(@NonNull final Context context,
                   @NonNull final FeatureProvider featureProvider,
                   @NonNull final GoogleApiAvailability api) {
        this.featureProvider = featureProvider;
        this.context = context;
        // The package manager, app-ops service and package name are fetched once here and reused
        // by isPipEnabled on every call instead of being looked up again.
        packageManager = context.getPackageManager();
        appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        packageName = context.getPackageName();

        try {
            // Any exception from the availability check is caught below and only logged, so the
            // flag stays false and construction carries on.
            final int status = api.isGooglePlayServicesAvailable(context);

            // Both must hold: the device status must be exactly SUCCESS, and the library's static
            // GOOGLE_PLAY_SERVICES_VERSION_CODE constant must be at least 9200000. Any other
            // status, such as a missing or outdated install, leaves the flag false. The second
            // operand is a constant rather than a device reading, so that part gives the same
            // result on every device for a given build.
            if (status == ConnectionResult.SUCCESS && GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 9200000) {
                playServicesAvailable = true;
            }
        } catch (Exception e) {
            TinyLoggerBase.Companion.logE("FeatureManager", "Compatible play service version not available.", e);
        }

        // load privacy for checking opt-out
        try {
            // The explicit lookup turns an absent class into a ClassNotFoundException that the
            // catch below logs, leaving privacyTrapsManager null. Only that exception type is
            // caught, so anything thrown by PrivacyTrapsManager.with itself leaves the
            // constructor.
            Class.forName(PRIVACY_CLASS_NAME);
            privacyTrapsManager = PrivacyTrapsManager.with(context);
        } catch (ClassNotFoundException ex) {
            Log.e("FeatureManager", "privacyTrapsManager class not found " + ex.toString());
        }

        // load the growth manager for growth params
        loadGrowthManager();
    }

    /**
     * Public so that tests can call it again; each call re-reads GrowthManager.INSTANCE after the
     * class lookup. When the class is missing, it logs and leaves growthManager with whatever
     * value it already held, which is null on the first call from the constructor.
     */
    @VisibleForTesting
    public void loadGrowthManager() {
        try {
            Class.forName("com.valsatec.mobile.growth.verizonmediagrowth.GrowthManager");
            growthManager = GrowthManager.INSTANCE;
        } catch (ClassNotFoundException ex) {
            Log.e("FeatureManager", "GrowthManager class not found " + ex.toString());
        }
    }

    /**
     * Produces a {@link Map} containing information about the current state of this instance. The
     * keys represent feature names, whilst the values are their associated values.
     */
    public Map<String, Object> getDebugInfo() {
        // LinkedHashMap keeps insertion order, so entries come out in the order of the put calls
        // below. Keys are the literal strings given, colons and spaces included. Each value is
        // computed at call time and boxed; for example, an int 2500 from the provider is stored as
        // Integer 2500.
        Map<String, Object> featureMap = new LinkedHashMap<>();
        featureMap.put("AbrAnalyticsMode", getAbrAnalyticsMode());
        featureMap.put("ExoBandwidthFactor: ", getExoBandwidthFactor());
        featureMap.put("ExoBandwidthMeterSampleQueueLength",
                getExoBandwidthMeterInstanceSampleQueueLength());
        featureMap.put("ExoBandwidthMeterInstanceSampleQueueLength",
                getExoBandwidthMeterSampleQueueLength());
        featureMap.put("ExoBufferForPlaybackAfterRebufferMs",
                getExoBufferForPlaybackAfterRebufferMs());
        featureMap.put("ExoBufferForPlaybackMs",
                getExoBufferForPlaybackMs());
        featureMap.put("ExoMinBufferMs", getExoMinBufferMs());
        featureMap.put("ExoMaxInitialBitrate", getExoMaxInitialBitrate());
        featureMap.put("ExoMaxDurationForQualityDecrease",
                getExoMaXDurationForQualityDecrease());
        featureMap.put("ExoMinDurationForQualityIncrease",
                getExoMinDurationForQualityIncrease());
        featureMap.put("ExoMinDurationForQualityIncreaseAfterRebuffer",
                getExoMinDurationForQualityIncreaseAfterRebuffer());
        featureMap.put("ExoMinDurationToRetainAfterDiscard",
                getExoMinDurationToRetainAfterDiscard());
        featureMap.put("ExoSwitchManagerTimerIntervalMs",
                getExoSwitchManagerTimerIntervalMs());
        featureMap.put("BufferTimeoutBeforeAutoRetryMs",
                getBufferTimeoutBeforeAutoRetryMs());
        featureMap.put("LoadVideoRetryCounter",
                getLoadVideoRetryCounter());
        featureMap.put("ExoOkhttpConnectTimeoutMs",
                getExoOkhttpConnectTimeoutMs());
        // Reads the field set in the constructor, so this entry reflects the check made at
        // construction, not a fresh one.
        featureMap.put("isGooglePlayServicesAvailable: ",
                playServicesAvailable);
        featureMap.put("isAdEnabledLightBox", isAdEnabledLightBox());
        // isCastEnabled and isPipEnabled add device checks on top of the provider flags, so these
        // entries can be false even when the provider enables the feature. isPipEnabled also
        // queries the package and app-ops services each time this map is built.
        featureMap.put("isCastEnabled", isCastEnabled());
        featureMap.put("isComScoreEnabled", isComScoreEnabled());
        featureMap.put("isCrashManagerEnabled", isCrashManagerEnabled());
        featureMap.put("isConfigFinished", isConfigFinished());
        featureMap.put("isDRMEnabled", isDRMEnabled());
        featureMap.put("isFMP4Enabled", isFMP4Enabled());
        featureMap.put("isNielsenEnabled", isNielsenEnabled());
        featureMap.put("cacheDRMKeys", cacheDRMKeys());
        featureMap.put("isOMEnabled", isOMEnabled());
        featureMap.put("isPipEnabled", isPipEnabled());
        featureMap.put("isPopoutEnabled", isPopoutEnabled());
        featureMap.put("isGdprEnabled", isGdprEnabled());
        featureMap.put("is360VideoSurfaceEnabled", is360VideoSurfaceEnabled());
        return featureMap;
    }

    /**
     * Gets the growth parameter key value pairs of the video SDK namespace
     *
     * @return collection of growth parameter key value pairs
     */
    public Map<String, String> getGrowthParams() {
        // A new map is built on each call, so callers may modify the result. It is never null: it
        // is empty when no growth manager was loaded or no features came back.
        Map<String, String> paramSet = new HashMap<>();
        if (growthManager != null) {
            android.util.Log.d("VSDKGrowth", "Able to load GrowthManager");
            // Only the "videoSDK" namespace is requested.
            Map<String, Object> urlParams = ((GrowthManager) growthManager).getNameSpaceConfig("videoSDK").getFeatures();
            if (urlParams != null && !urlParams.isEmpty()) {
                android.util.Log.d("VSDKGrowth", "Non-empty feature map");
                for (Map.Entry<String, Object> entry: urlParams.entrySet()) {
                    // Entries with a null key or value are skipped rather than stored. Values are
                    // turned into strings with toString, so an Integer 3 becomes "3" and a Boolean
                    // true becomes "true".
                    if (entry.getKey() != null && entry.getValue() != null) {
                        paramSet.put(entry.getKey(), entry.getValue().toString());
                        android.util.Log.d("VSDKGrowth", entry.getKey() +" -- "+ entry.getValue().toString());
                    }
                }
            }
            else {
                // A null feature map and an empty one both end up here, and the result is then an
                // empty map.
                android.util.Log.d("VSDKGrowth", "Empty feature map");
            }
        }

        return paramSet;
    }

    @VisibleForTesting
    public Context getContext() {
        return context;
    }

    /**
     * @return whether the current consent record is under GDPR
     */
    public boolean isGDPR() {
        // Returns false both when no privacy manager was loaded and when the current consent
        // record is not under GDPR, so callers cannot tell those two cases apart from this value.
        Object privacyManager = getPrivacyTrapsManager();
        if (privacyManager != null) {
            return ((IPrivacyTrapsManager) privacyManager).getCurrentConsentRecord().isGDPR();
        }
        return false;
    }

    /**
     * @return if sell opted out
     */
    public boolean isSellOptedOut() {
        // Same fallback as isGDPR: without a privacy manager, this reports not opted out.
        Object privacyManager = getPrivacyTrapsManager();
        if (privacyManager != null) {
            return ((IPrivacyTrapsManager) privacyManager)
                    .getCurrentConsentRecord()
                    .isSellOptedOut();
        }
        return false;
    }

    /**
     * @return privacy manager consent factors
     */
    public Map<String, String> getGdprConsent() {
        // Unlike the two boolean queries, this returns null rather than an empty map when no
        // privacy manager was loaded, so callers must check for null before reading it.
        Object privacyManager = getPrivacyTrapsManager();
        if (privacyManager != null) {
            return ((IPrivacyTrapsManager) privacyManager)
                    .getCurrentConsentRecord()
                    .toMap();
        }
        return null;
    }

    /**
     * @return privacy manager object
     */
    public Object getPrivacyTrapsManager() {
        // The consent methods above read the manager through this getter rather than the field, so
        // an override of this method in a subclass changes what they see.
        return privacyTrapsManager;
    }

    /**
     * @return list of white listed Base URL for OM SDK
     */
    public List<String> getParsedWhitelist() {
        return parsedWhitelist;
    }

    /**
     * @param parsedWhitelist parsed list
     */
    public void setParsedWhitelist(List<String> parsedWhitelist) {
        // Replaces any previous list; passing null restores the unset state that
        // getParsedWhitelist reports before any call.
        this.parsedWhitelist = parsedWhitelist;
    }

    // feature provider related

    /**
     * @param override core player UI overwrite
     */
    public void setCorePlayerUiOverride(Boolean override) {
        // This and the other setters keep no local copy. The value goes only to the provider, and
        // the matching getters read it back from there.
        featureProvider.setCorePlayerUiOverride(override);
    }

    /**
     * @param enable flag to enable
     */
    public void setDRMEnable(boolean enable) {
        featureProvider.setDRMEnable(enable);
    }

    public boolean isLiveScrubbingAllowed() {
        return featureProvider.isLiveScrubbingAllowed();
    }

    public boolean forceIsLiveScrubbingAllowed() {
        return featureProvider.forceIsLiveScrubbingAllowed();
    }

    public void setSapiStreamsUrlOverride(@Nullable String override) {
        featureProvider.setSapiStreamsUrlOverride(override);
    }

    public void setRelatedVideoApiBaseUrlOverride(@Nullable String override) {
        featureProvider.setRelatedVideoApiBaseUrlOverride(override);
    }

    public void setThunderballBreaksEndpointOverride(@Nullable String override) {
        featureProvider.setThunderballBreaksEndpointOverride(override);
    }

    public boolean isAdEnabledLightBox() {
        return featureProvider.isAdEnabledLightBox();
    }

    public boolean isAdEnabledSmartTop() {
        return featureProvider.isAdEnabledSmartTop();
    }

    public void setThunderballAdbreaksEndpointOverride(@Nullable String override) {
        featureProvider.setThunderballAdbreaksEndpointOverride(override);
    }

    public boolean cacheDRMKeys() {
        return featureProvider.cacheDRMKeys();
    }

    public boolean is360VideoSurfaceEnabled() {
        return featureProvider.is360VideoSurfaceEnabled();
    }

    public String getCdn() {
        return null;
    }

    public String getCookieDomain() {
        return featureProvider.getCookieDomain();
    }

    public boolean isComScoreEnabled() {
        return featureProvider.isComScoreEnabled();
    }

    public boolean isNewComscoreImplEnabled() {
        return featureProvider.isNewComscoreImplEnabled();
    }

    /**
     * Forwards to the provider's isNielsenAnalyticsEnabled; the names differ, but no logic is
     * added.
     */
    public boolean isNielsenEnabled() {
        return featureProvider.isNielsenAnalyticsEnabled();
    }

    /**
     * Forwards to the provider's isYCrashManagerEnabled with no extra check.
     */
    public boolean isCrashManagerEnabled() {
        return featureProvider.isYCrashManagerEnabled();
    }

    /**
     * Returns the provider's isConfigEnabled value under a different name; this class tracks no
     * configuration progress of its own.
     */
    public boolean isConfigFinished() {
        return featureProvider.isConfigEnabled();
    }

    public boolean isCoreTelemetryEnabled() {
        return featureProvider.isCoreTelemetryEnabled();
    }

    public boolean showCastIconWhenCasting() {
        return featureProvider.showCastIconWhenCasting();
    }

    /**
     * This and the Exo tuning getters below return raw provider values, with no clamping,
     * defaulting or unit conversion applied here.
     */
    public int getAbrAnalyticsMode() {
        return featureProvider.getAbrAnalyticsMode();
    }

    public float getExoBandwidthFactor() {
        return featureProvider.getExoBandwidthFactor();
    }

    public int getExoBandwidthMeterSampleQueueLength() {
        return featureProvider.getExoBandwidthMeterSampleQueueLength();
    }

    public int getExoBandwidthMeterInstanceSampleQueueLength() {
        return featureProvider.getExoBandwidthMeterInstanceSampleQueueLength();
    }

    public int getExoBufferForPlaybackMs() {
        return featureProvider.getExoBufferForPlaybackMs();
    }

    public int getExoBufferForPlaybackAfterRebufferMs() {
        return featureProvider.getExoBufferForPlaybackAfterRebufferMs();
    }

    public int getExoMaxBufferMs() {
        return featureProvider.getExoMaxBufferMs();
    }

    public int getExoMinBufferMs() {
        return featureProvider.getExoMinBufferMs();
    }

    public int getExoMaxInitialBitrate() {
        return featureProvider.getExoMaxInitialBitrate();
    }

    public int getExoCollectionInterval() {
        return featureProvider.getExoCollectionInterval();
    }

    public int getExoMaXDurationForQualityDecrease() {
        return featureProvider.getExoMaXDurationForQualityDecrease();
    }

    public int getExoMinDurationForQualityIncrease() {
        return featureProvider.getExoMinDurationForQualityIncrease();
    }

    public int getExoMinDurationToRetainAfterDiscard() {
        return featureProvider.getExoMinDurationToRetainAfterDiscard();
    }

    public int getExoMinDurationForQualityIncreaseAfterRebuffer() {
        return featureProvider.getExoMinDurationForQualityIncreaseAfterRebuffer();
    }

    public int getExoSwitchManagerTimerIntervalMs() {
        return featureProvider.getExoSwitchManagerTimerIntervalMs();
    }

    public boolean useCustomBandwidthMeter() {
        return featureProvider.useCustomBandwidthMeter();
    }

    public boolean useCustomLoadControl() {
        return featureProvider.useCustomLoadControl();
    }

    public boolean useCustomAdaption() {
        return featureProvider.useCustomAdaption();
    }

    public int getExoOkhttpConnectTimeoutMs() {
        return featureProvider.getExoOkhttpConnectTimeoutMs();
    }

    public int getExoOkhttpReadTimeoutMs() {
        return featureProvider.getExoOkhttpReadTimeoutMs();
    }

    public int getExoOkhttpRetryCount() {
        return featureProvider.getExoOkhttpRetryCount();
    }

    /**
     * Returns a long from its own provider getter, separate from the int-typed Exo OkHttp timeouts
     * above, so the two sets of timeouts need not agree.
     */
    public long getOkHttpClientConnectionTimeoutMs() {
        return featureProvider.getOkHttpClientConnectionTimeoutMs();
    }

    public int getLoadVideoRetryCounter() {
        return featureProvider.getLoadVideoRetryCounter();
    }

    public String getSapiUserAgent() {
        return featureProvider.getSapiUserAgent();
    }

    @Nullable
    public Long getTimeoutDurationMs() {
        // May be null, as annotated; unboxing the result straight into a long would throw a
        // NullPointerException, so callers should check it first.
        return featureProvider.getTimeoutDurationMs();
    }

    public long getAdCellTimeout() {
        return featureProvider.getAdCellTimeout();
    }

    public long getAdWifiTimeout() {
        return featureProvider.getAdWifiTimeout();
    }

    public long getMinSyncUiDisplayThresholdMs() {
        return featureProvider.getMinSyncUiDisplayThresholdMs();
    }

    public boolean getDisplaySyncUiIndicator() {
        return featureProvider.getDisplaySyncUiIndicator();
    }

    public long getAndroidSyncLatencyOffsetMs() {
        return featureProvider.getAndroidSyncLatencyOffsetMs();
    }

    public long getPauseThresholdMs() {
        return featureProvider.getPauseThresholdMs();
    }

    public long getSeekThresholdMs() {
        return featureProvider.getSeekThresholdMs();
    }

    public long getTargetSyncThresholdMs() {
        return featureProvider.getTargetSyncThresholdMs();
    }

    /**
     * Any exception the provider throws while working out the percentage for the given userGuid
     * reaches the caller unchanged.
     */
    public int getAdsResolverBucketPercentageSkyhigh(final String userGuid) throws
            Exception {
        return featureProvider.getAdsResolverBucketPercentageSkyhigh(userGuid);
    }

    public int getErrorTimeout() {
        return featureProvider.getErrorTimeout();
    }

    public long getGlobalLatencyMs() {
        return featureProvider.getGlobalLatencyMs();
    }

    public void setGlobalLatencyMs(long latencyMs) {
        // Writes straight through to the provider; the next getGlobalLatencyMs call reads whatever
        // the provider then holds.
        featureProvider.setGlobalLatencyMs(latencyMs);
    }

    @NonNull
    public String getSapiFailoverUrl(@NonNull final String primaryUrl) {
        // Both the argument and the result are marked non-null; the failover URL is chosen
        // entirely by the provider.
        return featureProvider.getSapiFailoverUrl(primaryUrl);
    }

    public int getSapiFailoverThreshold() {
        return featureProvider.getSapiFailoverThreshold();
    }

    public List<String> getNtpServerList() {
        return featureProvider.getNtpServerList();
    }

    public List<String> getSurfaceWorkaroundDeviceList() {
        return featureProvider.getSurfaceWorkaroundDeviceList();
    }

    public boolean useTextureViewWithExoplayer() {
        return featureProvider.useTextureViewWithExoplayer();
    }

    public int getMp4CacheSize() {
        return featureProvider.getMp4CacheSize();
    }

    public int getBufferTimeoutBeforeAutoRetryMs() {
        return featureProvider.getBufferTimeoutBeforeAutoRetryMs();
    }

    public String getNflLoaderUrl() {
        return featureProvider.getNflLoaderUrl();
    }

    public String getNflPrerollUrl() {
        return featureProvider.getNflPrerollUrl();
    }

    public int getNflOnloaderPeriod() {
        return featureProvider.getNflOnloaderPeriod();
    }

    public int getNflFreeUserPeriod() {
        return featureProvider.getNflFreeUserPeriod();
    }

    public int getNflPremiumUserPeriod() {
        return featureProvider.getNflPremiumUserPeriod();
    }

    public boolean isNetworkCallInstrumentationEnabled() {
        return featureProvider.isNetworkCallInstrumentationEnabled();
    }

    public boolean isCastEnabled() {
        // Short-circuits: when Play services failed the constructor check, the provider flag is
        // not read and the result is false. For example, flag true and provider true gives true;
        // either one false gives false.
        return playServicesAvailable && featureProvider.isCastEnabled();
    }

    public boolean isFMP4Enabled() {
        return featureProvider.isFMP4Enabled();
    }

    public boolean isDRMEnabled() {
        return featureProvider.isDRMEnabled();
    }

    public String getNflClubsUrl() {
        return featureProvider.getNflClubsUrl();
    }

    public boolean isCCPAEnabled() {
        return featureProvider.isCCPAEnabled();
    }

    public String getSapiStreamsUrl() {
        // Reads the provider's video endpoint base URL under the SAPI streams name; no override is
        // applied in this class.
        return featureProvider.getVideoEndPointBaseUrl();
    }

    public String getThunderballAdbreaksEndpoint() {
        return featureProvider.getThunderballAdbreaksEndpoint();
    }

    public String getThunderballBreaksEndpoint() {
        return featureProvider.getThunderballBreaksEndpoint();
    }

    public String getThunderballAdsEndpoint() {
        return featureProvider.getThunderballAdsEndpoint();
    }

    public String getRelatedVideoApiBaseUrl() {
        return featureProvider.getRelatedVideoApiBaseUrl();
    }

    public boolean isCorePlayerUiEnabled() {
        return featureProvider.isCorePlayerUiEnabled();
    }

    public boolean isGdprEnabled() {
        return featureProvider.isGdprEnabled();
    }

    public boolean isSapiUserAgentOverrideDisabled() {
        return featureProvider.isSapiUserAgentOverrideDisabled();
    }

    public boolean getUseServerSync() {
        return featureProvider.getUseServerSync();
    }

    public boolean watchTogetherAllowAddingToXauthHeader() {
        return featureProvider.watchTogetherAllowAddingToXauthHeader();
    }

    public String getSapiHostNamePrefix() {
        // Reads the provider's getBaseHostPrefix under the SAPI host-name name.
        return featureProvider.getBaseHostPrefix();
    }

    public int getSapiTimeoutMs() {
        return featureProvider.getSapiTimeoutMs();
    }

    public int getMeteredNetworkMaxBitrateKbpsForAds() {
        return featureProvider.getMeteredNetworkMaxBitrateKbpsForAds();
    }

    public int getMeteredNetworkMaxBitrateKbpsForContent() {
        return featureProvider.getMeteredNetworkMaxBitrateKbpsForContent();
    }

    public int getWifiMaxBitrateKbpsForAds() {
        return featureProvider.getWifiMaxBitrateKbpsForAds();
    }

    public int getWifiMaxBitrateKbpsForContent() {
        return featureProvider.getWifiMaxBitrateKbpsForContent();
    }

    public int getSapiBackoffMultiplier() {
        return featureProvider.getSapiBackoffMultiplier();
    }

    public int getSapiMinimumRetryIntervalMs() {
        return featureProvider.getSapiMinimumRetryIntervalMs();
    }

    public int getNetworkPolicyMaxRetries() {
        return featureProvider.getNetworkPolicyMaxRetries();
    }

    public long getNetworkPolicyConnectTimeoutMS() {
        return featureProvider.getNetworkPolicyConnectTimeoutMS();
    }

    public long getNetworkPolicyReadTimeoutMS() {
        return featureProvider.getNetworkPolicyReadTimeoutMS();
    }

    public String getOmSdkWhitelist() {
        return featureProvider.getOmSdkWhitelist();
    }

    /**
     * Reports only the provider flag; the list stored by setParsedWhitelist is not consulted here.
     */
    public boolean enforceOmSdkWhitelist() {
        return featureProvider.enforceOmSdkWhitelist();
    }

    public boolean isOMEnabled() {
        return featureProvider.isOMEnabled();
    }

    public void setOMEnabled(boolean enable) {
        featureProvider.setOMEnabled(enable);
    }

    public boolean isPalAnalyticsEnabled() {
        return featureProvider.isPalAnalyticsEnabled();
    }

    public boolean isClientAdCheckSupported() {
        return featureProvider.isClientAdCheckSupported();
    }

    public String getOldUplynkLiveBreakScheme(){
        return featureProvider.getOldUplynkLiveBreakScheme();
    }

    public String getNewUplynkLiveBreakScheme() {
        return featureProvider.getNewUplynkLiveBreakScheme();
    }

    public boolean isMultiDisplayCheckSupported() {
        return featureProvider.isMultiDisplayCheckSupported();
    }

    /**
     *
     * @return maximum allowed video height to apply sync
     */
    public long getPlayerSyncMaxVideoHeight() {
        return featureProvider.getPlayerSyncMaxVideoHeight();
    }

    /**
     * Returns the same provider instance that every delegate here uses, so tests can inspect or
     * stub it directly.
     */
    @VisibleForTesting
    public FeatureProvider getFeatureProvider() {
        return featureProvider;
    }

    public TinyRateLimitingLoggerConfig getTinyRateLimitingLoggerConfig() {
        return featureProvider.getTinyRateLimitingLoggerConfig();
    }

    public String getImpressionPixelHostUrl() {
        return featureProvider.getImpressionPixelHostUrl();
    }

    public String getQueryParamForImpressionPixel() {
        return featureProvider.getQueryParamForImpressionPixel();
    }

    public String getLogVideoDirectUrl() {
        return featureProvider.getLogVideoDirectUrl();
    }

    public boolean useHlsPre() {
        return featureProvider.useHlsPre();
    }

    public boolean isRetainBackBufferFromKeyframeEnabled() {
        return featureProvider.isRetainBackBufferFromKeyframeEnabled();
    }

    public boolean isPipEnabled() {
        // Conditions are checked left to right and stop at the first false. Below API 26
        // (Build.VERSION_CODES.O), nothing else is queried; then come the provider flag, the
        // system feature and the app-op. checkOpNoThrow returns a mode instead of throwing, and
        // only MODE_ALLOWED counts, so MODE_IGNORED, MODE_ERRORED or MODE_DEFAULT all give false.
        // Binder.getCallingUid is this process's own uid unless called while handling an incoming
        // binder transaction. Each call queries the system again.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                featureProvider.isPipEnabled() &&
                packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                appOpsManager.checkOpNoThrow(
                        AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        Binder.getCallingUid(),
                        packageName) == AppOpsManager.MODE_ALLOWED;
    }

    public boolean isPopoutEnabled() {
        return featureProvider.isPopoutEnabled();
    }

    public boolean isOPSSEnabled() {
        return featureProvider.isOPSSEnabled();
    }

    public String getW3sServiceUrl() {
        return featureProvider.getW3sServiceUrl();
    }

    public boolean isAnalyticsViaPlayerTelemetry() {
        return featureProvider.isAnalyticsViaPlayerTelemetry();
    }


    public String getSapiAudioUrl() {
        // Reads the provider's audio endpoint base URL; like getSapiStreamsUrl, the public name
        // differs from the provider method it calls.
        return featureProvider.getAudioEndPointBaseUrl();
    }

    public String getBaseSapiUrl() {
        return featureProvider.getBaseEndpointUrl();
    }

    public String getNewSapiUserAgent() {
        return featureProvider.getNewSapiUserAgent();
    }
}
