package com.dratemex.mobile.client.android.videoconfig.config;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dratemex.mobile.client.android.log.TinyRateLimitingLoggerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Feature provider used when no remote config is present: the platform defaults, with the override setters honoured.
 */
public class DefaultFeatureProvider extends FeatureProvider {
    public String sapiStreamsUrlOverride;
    public String relatedVideoApiBaseUrlOverride;
    public String thunderballBreaksEndpointOverride;
    public String thunderballAdbreaksEndpointOverride;
    public Boolean corePlayerUiOverride;
    public Boolean omEnabledOverride;

    public boolean drmEnabled = true;
    public long globalLatencyMs = 0;

    @Override
    public void setSapiStreamsUrlOverride(String sapiStreamsUrl) {
        sapiStreamsUrlOverride = sapiStreamsUrl;
    }

    @Override
    public void setRelatedVideoApiBaseUrlOverride(String relatedVideoApiBaseUrl) {
        this.relatedVideoApiBaseUrlOverride = relatedVideoApiBaseUrl;
    }

    @Override
    public void setThunderballBreaksEndpointOverride(String endpointOverride) {
        thunderballBreaksEndpointOverride = endpointOverride;
    }

    @Override
    public void setThunderballAdbreaksEndpointOverride(String endpointOverride) {
        thunderballAdbreaksEndpointOverride = endpointOverride;
    }

    @Override
    public void setCorePlayerUiOverride(Boolean flag) {
        corePlayerUiOverride = flag;
    }

    @Override
    public void setDRMEnable(boolean enabled) {
        drmEnabled = enabled;
    }

    @Override
    public void setGlobalLatencyMs(long latencyMs) {
        this.globalLatencyMs = latencyMs;
    }

    @Override
    public void setOMEnabled(boolean enabled) {
        this.omEnabledOverride = enabled;
    }

    @Override
    public boolean isConfigEnabled() {
        return false;
    }

    @Override
    public boolean isDRMEnabled() {
        return drmEnabled;
    }

    @Override
    public boolean isOMEnabled() {
        Boolean override = this.omEnabledOverride;
        return override == null ? true : override.booleanValue();
    }

    @Override
    public boolean isRetainBackBufferFromKeyframeEnabled() {
        return false;
    }

    @Override
    public boolean isNewComscoreImplEnabled() {
        return true;
    }

    @Override
    public boolean isSapiUserAgentOverrideDisabled() {
        return false;
    }

    @Override
    public boolean enforceOmSdkWhitelist() {
        return false;
    }

    @Override
    public String getOmSdkWhitelist() {
        return "{\n\"omsdk_whitelist\": [\n\"moatads.com\",\n\"adsafeprotected.com\",\n\"measuread.com\",\n\"voicefive.com\",\n\"doubleverify.com\"\n]\n}";
    }

    @Override
    public boolean getUseServerSync() {
        return true;
    }

    @Override
    public long getPlayerSyncMaxVideoHeight() {
        return 480L;
    }

    @Override
    public long getMinSyncUiDisplayThresholdMs() {
        return 2000L;
    }

    @Override
    public long getSeekThresholdMs() {
        return 2000L;
    }

    @Override
    public long getPauseThresholdMs() {
        return 2000L;
    }

    @Override
    public long getTargetSyncThresholdMs() {
        return 100L;
    }

    @Override
    public long getGlobalLatencyMs() {
        if(this.globalLatencyMs != 0) {
            return this.globalLatencyMs;
        } else {
            return 30000L;
        }
    }

    @Override
    public boolean getDisplaySyncUiIndicator() {
        return true;
    }

    @Override
    public long getAndroidSyncLatencyOffsetMs() {
        return 2000L;
    }

    @Override
    public String getBaseEndpointUrl() {
        String oathBaseUrl = getVideoEndPointBaseUrl();
        Uri uri = Uri.parse(oathBaseUrl);
        return uri.getScheme() + "://" +uri.getAuthority();
    }

    @Override
    public String getRelatedVideoApiBaseUrl(){
        if (!TextUtils.isEmpty(relatedVideoApiBaseUrlOverride)) {
            return relatedVideoApiBaseUrlOverride;
        }else {
            return "https://video-api.example/v1/video/alias/channels/wf-channel=related-videos";
        }
    }

    @Override
    public String getVideoEndPointBaseUrl() {
        if (!TextUtils.isEmpty(sapiStreamsUrlOverride)) {
            return sapiStreamsUrlOverride;
        } else {
            return "https://video-api.example/v1/video/sapi/streams/%s";
        }
    }

    @Override
    public String getThunderballBreaksEndpoint() {
        if (!TextUtils.isEmpty(thunderballBreaksEndpointOverride)) {
            return thunderballBreaksEndpointOverride;
        } else {
            return "https://video-api.example/v1/video/breaks?resolve=preroll";
        }
    }

    @Override
    public String getThunderballAdbreaksEndpoint() {
        if (!TextUtils.isEmpty(thunderballAdbreaksEndpointOverride)) {
            return thunderballAdbreaksEndpointOverride;
        } else {
            return FeatureProvider.DEFAULT_THUNDERBALL_ADBREAKS_ENDPOINT;
        }
    }

    @Override
    public String getThunderballAdsEndpoint() {
        return  "https://video-api.example/v1/video/ads";
    }

    @Override
    public String getAudioEndPointBaseUrl() {
        return "https://video-api.example/v1/audio/streams/%s";

    }

    @Override
    public String getBaseHostPrefix() {
        return "video-api";
    }

    @Override
    public int getMp4CacheSize() {
        return 20*1024*1024;
    }

    @Override
    public int getLoadVideoRetryCounter() {
        return 3;
    }

    @Override
    public boolean useCustomLoadControl() {
        return true;
    }

    @Override
    public boolean useCustomBandwidthMeter() {
        return true;
    }

    @Override
    public boolean useCustomAdaption() {
        return true;
    }

    @Override
    public int getMeteredNetworkMaxBitrateKbpsForContent() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getWifiMaxBitrateKbpsForContent() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMeteredNetworkMaxBitrateKbpsForAds() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getWifiMaxBitrateKbpsForAds() {
        return Integer.MAX_VALUE;
    }

    @Override
    public long getAdCellTimeout() {
        return 12000L;
    }

    @Override
    public long getAdWifiTimeout() {
        return 8000L;
    }

    @Override
    public int getAbrAnalyticsMode() {
        return 0;
    }

    @Override
    public String getCookieDomain() {
        return "{\n\"domain_cookie_extraction\": [\n\"http://www.media.example\"\n]\n}";
    }

    @Override
    public String getNflLoaderUrl() {
        return "https://pubads.g.doubleclick.net/gampad/ads?sz=640x360&iu=/NETWORK_CODE/league.[PLATFORM]&ciu_szs=&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&cust_params=test%3D%26slot%3Donloader%26s3%3D[CHANNEL_ID]&url=[referrer_url]&correlator=[timestamp]";
    }

    @Override
    public int getNflOnloaderPeriod() {
        return 3600;
    }
    @Override
    public String getNflPrerollUrl() {
        return "https://pubads.g.doubleclick.net/gampad/ads?sz=640x360&iu=/NETWORK_CODE/league.[PLATFORM]&ciu_szs=&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&cust_params=test%3D%26slot%3Dpreroll%26s3%3D[CHANNEL_ID]&url=[referrer_url]&correlator=[timestamp]";
    }

    @Override
    public String getNflClubsUrl() {
        return "https://pubads.g.doubleclick.net/gampad/ads?sz=640x360&iu=/NETWORK_CODE/team.[CLUB].[PLATFORM]&ciu_szs=&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&cust_params=test%3D%26slot%3Dpreroll%26s3%3D[CHANNEL_ID]&url=[referrer_url]&correlator=[timestamp]";
    }

    @Override
    public int getNflFreeUserPeriod() {
        return 240;
    }

    @Override
    public int getNflPremiumUserPeriod() {
        return 3600;
    }

    @Override
    public int getSapiTimeoutMs() {
        return 3000;
    }

    @Override
    public int getSapiFailoverThreshold() {
        return 3;
    }

    @Override
    public int getSapiMinimumRetryIntervalMs() {
        return 5000;
    }

    @Override
    public int getSapiBackoffMultiplier() {
        return 2;
    }

    @Override
    public String getSapiFailoverUrl(final String sapiFailoverUuid) {
        return "";
    }

    @Override
    public String getQueryParamForImpressionPixel() {
        return "5";
    }

    @Override
    public String getImpressionPixelHostUrl() {
        return "log.ads.example";
    }

    @Override
    public Long getTimeoutDurationMs() {
        return 3000L;
    }

    @Override
    public long getOkHttpClientConnectionTimeoutMs() {
        return FeatureProvider.DEFAULT_OKHTTP_CLIENT_CONNECTION_TIMEOUT_MS;
    }

    @Override
    public String getNewSapiUserAgent() {
        return "Mozilla/5.0 (Linux; Android %s; ExoPlayer/2;) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 %s Safari/537.36 SampleMobileScreen/74 (Android Screen; 1.0.0)";
    }

    @Override
    public String getSapiUserAgent() {
        return "Mozilla/5.0 (Linux; Android %s; Nexus 5 Build/KRT16M) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36 SampleMobileScreen/74 (Android Screen; 1.0.0) (hammerhead;LGE;Nexus 5;4.4/KRT16M)";
    }

    @Override
    public String getW3sServiceUrl() {
        return FeatureProvider.DEFAULT_W3S_SERVICE_URL;
    }

    @Override
    public boolean is360VideoSurfaceEnabled() {
       return false;
    }

    @Override
    public boolean useTextureViewWithExoplayer() {
        return true;
    }

    @Override
    public boolean useHlsPre() {
        return false;
    }

    @Override
    public boolean showCastIconWhenCasting() {
        return true;
    }

    @Override
    public boolean isCastEnabled() {
        return false;
    }

    @Override
    public boolean watchTogetherAllowAddingToXauthHeader() {
        return FeatureProvider.WATCH_TOGETHER_ALLOW_ADDING_TO_XAUTH_HEADER;
    }

    @Override
    public boolean isClientAdCheckSupported() {
        return true;
    }

    @Override
    public String getLogVideoDirectUrl() {
        return "log.video.example";
    }

    @Override
    public int getBufferTimeoutBeforeAutoRetryMs() {
        return 30000;
    }

    @Override
    public int getErrorTimeout() {
        return 60000;
    }

    @Override
    public int getExoCollectionInterval() {
        return 100;
    }

    @Override
    public int getExoSwitchManagerTimerIntervalMs(){
        return 1000;
    }

    @Override
    public int getExoMinDurationForQualityIncrease() {
        return 6000;
    }
    @Override
    public int getExoMaXDurationForQualityDecrease() {
        return 10000;
    }
    @Override
    public int getExoMinDurationForQualityIncreaseAfterRebuffer() {
        return 20000;
    }
    @Override
    public int getExoBandwidthMeterSampleQueueLength() {
        return 30;
    }

    @Override
    public int getExoBandwidthMeterInstanceSampleQueueLength() {
        return 5;
    }

    @Override
    public float getExoBandwidthFactor() {
        return 0.75F;
    }

    @Override
    public int getExoMaxInitialBitrate() {
        return 800000;
    }

    @Override
    public int getExoMinDurationToRetainAfterDiscard() {
        return 25000;
    }

    @Override
    public int getExoOkhttpConnectTimeoutMs() {
        return 10000;
    }

    @Override
    public int getExoOkhttpReadTimeoutMs() {
        return 10000;
    }

    @Override
    public long getNetworkPolicyConnectTimeoutMS() {
        return 10000L;
    }

    @Override
    public long getNetworkPolicyReadTimeoutMS() {
        return 10000L;
    }

    @Override
    public int getNetworkPolicyMaxRetries() {
        return 3;
    }

    @Override
    public int getExoOkhttpRetryCount() {
        return 6;
    }

    @Override
    public int getExoBufferForPlaybackMs() {
        return 100;
    }

    @Override
    public int getExoBufferForPlaybackAfterRebufferMs() {
        return 5000;
    }

    @Override
    public int getExoMinBufferMs() {
        return 15000;
    }

    @Override
    public int getExoMaxBufferMs() {
        return 30000;
    }

    @Override
    public String getNewUplynkLiveBreakScheme() {
        return FeatureProvider.DEFAULT_UPLYNK_LIVE_BREAK_SCHEME;
    }

    @Override
    public String getOldUplynkLiveBreakScheme() {
        return FeatureProvider.DEFAULT_OLD_UPLYNK_LIVE_BREAK_SCHEME;
    }

    @Override
    public boolean isPopoutEnabled() {
        return false;
    }

    @Override
    public TinyRateLimitingLoggerConfig getTinyRateLimitingLoggerConfig() {
        return new TinyRateLimitingLoggerConfig(1800L, 5, 2);
    }

    @Override
    public boolean isNielsenAnalyticsEnabled() {
        return true;
    }

    @Override
    public boolean isCoreTelemetryEnabled() {
        return false;
    }

    @Override
    public boolean isAnalyticsViaPlayerTelemetry() {
        return true;
    }

    @Override
    public boolean isGdprEnabled() { return true; }

    @Override
    public boolean isCCPAEnabled() { return false; }

    @Override
    public boolean isOPSSEnabled() { return true; }

    @Override
    public boolean isAdEnabledLightBox() { return false; }

    @Override
    public boolean isAdEnabledSmartTop() { return false; }

    @Override
    public boolean isFMP4Enabled() { return true; }

    @Override
    public boolean isYCrashManagerEnabled() {
        return RuntimeConfigProvider.Companion.getInstance().getFinalYCrashManagerEnabled(false);
    }

    @Override
    public boolean isNetworkCallInstrumentationEnabled() { return false; }

    @Override
    public List<String> getNtpServerList() {
        List<String> ntpServerList = new ArrayList<>();
        String jsonString = "{\n\"ntp_server_list\": [\n\"time.ops.example\"\n]\n}";
        if (!TextUtils.isEmpty(jsonString)) {
            NtpServerList ntpServers;
            List<String> tempList = null;
            try {
                ntpServers = new Gson().fromJson(jsonString, NtpServerList.class);
                if (null != ntpServers && null != ntpServers.ntpServerList && ntpServers.ntpServerList.length != 0) {
                    tempList = Arrays.asList(ntpServers.ntpServerList);
                } else {
                    tempList = new ArrayList<>();
                }
            } catch (Exception ex) {
                tempList = new ArrayList<>();
            }
            if (null != tempList) {
                ntpServerList = tempList;
            }
        }
        return ntpServerList;
    }

    @Override
    public int getAdsResolverBucketPercentageYvap() {
        return 0;
    }

    @Override
    public int getAdsResolverBucketPercentageSkyhigh(
            String sid
    ) throws Exception {
        return DEFAULT_SKYHIGH_BUCKET_PERCENTAGE;
    }

    @Override
    public boolean isCorePlayerUiEnabled() {
        Boolean override = this.corePlayerUiOverride;
        return override == null ? false : override.booleanValue();
    }

    @Override
    public boolean isPalAnalyticsEnabled() {
        return true;
    }

    @Override
    public boolean isPipEnabled() {
        return false;
    }

    @Override
    public List<String> getSurfaceWorkaroundDeviceList() {
        List<String> deviceWhiteList = new ArrayList<>();
        String jsonString = "{\n\"surface_workaround_device_whitelist\": [\n\"beyond1q\",\n\"starqlteue\"\n]\n}";
        if (!TextUtils.isEmpty(jsonString)) {
            DeviceWhiteList whiteListObj;
            List<String> tempList = null;
            try {
                whiteListObj = new Gson().fromJson(jsonString, DeviceWhiteList.class);
                if (null != whiteListObj && null != whiteListObj.deviceWhiteList && whiteListObj.deviceWhiteList.length != 0) {
                    tempList = Arrays.asList(whiteListObj.deviceWhiteList);
                } else {
                    tempList = new ArrayList<>();
                }
            } catch (Exception ex) {
                tempList = new ArrayList<>();
            }
            if (null != tempList) {
                deviceWhiteList = tempList;
            }
        }
        return deviceWhiteList;
    }

    @Override
    public boolean isMultiDisplayCheckSupported() {
        return true;
    }

    @Override
    public boolean isComScoreEnabled() {
        return false;
    }

    @Override
    public boolean isLiveScrubbingAllowed() {
        return false;
    }

    @Override
    public boolean forceIsLiveScrubbingAllowed() {
        return false;
    }

    @Override
    public boolean cacheDRMKeys() {
        return true;
    }
}

