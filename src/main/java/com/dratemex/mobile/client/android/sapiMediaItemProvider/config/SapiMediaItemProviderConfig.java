/*
 * A process-wide configuration object that the media item provider module reads. Most getters
 * forward to featureManager or oathVideoConfig, so init must run before they are used, or they
 * throw a NullPointerException. init also stores a Handler, a ConnectivityManager built from the
 * feature manager's context, a player version and the ads resolver bucket and listener. Other
 * fields, such as bucketGroup, om and pal, change only through their setters.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.mediaitemprovider.utils.BucketGroup;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems.SapiMediaItemResponse;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.utils.XAuthUtil;
import com.dratemex.mobile.client.android.videoconfig.OathVideoConfig;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager;

import java.util.Map;
import java.util.Properties;

public class SapiMediaItemProviderConfig {

    /**
     * featureManager, oathVideoConfig, playerVersion and handler stay null until init sets them.
     */
    public FeatureManager featureManager;
    public OathVideoConfig oathVideoConfig;
    public String playerVersion;
    public Handler handler;
    /**
     * Starts at PROD. setBucketGroup also pushes the new value into oathVideoConfig.
     */
    public BucketGroup bucketGroup = BucketGroup.PROD;
    public ConnectivityManager connectivityManager;
    /**
     * om and pal hold -1 until setOm or setPal stores a value.
     */
    public int om = -1;
    public int pal = -1;
    public SapiMediaItemResponse.SkyhighAdsDelegateResolverListener skyhighAdsDelegateResolverListener;
    /**
     * Starts empty and is replaced by the full init. It is the key passed to
     * getAdsResolverBucketPercentageSkyhigh.
     */
    public String adsResolverBucket = "";
    /**
     * Read from Build when the instance is created, so on the shared instance it is read once when
     * the class loads.
     */
    public final String deviceManufacturer = Build.MANUFACTURER;
    public final String deviceModel = Build.MODEL;

    public static SapiMediaItemProviderConfig getInstance() {
        return instance;
    }

    /**
     * Created eagerly when the class is initialised, and getInstance returns this object. The
     * default constructor is still public, so other instances can exist.
     */
    public static final SapiMediaItemProviderConfig instance = new SapiMediaItemProviderConfig();


    /**
     * This method initiate the public config in SapiMediaItemProviderConfig.java which can be used
     * across the module.
     *
     * @param featureManager config client holding all flags.
     */
    public void init(@NonNull FeatureManager featureManager, @NonNull OathVideoConfig oathVideoConfig) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The current adsResolverBucket and resolver listener are passed back in, which
        // keeps any earlier value ("" and null on the first call).
        init(featureManager, oathVideoConfig, "", new Handler(), adsResolverBucket, skyhighAdsDelegateResolverListener);
    }

    /**
     * Overwrites each field it touches, including the resolver listener and the bucket, with the
     * values passed in. featureManager must be non-null here, because its context is used to look
     * up the connectivity service.
     */
    public void init(@NonNull FeatureManager featureManager,
                     @NonNull OathVideoConfig oathVideoConfig,
                     String playerVer,
                     Handler handler,
                     String adsResolverBucket,
                     @NonNull SapiMediaItemResponse.SkyhighAdsDelegateResolverListener skyhighAdsDelegateResolverListener
    ) {
        this.oathVideoConfig = oathVideoConfig;
        this.featureManager = featureManager;
        this.playerVersion = playerVer;
        this.handler = handler;
        // The context comes from featureManager, while getContext() returns the context of
        // oathVideoConfig.
        this.connectivityManager = (ConnectivityManager) featureManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        this.skyhighAdsDelegateResolverListener = skyhighAdsDelegateResolverListener;
        Log.v("SapiProviderConfig", "init success with skyhighAdsDelegateResolverListener = " + skyhighAdsDelegateResolverListener);
        this.adsResolverBucket = adsResolverBucket;
    }
    public OathVideoConfig getOathVideoConfig() {
        return oathVideoConfig;
    }

    public void setOathVideoConfig(OathVideoConfig oathVideoAPIClientConfig) {
        this.oathVideoConfig = oathVideoAPIClientConfig;
    }

    /**
     * Throws if init or setOathVideoConfig has not supplied a config.
     */
    public Context getContext() {
        return oathVideoConfig.getContext();
    }

    public String getSite() {
        return oathVideoConfig.getSite();
    }

    public String getDevType() {
        return oathVideoConfig.getDevType();
    }

    public String getRegion() {
        return oathVideoConfig.getRegion();
    }

    public int getEnv() {
        return oathVideoConfig.getEnv();
    }

    public int getYvapAdId() {
        return oathVideoConfig.getYvapAdId();
    }

    public boolean isAdsOptOut() {
        return oathVideoConfig.isAdsOptOut();
    }

    public String getCookieHeader() {
        return oathVideoConfig.getCookieHeader();
    }

    public String getEffectiveDeviceId() {
        return oathVideoConfig.getEffectiveDeviceId();
    }

    public SapiMediaItemResponse.SkyhighAdsDelegateResolverListener getSkyhighAdsDelegateResolverListener() {
        return this.skyhighAdsDelegateResolverListener;
    }

    public void setSkyhighAdsDelegateResolverListener(SapiMediaItemResponse.SkyhighAdsDelegateResolverListener resolverListener) {
        this.skyhighAdsDelegateResolverListener = resolverListener;
    }

    public String getApplicationSpaceId() {
        return oathVideoConfig.getApplicationSpaceId();
    }

    public boolean forceIsLiveScrubbingAllowed() {
        return featureManager.forceIsLiveScrubbingAllowed();
    }

    public boolean isLiveScrubbingAllowed() {
        return featureManager.isLiveScrubbingAllowed();
    }

    public Long getTimeoutDurationMs() {
        return featureManager.getTimeoutDurationMs();
    }

    /**
     * Picks the Wi-Fi ad timeout only when Wi-Fi network info exists and is connected. Everything
     * else gets the cellular timeout, for example no connection at all or a non-Wi-Fi network.
     */
    public long getAdTimeOut() {
        // Default it to cellular
        String networkType = "cellular";

        // connectivityManager is null before init, so calling this earlier throws.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            // Wifi is connected
            networkType = "wifi";
        }

        if ("wifi".equals(networkType)) {
            return featureManager.getAdWifiTimeout();
        } else {
            return featureManager.getAdCellTimeout();
        }
    }

    public String getSapiUserAgent() {
        return featureManager.getSapiUserAgent();
    }

    public boolean isSapiUserAgentOverrideDisabled() {
        return featureManager.isSapiUserAgentOverrideDisabled();
    }

    public String getSapiHostNamePrefix() {
        return featureManager.getSapiHostNamePrefix();
    }

    public String getNewSapiUserAgent() {
        return featureManager.getNewSapiUserAgent();
    }

    public int getOkhttpConnectTimeoutMs() {
        return featureManager.getExoOkhttpConnectTimeoutMs();
    }

    public int getOkhttpReadTimeoutMs() {
        return featureManager.getExoOkhttpReadTimeoutMs();
    }

    public int getOkhttpRetryCount() {
        return featureManager.getExoOkhttpRetryCount();
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceClass() {
        return deviceModel;
    }

    public long getOkHttpClientConnectionTimeoutMs() {
        return featureManager.getOkHttpClientConnectionTimeoutMs();
    }

    public boolean isClientAdCheckSupported() { return featureManager.isClientAdCheckSupported();}

    public FeatureManager getFeatureManager() { return featureManager; }

    /**
     * The device counts as a smartphone unless its dev type is a substring of "tablet". For
     * example, "tablet" or "tab" give false and "phone" gives true, while a null dev type throws.
     */
    public boolean isSmartPhone() {
        return !"tablet".contains(getDevType());
    }

    public boolean isDrmEnabled() {
        return featureManager.isDRMEnabled();
    }

    public boolean isFmp4Enabled() {
        return featureManager.isFMP4Enabled();
    }

    public boolean isPipEnabled() {
        return featureManager.isPipEnabled();
    }

    public Handler getHandler() {
        return handler;
    }

    public String getSapiAudioUrl() {
        return featureManager.getSapiAudioUrl();
    }

    public String getVideoEndPointBaseUrl() {
        return featureManager.getSapiStreamsUrl();
    }

    /**
     * Joins the consent map as key=value pairs, each ending in ';'. For example, {a=1, b=0} gives
     * "a=1;b=0;" in the map's iteration order. A null or empty map gives an empty string.
     */
    public String getGdprConsent() {
        Map<String, String> consents = featureManager.getGdprConsent();
        StringBuilder consentString = new StringBuilder();
        if(consents != null && !consents.isEmpty()) {
            for (Map.Entry<String, String> entry : consents.entrySet()) {
                consentString.append(entry.getKey());
                consentString.append('=');
                consentString.append(entry.getValue());
                consentString.append(";");
            }
        }
        return consentString.toString();
    }

    public String getCdn() {
        return featureManager.getCdn();
    }

    public boolean isMultiDisplayCheckSupported() {
        return featureManager.isMultiDisplayCheckSupported();
    }

    public boolean getDisplaySyncUiIndicator() {
        return featureManager.getDisplaySyncUiIndicator();
    }

    public String getNewUplynkLiveBreakScheme() {
        return featureManager.getNewUplynkLiveBreakScheme();
    }

    public String getOldUplynkLiveBreakScheme() {
        return featureManager.getOldUplynkLiveBreakScheme();
    }

    /**
     * The latency is stored in featureManager, not in this object, so getGlobalLatencyMs reads it
     * back from there.
     */
    public void setGlobalLatencyMs(long latencyMs) {
        featureManager.setGlobalLatencyMs(latencyMs);
    }

    public long getGlobalLatencyMs() {
        return featureManager.getGlobalLatencyMs();
    }

    public long getTargetSyncThresholdMs() {
        return featureManager.getTargetSyncThresholdMs();
    }

    public long getMinSyncUiDisplayThresholdMs() {
        return featureManager.getMinSyncUiDisplayThresholdMs();
    }

    public long getSeekThresholdMs() {
        return featureManager.getSeekThresholdMs();
    }

    public long getPauseThresholdMs() {
        return featureManager.getPauseThresholdMs();
    }

    public BucketGroup getBucketGroup() {
        return bucketGroup;
    }

    /**
     * oathVideoConfig is updated before the field. If oathVideoConfig is null, this throws and
     * bucketGroup keeps its old value.
     */
    public void setBucketGroup(BucketGroup bucketGroup) {
        oathVideoConfig.setPlayerBucket(bucketGroup.getValue());
        this.bucketGroup = bucketGroup;
    }

    /**
     * Passes the shared instance rather than this, so a separately constructed instance still gets
     * properties built from the singleton.
     */
    public Properties getAuthProperties() {
        return XAuthUtil.getXAuthAPIProperties(getInstance());
    }

    public long getPlayerSyncMaxVideoHeight() {
        return featureManager.getPlayerSyncMaxVideoHeight();
    }

    public boolean watchTogetherAllowAddingToXauthHeader() {
        return featureManager.watchTogetherAllowAddingToXauthHeader();
    }

    public String getRelatedVideoApiBaseUrl() {
        return featureManager.getRelatedVideoApiBaseUrl();
    }

    public String getThunderballAdbreaksEndpoint() { return featureManager.getThunderballAdbreaksEndpoint();}

    public String getThunderballAdsEndpoint() { return  featureManager.getThunderballAdsEndpoint();}

    public String getW3sServiceUrl() {return featureManager.getW3sServiceUrl(); }

    public boolean isHlsPreEnabled() {
        return featureManager.useHlsPre();
    }

    public Map<String, String> getGrowthParams() {
        return featureManager.getGrowthParams();
    }

    public long getAndroidSyncLatencyOffsetMs() {
        return featureManager.getAndroidSyncLatencyOffsetMs();
    }

    /**
     * Uses the bucket stored by init and lets any exception from featureManager pass through.
     */
    public int getAdsResolverBucketPercentageSkyhigh() throws Exception {
        return featureManager.getAdsResolverBucketPercentageSkyhigh(adsResolverBucket);
    }

    /**
     * Plain setter. There is no range check, so any int, including -1, is stored as given.
     */
    public void setOm(int om) {
        this.om = om;
    }

    public int getOm() {
        return this.om;
    }

    public void setPal(int pal) {
        this.pal = pal;
    }

    public int getPal() {
        return this.pal;
    }
}
