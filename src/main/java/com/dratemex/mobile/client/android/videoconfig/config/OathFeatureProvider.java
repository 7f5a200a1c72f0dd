/*
 * Supplies the video player's feature flags, endpoint URLs, timeouts and tuning numbers, read from
 * a remote configuration manager, with a few local override fields that win when set. The
 * constructor gets the shared ConfigManager, sets its fetch interval, registers a listener and
 * starts setup; the listener then reports to the caller's ConfigSetupListener when setup finishes
 * or fails. Most getters go through the typed helpers, which read the "vsdk-android" domain config
 * first and pass that value as the default into the app-level config. So an app value beats a
 * domain value, which beats the hard-coded default. Other getters read only the domain config. The
 * domain Config object is fetched lazily once and reused from then on.
 */
package com.dratemex.mobile.client.android.videoconfig.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dratemex.mobile.client.android.log.TinyRateLimitingLoggerConfig;
import com.yahoo.android.yconfig.Config;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.ConfigManagerEventListener;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements the FeatureProvider getters on top of the config manager; each getter reads the
 * current config value on every call rather than keeping its own copy.
 */
public class OathFeatureProvider extends FeatureProvider {
    /**
     * String overrides count only when non-empty; a getter that sees null or "" falls back to the
     * config value, so either one clears an override.
     */
    public String sapiStreamsUrlOverride;
    public String relatedVideoApiBaseUrlOverride;
    public String thunderballBreaksEndpointOverride;
    public String thunderballAdbreaksEndpointOverride;
    /**
     * Boolean overrides use null to mean "not set"; any non-null value replaces the config lookup
     * entirely.
     */
    public Boolean corePlayerUiOverride;
    public Boolean omEnabledOverride;

    /**
     * Filled on the first getOathConfig call; nothing in this class resets it, so later calls
     * reuse the same domain Config object.
     */
    public Config cachedConfig;

    public ConfigManager configManager;
    public ConfigSetupListener setupListener;

    /**
     * A local kill switch: false forces isDRMEnabled to false whatever the config says, while true
     * defers to the "drm_enabled" key.
     */
    public boolean drmEnabled = true;
    /**
     * Zero means "no local value", and getGlobalLatencyMs then reads the config key instead.
     */
    public long globalLatencyMs = 0;
    /**
     * Set after the first not-set-up warning so reads before setup log only once per instance.
     */
    public boolean setupErrorLogged = false;

    /**
     * Passing null or an empty string turns the override off, because the matching getter checks
     * it with TextUtils.isEmpty.
     */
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

    /**
     * An inner, non-static listener, so it reads the outer setupListener field at callback time
     * rather than a copy taken at registration.
     */
    public class ConfigEventListener implements ConfigManagerEventListener {
        @Override
        public void onError(final ConfigManagerError error) {
            // The error path calls onComplete too, so the caller learns only that setup ended, not
            // whether it worked; getters then fall back to cached or default values.
            if (setupListener != null) {
                setupListener.onComplete();
            }
            Log.e("FeatureProvider", "Unable to load config.", new RuntimeException(error.toString()));
        }

        @Override
        public void onSetupFinished() {
            Log.d("FeatureProvider", "Config setup finished.");
            if (setupListener != null) {
                setupListener.onComplete();
            }
        }

        @Override
        public void onLoadExperiments() {
        }
    }

    /**
     * Creates the provider and starts config setup right away; values read before setup finishes
     * come from the local cache or the hard-coded defaults.
     */
    public OathFeatureProvider(final Context context, final ConfigSetupListener setupListener) {
        this.configManager = ConfigManager.getInstance(context);

        // Ten minutes, that is 600,000 ms, between remote fetches.
        this.configManager.setMinimumFetchInterval(TimeUnit.MINUTES.toMillis(10));
        this.configManager.setIsDebug(true);
        this.configManager.registerListener(new ConfigEventListener());

        // Assigned before setup() runs so a completion callback fired from setup finds the
        // listener instead of null.
        this.setupListener = setupListener;
        this.configManager.setup();
        context.getApplicationContext().getPackageName();
        Log.d("FeatureProvider", "oath config initialized");
    }

    /**
     * Same as the two-argument constructor, then registers the SDK's category and version with the
     * config manager after setup has already been started.
     */
    public OathFeatureProvider(final Context context, final ConfigSetupListener setupListener, final String category, final String sdkVersion) {
        this(context, setupListener);
        configManager.registerSdkIntoYconfig(category, sdkVersion);
    }

    @Override
    public boolean isConfigEnabled() {
        // True only once the config manager reports setup finished; getOathConfig uses it to
        // decide whether to warn.
        return this.configManager.isSetupFinished();
    }

    /**
     * Returns the domain Config that every domain-level lookup goes through, warning once if setup
     * has not finished yet.
     */
    public Config getOathConfig() {
        // Warn only once when values are read before the config manager finished setup
        if (!isConfigEnabled() && !setupErrorLogged) {
            // The IllegalAccessError is only attached so the log carries a stack trace of the
            // early caller; nothing is thrown.
            Log.e("FeatureProvider",
                    "ConfigManager has not been setup, default values are used! Please run ConfigManager.getInstance(context).setup().",
                    new IllegalAccessError());
            setupErrorLogged = true;
        }
        // Fetched once with a local-cache policy; whatever object comes back first is kept even if
        // it was loaded before setup completed.
        if (cachedConfig == null) {
            cachedConfig = configManager.getDomainConfig("vsdk-android", Config.CachePolicy.UseLocalCacheNoDisqualification);
        }
        return cachedConfig;
    }

    /**
     * Example: if the domain config has "use_hlspre" = true and the app config lacks it, the
     * result is true; if the app config sets false, the result is false; if neither has it,
     * defValue is returned.
     */
    public final boolean getBooleanConfig(final String key, final boolean defValue) {
        final boolean appDefaultValue = getOathConfig().getLatestBoolean(key, defValue);
        return configManager.getAppConfig().getLatestBoolean(key, appDefaultValue);
    }

    public final int getIntConfig(final String key, final int defValue) {
        final int appDefaultValue = getOathConfig().getLatestInt(key, defValue);
        return configManager.getAppConfig().getLatestInt(key, appDefaultValue);
    }

    public final long getLongConfig(final String key, final long defValue) {
        final long appDefaultValue = getOathConfig().getLatestLong(key, defValue);
        return configManager.getAppConfig().getLatestLong(key, appDefaultValue);
    }

    public final String getStringConfig(final String key, final String defValue) {
        final String appDefaultValue = getOathConfig().getLatestString(key, defValue);
        return configManager.getAppConfig().getLatestString(key, appDefaultValue);
    }

    @Override
    public boolean isDRMEnabled() {
        // Ends up false when the local switch is off; otherwise the config decides, defaulting to
        // true.
        return drmEnabled? getBooleanConfig("drm_enabled", true) : drmEnabled;
    }

    @Override
    public boolean isOMEnabled() {
        // A set override skips the config lookup entirely; only a null override reads
        // "om_enabled".
        Boolean override = this.omEnabledOverride;
        return override == null ?
                getBooleanConfig("om_enabled", true) : override.booleanValue();
    }

    @Override
    public boolean isRetainBackBufferFromKeyframeEnabled() {
        return getBooleanConfig("retain_back_buffer_from_keyframe", false);
    }

    @Override
    public boolean isNewComscoreImplEnabled() {
        return getBooleanConfig("enable_comscore_new_impl", true);
    }

    @Override
    public boolean isSapiUserAgentOverrideDisabled() {
        // Reads only the domain config, so an app-level value for this key has no effect.
        return getOathConfig().getLatestBoolean("sapi_user_agent_override_disabled", false);
    }

    @Override
    public boolean enforceOmSdkWhitelist() {
        return getBooleanConfig("enforce_omsdk_whitelist", false);
    }

    @Override
    public String getOmSdkWhitelist() {
        // The default is a JSON object holding a string array; callers get the raw string and do
        // their own parsing.
        return getOathConfig().getLatestString("omsdk_whitelist",
                "{\n\"omsdk_whitelist\": [\n\"moatads.com\",\n\"adsafeprotected.com\",\n\"measuread.com\",\n\"voicefive.com\",\n\"doubleverify.com\"\n]\n}");
    }

    @Override
    public boolean getUseServerSync() {
        return getBooleanConfig("use_server_sync", true);
    }

    @Override
    public long getPlayerSyncMaxVideoHeight() {
        return getLongConfig("player_sync_max_video_height", 480L);
    }

    @Override
    public long getMinSyncUiDisplayThresholdMs() {
        return getLongConfig("player_sync_ui_display_min_threshold", 2000L);
    }

    @Override
    public long getSeekThresholdMs() {
        return getLongConfig("player_sync_seek_threshold_ms", 2000L);
    }

    @Override
    public long getPauseThresholdMs() {
        return getLongConfig("player_sync_pause_threshold_ms", 2000L);
    }

    @Override
    public long getTargetSyncThresholdMs() {
        return getLongConfig("player_sync_target_threshold_ms", 100L);
    }

    @Override
    public long getGlobalLatencyMs() {
        // Example: after setGlobalLatencyMs(5000) this returns 5000; with the field at 0 it
        // returns the config value or 30000.
        if(this.globalLatencyMs != 0) {
            return this.globalLatencyMs;
        } else {
            return getLongConfig("player_sync_global_latency_ms", 30000L);
        }
    }

    @Override
    public boolean getDisplaySyncUiIndicator() {
        return getBooleanConfig("player_display_sync_ui_indicator", true);
    }

    @Override
    public long getAndroidSyncLatencyOffsetMs() {
        return getLongConfig("player_android_sync_latency_offset_ms", 2000L);
    }

    @Override
    public String getBaseEndpointUrl() {
        String oathBaseUrl = getVideoEndPointBaseUrl();
        Uri uri = Uri.parse(oathBaseUrl);
        return uri.getScheme() + "://" +uri.getAuthority();
    }

    @Override
    public String getRelatedVideoApiBaseUrl(){
        // The non-empty override is returned as is, with no check that it parses as a URL.
        if (!TextUtils.isEmpty(relatedVideoApiBaseUrlOverride)) {
            return relatedVideoApiBaseUrlOverride;
        }else {
            return getStringConfig("related_video_api_base_url",
                    "https://video-api.example/v1/video/alias/channels/wf-channel=related-videos");
        }
    }

    @Override
    public String getVideoEndPointBaseUrl() {
        if (!TextUtils.isEmpty(sapiStreamsUrlOverride)) {
            return sapiStreamsUrlOverride;
        } else {
            // The default holds a %s placeholder, which is returned unfilled.
            return getStringConfig("sapi_base_url", "https://video-api.example/v1/video/sapi/streams/%s");
        }
    }

    @Override
    public String getThunderballBreaksEndpoint() {
        if (!TextUtils.isEmpty(thunderballBreaksEndpointOverride)) {
            return thunderballBreaksEndpointOverride;
        } else {
            return getStringConfig("thunderball_breaks_endpoint", "https://video-api.example/v1/video/breaks?resolve=preroll");
        }
    }

    @Override
    public String getThunderballAdbreaksEndpoint() {
        if (!TextUtils.isEmpty(thunderballAdbreaksEndpointOverride)) {
            return thunderballAdbreaksEndpointOverride;
        } else {
            // Same override-then-config pattern as the other endpoints, with the default taken
            // from the base class constant.
            return getStringConfig("thunderball_adBreaks_endpoint", FeatureProvider.DEFAULT_THUNDERBALL_ADBREAKS_ENDPOINT);
        }
    }

    @Override
    public String getThunderballAdsEndpoint() {
        return  getStringConfig("thunderball_ads_endpoint", "https://video-api.example/v1/video/ads");
    }

    @Override
    public String getAudioEndPointBaseUrl() {
        return getStringConfig("sapi_audio_url_rest", "https://video-api.example/v1/audio/streams/%s");

    }

    @Override
    public String getBaseHostPrefix() {
        return getStringConfig("sapi_host_prefix", "video-api");
    }

    @Override
    public int getMp4CacheSize() {
        // Converts megabytes to bytes in int arithmetic, so the default 20 gives 20,971,520; a
        // config value of 2048 or more exceeds the int range and wraps.
        return getIntConfig("mp4_cache_mb", 20)*1024*1024;
    }

    @Override
    public int getLoadVideoRetryCounter() {
        // Reads the domain config only, defaulting to 3 attempts.
        return getOathConfig().getLatestInt("Non Fatal Error", 3);
    }

    @Override
    public boolean useCustomLoadControl() {
        return getBooleanConfig("use_custom_loadcontrol", true);
    }

    @Override
    public boolean useCustomBandwidthMeter() {
        return getBooleanConfig("use_custom_bandwidthmeter", true);
    }

    @Override
    public boolean useCustomAdaption() {
        return getBooleanConfig("use_custom_adaption", true);
    }

    @Override
    public int getMeteredNetworkMaxBitrateKbpsForContent() {
        // Integer.MAX_VALUE as the default means no cap unless a value is configured; the same
        // holds for the three bitrate getters below.
        return getIntConfig("max_bit_rate_cell_content", Integer.MAX_VALUE);
    }

    @Override
    public int getWifiMaxBitrateKbpsForContent() {
        return getIntConfig("max_bit_rate_wifi_content", Integer.MAX_VALUE);
    }

    @Override
    public int getMeteredNetworkMaxBitrateKbpsForAds() {
        return getIntConfig("max_bit_rate_cell_ads", Integer.MAX_VALUE);
    }

    @Override
    public int getWifiMaxBitrateKbpsForAds() {
        return getIntConfig("max_bit_rate_wifi_ads", Integer.MAX_VALUE);
    }

    @Override
    public long getAdCellTimeout() {
        // Domain-only lookup: 12,000 ms on cellular, against 8,000 ms on Wi-Fi in the next getter.
        return getOathConfig().getLatestLong("ad_timeout_cell", 12000L);
    }

    @Override
    public long getAdWifiTimeout() {
        return getOathConfig().getLatestLong("ad_timeout_wifi", 8000L);
    }

    @Override
    public int getAbrAnalyticsMode() {
        return getOathConfig().getLatestInt("abr_analytics_mode", 0);
    }

    @Override
    public String getCookieDomain() {
        // Returned as a raw JSON string; the default lists a single entry under the same key name.
        return getOathConfig().getLatestString("domain_cookie_extraction",
                "{\n\"domain_cookie_extraction\": [\n\"http://www.media.example\"\n]\n}");
    }

    @Override
    public String getNflLoaderUrl() {
        // The bracketed tokens in the default are returned untouched for the caller to replace.
        return getOathConfig().getLatestString("nfl_url_loader",
                "https://pubads.g.doubleclick.net/gampad/ads?sz=640x360&iu=/NETWORK_CODE/league.[PLATFORM]&ciu_szs=&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&cust_params=test%3D%26slot%3Donloader%26s3%3D[CHANNEL_ID]&url=[referrer_url]&correlator=[timestamp]");
    }

    @Override
    public int getNflOnloaderPeriod() {
        // Domain-only integer, defaulting to 3600; the free and premium periods below follow the
        // same pattern.
        return getOathConfig().getLatestInt("nfl_period_onloader", 3600);
    }
    @Override
    public String getNflPrerollUrl() {
        return getOathConfig().getLatestString("nfl_url_preroll",
                "https://pubads.g.doubleclick.net/gampad/ads?sz=640x360&iu=/NETWORK_CODE/league.[PLATFORM]&ciu_szs=&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&cust_params=test%3D%26slot%3Dpreroll%26s3%3D[CHANNEL_ID]&url=[referrer_url]&correlator=[timestamp]");
    }

    @Override
    public String getNflClubsUrl() {
        return getOathConfig().getLatestString("nfl_url_clubs",
                "https://pubads.g.doubleclick.net/gampad/ads?sz=640x360&iu=/NETWORK_CODE/team.[CLUB].[PLATFORM]&ciu_szs=&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&cust_params=test%3D%26slot%3Dpreroll%26s3%3D[CHANNEL_ID]&url=[referrer_url]&correlator=[timestamp]");
    }

    @Override
    public int getNflFreeUserPeriod() {
        return getOathConfig().getLatestInt("nfl_period_user_free", 240);
    }

    @Override
    public int getNflPremiumUserPeriod() {
        return getOathConfig().getLatestInt("nfl_period_user_premium", 3600);
    }

    @Override
    public int getSapiTimeoutMs() {
        // Domain-only SAPI retry settings: a 3000 ms timeout here, then a failover threshold of 3,
        // a 5000 ms minimum retry interval and a backoff multiplier of 2.
        return getOathConfig().getLatestInt("sapi_timeout_ms", 3000);
    }

    @Override
    public int getSapiFailoverThreshold() {
        return getOathConfig().getLatestInt("sapi_failover_threshold", 3);
    }

    @Override
    public int getSapiMinimumRetryIntervalMs() {
        return getOathConfig().getLatestInt("sapi_minimum_retry_interval_ms", 5000);
    }

    @Override
    public int getSapiBackoffMultiplier() {
        return getOathConfig().getLatestInt("sapi_backoff_multiplier", 2);
    }

    /**
     * Looks the UUID up in a JSON object of failover URLs; a missing object or a missing key both
     * yield an empty string, since optString returns "" for absent keys.
     */
    @Override
    public String getSapiFailoverUrl(final String sapiFailoverUuid) {
        final String noUrl = "";
        JSONObject sapiFailoverUuids = getOathConfig().getJSONObject("sapi_failover_uuids");
        if (sapiFailoverUuids != null) {
            return sapiFailoverUuids.optString(sapiFailoverUuid);
        }
        return noUrl;
    }

    @Override
    public String getQueryParamForImpressionPixel() {
        return getOathConfig().getLatestString("query_param_for_impression_pixel_ads",
                "5");
    }

    @Override
    public String getImpressionPixelHostUrl() {
        return getOathConfig().getLatestString("impression_pixel_host_url_ads",
                "log.ads.example");
    }

    @Override
    public Long getTimeoutDurationMs() {
        // Returns a boxed Long, built from the primitive that getLongConfig produces, so it is
        // never null.
        return getLongConfig("timeout_duration_ms", 3000L);
    }

    @Override
    public long getOkHttpClientConnectionTimeoutMs() {
        // Domain-only lookup whose default comes from the base class constant.
        return getOathConfig().getLatestLong("web_socket_server_connection_timeout_ms",
                FeatureProvider.DEFAULT_OKHTTP_CLIENT_CONNECTION_TIMEOUT_MS);
    }

    @Override
    public String getNewSapiUserAgent() {
        // The default contains two %s placeholders, returned unfilled for the caller to format.
        return getOathConfig().getLatestString("new_sapi_user_agent",
                "Mozilla/5.0 (Linux; Android %s; ExoPlayer/2;) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 %s Safari/537.36 SampleMobileScreen/74 (Android Screen; 1.0.0)");
    }

    @Override
    public String getSapiUserAgent() {
        return getOathConfig().getLatestString("sapi_user_agent",
                "Mozilla/5.0 (Linux; Android %s; Nexus 5 Build/KRT16M) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36 SampleMobileScreen/74 (Android Screen; 1.0.0) (hammerhead;LGE;Nexus 5;4.4/KRT16M)");
    }

    @Override
    public String getW3sServiceUrl() {
        return getOathConfig().getLatestString("w3s_service_url", FeatureProvider.DEFAULT_W3S_SERVICE_URL);
    }

    @Override
    public boolean is360VideoSurfaceEnabled() {
       // Goes through the layered helper, so an app-level value overrides the domain one.
       return getBooleanConfig("360_video_surface_enabled", false);
    }

    @Override
    public boolean useTextureViewWithExoplayer() {
        // Unlike most boolean flags this reads the domain config only, defaulting to true.
        return getOathConfig().getLatestBoolean("use_texture_view_exoplayer", true);
    }

    @Override
    public boolean useHlsPre() {
        return getBooleanConfig("use_hlspre", false);
    }

    @Override
    public boolean showCastIconWhenCasting() {
        return getBooleanConfig("show_cast_icon_when_casting", true);
    }

    @Override
    public boolean isCastEnabled() {
        return getBooleanConfig("enable_cast", false);
    }

    @Override
    public boolean watchTogetherAllowAddingToXauthHeader() {
        // Domain-only lookup whose default is the base class constant.
        return getOathConfig().getLatestBoolean("watch_together_allow_adding_to_xauth_header", FeatureProvider.WATCH_TOGETHER_ALLOW_ADDING_TO_XAUTH_HEADER);
    }

    @Override
    public boolean isClientAdCheckSupported() {
        return getBooleanConfig("isClientAdCheckSupported", true);
    }

    @Override
    public String getLogVideoDirectUrl() {
        return getStringConfig("log_video_direct_url", "log.video.example");
    }

    @Override
    public int getBufferTimeoutBeforeAutoRetryMs() {
        // Domain-only: 30,000 ms of buffering before an auto-retry, and 60,000 ms in the error
        // timeout below.
        return getOathConfig().getLatestInt("buffer_timeout_before_auto_retry_ms", 30000);
    }

    @Override
    public int getErrorTimeout() {
        return getOathConfig().getLatestInt("error_timeout_ms", 60000);
    }

    @Override
    public int getExoCollectionInterval() {
        // The Exo tuning getters from here on mostly use the layered helpers, so each can be
        // overridden per app.
        return getIntConfig("exo_collection_interval_ms", 100);
    }

    @Override
    public int getExoSwitchManagerTimerIntervalMs(){
        return getIntConfig("exo_switchmanager_timer_interval_ms", 1000);
    }

    @Override
    public int getExoMinDurationForQualityIncrease() {
        return getIntConfig("exo_min_dur_quality_increase_ms", 6000);
    }
    @Override
    public int getExoMaXDurationForQualityDecrease() {
        return getIntConfig("exo_max_dur_quality_decrease_ms", 10000);
    }
    @Override
    public int getExoMinDurationForQualityIncreaseAfterRebuffer() {
        return getIntConfig("exo_min_dur_quality_increase_after_rebuffer_ms", 20000);
    }
    @Override
    public int getExoBandwidthMeterSampleQueueLength() {
        return getIntConfig("bm_sample_queue_length", 30);
    }

    @Override
    public int getExoBandwidthMeterInstanceSampleQueueLength() {
        return getIntConfig("bm_instance_sample_queue_length", 5);
    }

    @Override
    public float getExoBandwidthFactor() {
        // No float helper exists, so the domain-then-app layering is done inline; the default
        // factor is 0.75.
        float defaultValue = getOathConfig().getLatestFloat("bandwidth_factor", 0.75F);
        return configManager.getAppConfig().getLatestFloat("bandwidth_factor", defaultValue);
    }

    @Override
    public int getExoMaxInitialBitrate() {
        // The layered default is 800,000 bits per second.
        return getIntConfig("exo_max_initial_bitrate_bps", 800000);
    }

    @Override
    public int getExoMinDurationToRetainAfterDiscard() {
        return getIntConfig("min_duration_to_retai_after_discard_ms", 25000);
    }

    @Override
    public int getExoOkhttpConnectTimeoutMs() {
        // Domain-only, defaulting to 10,000; the read timeout and retry count below are
        // domain-only too.
        return getOathConfig().getLatestInt("exo_okhttp_connect_timeout_us", 10000);
    }

    @Override
    public int getExoOkhttpReadTimeoutMs() {
        return getOathConfig().getLatestInt("exo_okhttp_read_timeout_ms", 10000);
    }

    @Override
    public long getNetworkPolicyConnectTimeoutMS() {
        // Network policy values use the layered helpers: 10,000 ms connect and read timeouts and 3
        // retries by default.
        return getLongConfig("network_policy_connect_time_out_ms", 10000L);
    }

    @Override
    public long getNetworkPolicyReadTimeoutMS() {
        return getLongConfig("network_policy_read_time_out_ms", 10000L);
    }

    @Override
    public int getNetworkPolicyMaxRetries() {
        return getIntConfig("network_policy_max_retries", 3);
    }

    @Override
    public int getExoOkhttpRetryCount() {
        return getOathConfig().getLatestInt("exo_okhttp_retry_count", 6);
    }

    @Override
    public int getExoBufferForPlaybackMs() {
        // Buffer defaults in ms: 100 to start playback, 5000 after a rebuffer, with a 15,000 to
        // 30,000 buffer window.
        return getIntConfig("exo_buffer_for_playback_ms", 100);
    }

    @Override
    public int getExoBufferForPlaybackAfterRebufferMs() {
        return getIntConfig("exo_buffer_for_playback_after_rebuffer_ms", 5000);
    }

    @Override
    public int getExoMinBufferMs() {
        return getIntConfig("exo_min_buffer_ms", 15000);
    }

    @Override
    public int getExoMaxBufferMs() {
        return getIntConfig("exo_max_buffer_ms", 30000);
    }

    @Override
    public String getNewUplynkLiveBreakScheme() {
        // Uses the layered string helper with a base class default, as does the old scheme below.
        return getStringConfig("uplynk_live_break_scheme", FeatureProvider.DEFAULT_UPLYNK_LIVE_BREAK_SCHEME);
    }

    @Override
    public String getOldUplynkLiveBreakScheme() {
        return getStringConfig("uplynk_live_break_scheme_old", FeatureProvider.DEFAULT_OLD_UPLYNK_LIVE_BREAK_SCHEME);
    }

    @Override
    public boolean isPopoutEnabled() {
        return getBooleanConfig("PopOutEnabled", false);
    }

    @Override
    public TinyRateLimitingLoggerConfig getTinyRateLimitingLoggerConfig() {

        // Any exception from the three config reads or the constructor is logged and answered with
        // the no-argument config instead.
        try {
            // 1800 seconds is 30 minutes, the default interval before the two limits below are
            // applied.
            long secondsInDay = 1800L;   //defaults 30 mins
            int defaultMaxLogs = 5;
            int defaultPerStackTraceLimit = 2;

            long timeIntervalSeconds =
                    getLongConfig("tiny_logger_time_interval_seconds", secondsInDay);
            int maxLogsPerTimeInterval =
                    getIntConfig("tiny_logger_max_logs_per_time_interval", defaultMaxLogs);
            int maxLogsPerStackTracePerInterval =
                    getIntConfig("tiny_logger_max_per_stack_trace_per_time_interval", defaultPerStackTraceLimit);
            return new TinyRateLimitingLoggerConfig(timeIntervalSeconds, maxLogsPerTimeInterval, maxLogsPerStackTracePerInterval);
        } catch (Exception ex) {
            Log.e("Due to exception, using default for TinyRateLimitingLoggerConfig", ex);
            return new TinyRateLimitingLoggerConfig();
        }
    }

    @Override
    public boolean isNielsenAnalyticsEnabled() {
        return getBooleanConfig("analytics_nielsen_enabled", true);
    }

    @Override
    public boolean isCoreTelemetryEnabled() {
        return getBooleanConfig("core_telemetry_enabled", false);
    }

    @Override
    public boolean isAnalyticsViaPlayerTelemetry() {
        return getBooleanConfig("isAnalyticsViaPlayerTelemetry", true);
    }

    @Override
    public boolean isGdprEnabled() { return getBooleanConfig("enable_gdpr_check", true); }

    @Override
    public boolean isCCPAEnabled() { return getBooleanConfig("enable_ccpa3p_check", false); }

    @Override
    public boolean isOPSSEnabled() { return getBooleanConfig("enable_opss", true); }

    @Override
    public boolean isAdEnabledLightBox() { return getBooleanConfig("enable_ads_lighbox", false); }

    @Override
    public boolean isAdEnabledSmartTop() { return getBooleanConfig("enable_ads_smarttop", false); }

    @Override
    public boolean isFMP4Enabled() { return getBooleanConfig("enable_fmp4", true); }

    @Override
    public boolean isYCrashManagerEnabled() {
        // The config value is only an input; RuntimeConfigProvider makes the final decision from
        // it.
        boolean localConfigValue = getBooleanConfig("ycrashManager_enabled", false);

        return RuntimeConfigProvider.Companion.getInstance().getFinalYCrashManagerEnabled(localConfigValue);
    }

    @Override
    public boolean isNetworkCallInstrumentationEnabled() { return getBooleanConfig("network_call_inst_enabled", false); }

    @Override
    public List<String> getNtpServerList() {
        // Parses a JSON string into a list of server names; an empty string, a missing or empty
        // array, or a parse failure all give an empty list.
        List<String> ntpServerList = new ArrayList<>();
        String jsonString = getOathConfig().getLatestString("ntp_server_list", "{\n\"ntp_server_list\": [\n\"time.ops.example\"\n]\n}");
        if (!TextUtils.isEmpty(jsonString)) {
            NtpServerList ntpServers;
            List<String> tempList = null;
            try {
                ntpServers = new Gson().fromJson(jsonString, NtpServerList.class);
                if (null != ntpServers && null != ntpServers.ntpServerList && ntpServers.ntpServerList.length != 0) {
                    // Arrays.asList returns a fixed-size list backed by the parsed array, so
                    // callers cannot add or remove entries.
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
        // Layered lookup defaulting to 0 percent.
        final int defValue = 0;
        return getIntConfig("adsresolver_bucket_percentage_yvap", defValue);
    }

    @Override
    public int getAdsResolverBucketPercentageSkyhigh(
            String sid
    ) throws Exception {
        // The "default" entry is read before optInt runs, so a JSON object without it throws even
        // when sid is present; a sid lookup that misses falls back to that default.
        final Config config = getOathConfig();
        final JSONObject json = config.getLatestJSONObject("thunderball_adsresolver_bucket_percentage");
        return json.optInt(sid, json.getInt("default"));
    }

    @Override
    public boolean isCorePlayerUiEnabled() {
        Boolean override = this.corePlayerUiOverride;
        // A non-null override wins; otherwise the "new_player_ui_enabled" key decides, defaulting
        // to false.
        return override == null ? getBooleanConfig("new_player_ui_enabled", false) : override.booleanValue();
    }

    @Override
    public boolean isPalAnalyticsEnabled() {
        // The same domain-then-app layering, done inline with getBoolean rather than through
        // getBooleanConfig.
        boolean appDefaultBooleanVal = getOathConfig().getBoolean("analytics_pal_enabled", true);
        return configManager.getAppConfig().getBoolean("analytics_pal_enabled", appDefaultBooleanVal);
    }

    @Override
    public boolean isPipEnabled() {
        return getBooleanConfig("pip_enabled", false);
    }

    /**
     * Parsed the same way as the NTP server list: any parse failure or empty array gives an empty
     * list rather than the default entries.
     */
    @Override
    public List<String> getSurfaceWorkaroundDeviceList() {
        List<String> deviceWhiteList = new ArrayList<>();
        String jsonString = getOathConfig().getLatestString("surface_workaround_device_whitelist",
                "{\n\"surface_workaround_device_whitelist\": [\n\"beyond1q\",\n\"starqlteue\"\n]\n}");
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
        return getBooleanConfig("multi_display_check", true);
    }

    @Override
    public boolean isComScoreEnabled() {
        return getBooleanConfig("comscore_enabled", false);
    }

    @Override
    public boolean isLiveScrubbingAllowed() {
        return getBooleanConfig("live_scrubbing_allowed", false);
    }

    @Override
    public boolean forceIsLiveScrubbingAllowed() {
        // Layered lookup defaulting to false, separate from the "live_scrubbing_allowed" key
        // above.
        return getBooleanConfig(
            "force_live_scrubbing_allowed",
            false
        );
    }

    @Override
    public boolean cacheDRMKeys() {
        return getBooleanConfig("cache_drm_keys", true);
    }
}
