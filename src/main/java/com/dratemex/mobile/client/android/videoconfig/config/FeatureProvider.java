/*
 * Defines the player's configuration contract as an abstract class. Public constants supply
 * default values for endpoints, bitrate caps, buffering, retries, ads, analytics and playback
 * sync. Abstract getters and setters let each platform subclass decide and override the effective
 * values. Callers read settings only through an instance's getters. Several defaults are JSON text
 * or format strings that a consumer must parse or fill in first. A few static fields are not
 * final, so they act as state shared by every instance and any code can reassign them.
 */
package com.dratemex.mobile.client.android.videoconfig.config;

import com.dratemex.mobile.client.android.log.TinyRateLimitingLoggerConfig;

import java.util.List;

/**
 * Generic, platform-independent configuration providers.
 */
public abstract class FeatureProvider {

    public static final String DEFAULT_RELATED_VIDEO_API_BASE_URL = "https://video-api.mediaco.example/v1/video/alias/channels/wf-channel=related-videos";
    public static final String DEFAULT_WIREMOCK_LOG_VIDEO_DIRECT_URL = "http://127.0.0.1:9998/bats";
    public static final boolean DEFAULT_SHOW_CASTICON_WHEN_CASTING = true;
    /**
     * Not final, unlike the cast-icon default above it, so any code can reassign this flag at
     * runtime and every later reader sees the new value.
     */
    public static boolean WATCH_TOGETHER_ALLOW_ADDING_TO_XAUTH_HEADER = true;
    /**
     * Stored as JSON text rather than a list: an object whose single key holds an array of host
     * names, so a consumer must parse it before matching hosts against it.
     */
    public static final String DEFAULT_OMSDK_WHITELIST = "{\n"
            + "\"omsdk_whitelist\": [\n"
            + "\"moatads.com\",\n"
            + "\"adsafeprotected.com\",\n"
            + "\"measuread.com\",\n"
            + "\"voicefive.com\",\n"
            + "\"doubleverify.com\"\n"
            + "]\n"
            + "}";

    /**
     * JSON text in the same shape as the OM SDK list: one key mapping to an array of device
     * identifiers. getSurfaceWorkaroundDeviceList returns a List, so an implementation has to
     * parse this text to produce that list.
     */
    public static final String DEFAULT_SURFACE_WORKAROUND_DEVICE_WHITELIST = "{\n"
            + "\"surface_workaround_device_whitelist\": [\n"
            + "\"beyond1q\",\n"
            + "\"starqlteue\"\n"
            + "]\n"
            + "}";

    /**
     * Holds exactly one %s placeholder, so it must be formatted with a single argument before it
     * is a usable stream URL.
     */
    public static final String DEFAULT_SAPI_BASE_URL = "https://video-api.mediaco.example/v1/video/sapi/streams/%s";
    public static final String DEFAULT_SAPI_AUDIO_URL_REST = "https://video-api.mediaco.example/v1/audio/streams/%s";
    /**
     * Unlike the REST audio URL above, this has no placeholder and is used as is.
     */
    public static final String DEFAULT_SAPI_AUDIO_URL_GQL = "https://video-api-stage.mediaco.example/v1/gql/query";
    /**
     * Carries the value 2, while the default mode below is 0.
     */
    public static final int EXO_ABR_ANALYTICS_MODE = 0x02;
    public static final int DEFAULT_EXO_ABR_ANALYTICS_MODE = 0;
    /**
     * Integer.MAX_VALUE as a default cap means no practical bitrate limit until an override lowers
     * it. The same holds for the three int caps below and the two long caps that use
     * Long.MAX_VALUE.
     */
    public static final int DEFAULT_MAX_BITRATE_KBPS_WIFI_ADS = Integer.MAX_VALUE;
    public static final int DEFAULT_MAX_BIT_RATE_KBPS_CELL_ADS = Integer.MAX_VALUE;
    public static final int DEFAULT_MAX_BITRATE_KBPS_WIFI_CONTENT = Integer.MAX_VALUE;
    public static final int DEFAULT_MAX_BIT_RATE_KBPS_CELL_CONTENT = Integer.MAX_VALUE;
    public static final long DEFAULT_MAX_BITRATE_WIFI = Long.MAX_VALUE;
    public static final long DEFAULT_MAX_BIT_RATE_CELL = Long.MAX_VALUE;
    public static final boolean DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME = false;
    public static final boolean DEFAULT_LIVE_SCRUBBING = false;
    /**
     * Contains one %s placeholder, which must be filled by formatting before the agent string is
     * sent.
     */
    public static final String DEFAULT_SAPI_USER_AGENT = "Mozilla/5.0 (Linux; Android %s; Nexus 5 Build/KRT16M) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36 "
            + "MediacoMobileScreen/74 (Android Screen; 1.0.0) (hammerhead;LGE;Nexus 5;4.4/KRT16M)";
    public static final boolean DEFAULT_SAPI_USER_AGENT_OVERRIDE_DISABLED = false;
    public static final boolean IS_ANALYTICS_WITH_PLAYER_TELEMETRY = true;
    public static final boolean IS_CLIENT_AD_CHECK_SUPPORTED = true;
    public static final boolean MULTI_DISPLAY_CHECK_SUPPORTED = true;
    /**
     * 60 * 1000 evaluates to 60000. The ExoPlayer2 variant below is half that, 30000.
     */
    public static final int DEFAULT_ERROR_TIMEOUT = 60 * 1000;
    public static final int DEFAULT_ERROR_TIMEOUT_EXOPLAYER2 = 30 * 1000;
    public static final boolean DEFAULT_CUSTOM_LOADCONTROL = true;
    public static final boolean DEFAULT_CUSTOM_BANDWIDTHMETER = true;
    public static final boolean DEFAULT_CUSTOM_ADAPTION = true;
    public static final boolean DEFAULT_USE_TEXTURE_VIEW_EXOPLAYER = true;
    /**
     * Matches the first label of the host in the default SAPI URLs above.
     */
    public static final String DEFAULT_SAPI_HOST_PREFIX = "video-api";

    /**
     * Not final, like the older scheme on the next line, so both scheme strings can be reassigned
     * at runtime for every instance.
     */
    public static String DEFAULT_UPLYNK_LIVE_BREAK_SCHEME = "urn:uplynk:ad-data:omsdk";
    public static String DEFAULT_OLD_UPLYNK_LIVE_BREAK_SCHEME = "urn:uplynk:ad-data:preplay:v2";
    public static final boolean DEFAULT_ENABLE_SKYHIGH = true;
    public static final boolean DEFAULT_USE_HLSPRE = false;
    public static final boolean DEFAULT_ENABLE_OPSS = true;
    public static final boolean USE_SERVER_SYNC = true;
    public static final boolean DEFAULT_COMSCORE_ENABLED = true;
    public static final boolean DEFAULT_PAL_ENABLED = true;
    public static final boolean DEFAULT_USE_EXOPLAYER2 = true;
    public static final boolean DEFAULT_NIELSEN_ENABLED = true;
    /**
     * In seconds per the comment: 60 * 60 = 3600, and the free-user period below is 4 * 60 = 240.
     */
    public static final int DEFAULT_NFL_PERIOD_ONLOADER = 60 * 60; // 60 minutes
    public static final int DEFAULT_NFL_PERIOD_USER_PREMIUM = 60 * 60; // 60 minutes
    public static final int DEFAULT_NFL_PERIOD_USER_FREE = 4 * 60; // 4 minutes

    /**
     * The bracketed tokens are literal text, not %-style placeholders. The string also holds %3D
     * and %26 escapes, so passing it through String.format would throw
     * UnknownFormatConversionException. Any token substitution has to be plain text replacement.
     */
    public static final String DEFAULT_NFL_URL_LOADER = "https://pubads.g.doubleclick"
            + ".net/gampad/ads?sz=640x360&iu=/YOUR_NETWORK_CODE/league.[PLATFORM]"
            + "&ciu_szs=&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1"
            + "&cust_params=test%3D%26slot%3Donloader%26s3%3D[CHANNEL_ID]&url=[referrer_url]"
            + "&correlator=[timestamp]";
    public static final String DEFAULT_NFL_URL_PREROLL = "https://pubads.g.doubleclick"
            + ".net/gampad/ads?sz=640x360&iu=/YOUR_NETWORK_CODE/league.[PLATFORM]"
            + "&ciu_szs=&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1"
            + "&cust_params=test%3D%26slot%3Dpreroll%26s3%3D[CHANNEL_ID]&url=[referrer_url]"
            + "&correlator=[timestamp]";
    /**
     * Same template as the preroll URL except the ad-unit path, which adds a [CLUB] token the
     * other two templates lack.
     */
    public static final String DEFAULT_NFL_URL_CLUBS = "https://pubads.g.doubleclick"
            + ".net/gampad/ads?sz=640x360&iu=/YOUR_NETWORK_CODE/team.[CLUB].[PLATFORM]"
            + "&ciu_szs=&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1"
            + "&cust_params=test%3D%26slot%3Dpreroll%26s3%3D[CHANNEL_ID]&url=[referrer_url]"
            + "&correlator=[timestamp]";

    /**
     * Scales bandwidth estimates: with 0.75, an estimate of 4000000 becomes 3000000.
     */
    public static final float EXO_BW_ADJUSTMENT_FACTOR = 0.75f;
    public static final int EXO_OKHTTP_READ_TIMEOUT_MS = 10000;
    public static final int EXO_OKHTTP_CONNECT_TIMEOUT_MS = 10000;
    public static final int EXO_OKHTTP_RETRY_COUNT = 6;
    public static final int EXO_MAX_INITIAL_BITRATE = 800000;
    /**
     * The current buffer values rise as 100, 5000, 15000, 30000, from playback start up to the
     * maximum buffer.
     */
    public static final int EXO_BUFFER_FOR_PLAYBACK_MS = 100;
    public static final int EXO_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;
    public static final int EXO_MIN_BUFFER_MS = 15000;
    public static final int EXO_MAX_BUFFER_MS = 30000;
    public static final int EXO_SAMPLE_QUEUE_LENGTH = 30;
    public static final int EXO_INSTANCE_SAMPLE_QUEUE_LENGTH = 5;
    /**
     * After a rebuffer, quality increases wait 20000 instead of 6000, going by the names of this
     * group of constants.
     */
    public static final int EXO_MAX_DURATION_FOR_QUALITY_DECREASE_MS = 10000;
    public static final int EXO_MIN_DURATION_FOR_QUALITY_INCREASE_MS = 6000;
    public static final int EXO_MIN_DURATION_FOR_QUALITY_INCREASE_AFTER_REBUFFER_MS = 20000;
    public static final int EXO_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS = 25000;
    public static final int EXO_SWITCHMANAGER_TIMER_INTERVAL_MS = 1000;
    public static final int EXO_COLLECTION_INTERVAL_MS = 100;
    public static final long NETWORK_POLICY_CONNECT_TIME_OUT_MS = 10000;
    public static final long NETWORK_POLICY_READ_TIME_OUT_MS = 10000;
    public static final int NETWORK_POLICY_MAX_RETRIES = 3;
    /**
     * Per the comments in this group, a time gap under 100 targets the stream, while a gap over
     * 2000 seeks, or pauses when the player is ahead.
     */
    public static final long DEFAULT_ANDROID_PLAYER_SYNC_LATENCY_OFFSET_MS = 2000; // Offset applied to the player sync latency
    public static final long DEFAULT_PLAYER_SYNC_GLOBAL_LATENCY_MS = 30 * 1000; // used to set the default global video latency
    public static final long DEFAULT_PLAYER_SYNC_TARGET_THRESHOLD_MS = 100; // When Player and Video time difference is less than this value target stream to play
    public static final long DEFAULT_PLAYER_SYNC_SEEK_THRESHOLD_MS = 2 * 1000; // When Threshold is more than this value seek to desired point
    public static final long DEFAULT_PLAYER_SYNC_PAUSE_THRESHOLD_MS = 2 * 1000; // When Player is in front of Video time so much pause play
    public static final long DEFAULT_PLAYER_SYNC_MAX_VIDEO_HEIGHT = 480; // resolution to show all stream below or equal to this resolution
    public static final boolean DEFAULT_PLAYER_SYNC_UI_INDICATOR = true; // show circular indicator

    public static final long DEFAULT_PLAYER_SYNC_UI_MIN_DURATION_MS = 2 * 1000; // for this milliseconds spinner remains visible
    /**
     * JSON text with one key mapping to an array of origins. getCookieDomain returns a single
     * String, so an implementation must pick from or parse this text.
     */
    public static final String DEFALUT_DOMAIN_COOKIE_EXTRACTION = "{\n"
            + "\"domain_cookie_extraction\": [\n"
            + "\"http://www.mediaco.example\"\n"
            + "]\n"
            + "}";

    public static final String DEFAULT_THUNDERBALL_ADS_ENDPOINT = "https://video-api.mediaco"
            + ".example/v1/video/ads";
    public static final String DEFAULT_THUNDERBALL_BREAKS_ENDPOINT = "https://video-api.mediaco"
            + ".example/v1/video/breaks?resolve=preroll";
    /**
     * Not final, unlike the ads and breaks endpoints above, so this value can be reassigned at
     * runtime.
     */
    public static String DEFAULT_THUNDERBALL_ADBREAKS_ENDPOINT = "https://video-api.mediaco"
            + ".example/v1/video/adbreaks?resolve=preroll";
    public static final int GOOGLE_PLAY_SERVICES_CASTV3_SUPPORTED_VERSION = 9200000;

    /**
     * Cellular ad requests get 12000, which is 4000 more than the 8000 allowed on Wi-Fi.
     */
    public static final long DEFAULT_AD_TIMEOUT_WIFI = 8000;

    public static final long DEFAULT_AD_TIMEOUT_CELL = 12000;
    public static final int DEFAULT_SAPI_TIMEOUT_MS = 3000;
    /**
     * SAPI retry defaults: failover threshold 3, backoff multiplier 2 and a minimum retry interval
     * of 5000.
     */
    public static final int DEFAULT_SAPI_FAILOVER_THRESHOLD = 3;
    public static final int DEFAULT_SAPI_BACKOFF_MULTIPLIER = 2;
    public static final int DEFAULT_SAPI_MINIMUM_RETRY_INTERVAL_MS = 5000;
    /**
     * Not final, so any code can change this connection timeout at runtime for all readers.
     */
    public static long DEFAULT_OKHTTP_CLIENT_CONNECTION_TIMEOUT_MS = 10000;
    public static final long DEFAULT_TIMEOUT_DURATION_MS = 3000;
    /**
     * A bare host name with no scheme or path, unlike most endpoint defaults here. The impression
     * pixel host below follows the same form.
     */
    public static final String DEFAULT_LOG_VIDEO_DIRECT_URL = "bats.video.mediaco.example";
    public static final String DEFAULT_IMPRESSION_PIXEL_HOST_URL_ADS = "log.adserver.example";
    public static final String DEFAULT_QUERY_PARAM_FOR_IMPRESSION_PIXEL_ADS = "5";
    /**
     * Default logging budget per window: 5 logs, at most 2 per stack trace, over 60 * 30 = 1800
     * seconds, which is 30 minutes.
     */
    public static final int DEFAULT_TINY_LOGGER_MAX_LOGS_PER_TIME_INTERVAL = 5;
    public static final int DEFAULT_TINY_LOGGER_MAX_PER_STACK_TRACE_PER_TIME_INTERVAL = 2;
    public static final long DEFAULT_TINY_LOGGER_TIME_INTERVAL_SECONDS = 60 * 30;
    public static final boolean DEFAULT_OM_ENABLED = true;
    /**
     * A default of 0 percent.
     */
    public static final int DEFAULT_SKYHIGH_BUCKET_PERCENTAGE = 0;
    /**
     * 20 * 1024 * 1024 evaluates to 20971520.
     */
    public static final int DEFAULT_MP4_CACHE_SIZE = 20 * 1024 * 1024;
    /**
     * Contains two %s placeholders, so formatting must supply two arguments in order: the first
     * follows Android, and the second sits before Safari.
     */
    public static final String DEFAULT_NEW_SAPI_USER_AGENT = "Mozilla/5.0 (Linux; "
            + "Android %s; ExoPlayer/2;) AppleWebKit/537.36 (KHTML, like Gecko) "
            + "Version/4.0 Chrome/30.0.0.0 %s Safari/537.36 MediacoMobileScreen/74 (Android "
            + "Screen; 1.0.0)";
    public static final int DEFAULT_BUFFER_TIMEOUT_BEFORE_AUTO_RETRY_MS = 30000;
    public static final int LOAD_VIDEO_RETRY_COUNTER = 3;
    /**
     * JSON text in the same one-key-to-array shape as the lists above. getNtpServerList returns a
     * List, so an implementation must parse this text.
     */
    public static final String NTP_SERVER_LIST = "{\n"
            + "\"ntp_server_list\": [\n"
            + "\"time.ops.mediaco.example\"\n"
            + "]\n"
            + "}";
    /**
     * Not final, so the sync service URL can be reassigned at runtime. It uses the secure
     * WebSocket scheme, not HTTPS.
     */
    public static String DEFAULT_W3S_SERVICE_URL = "wss://w3s.mediaco.example/sync/";

    /**
     * A single-method callback, so callers can supply it as a lambda.
     */
    public interface ConfigSetupListener {
        void onComplete();
    }

    // PUT methods

    public abstract void setSapiStreamsUrlOverride(String overrideUrl);

    public abstract void setOMEnabled(boolean enabled);

    /**
     * Takes a boxed Boolean, so null is a possible argument besides true and false. How null is
     * handled is left to the implementation.
     */
    public abstract void setCorePlayerUiOverride(Boolean coreUi);

    public abstract void setRelatedVideoApiBaseUrlOverride(String relatedVideoApiBaseUrl);

    public abstract void setThunderballBreaksEndpointOverride(String endPoint);

    public abstract void setGlobalLatencyMs(long latency);

    public abstract void setThunderballAdbreaksEndpointOverride(String endPoint);

    /**
     * The only concrete method in the class. Its empty body means a subclass that does not
     * override it ignores the flag, while isDRMEnabled stays abstract and reports its value
     * independently.
     */
    public void setDRMEnable(boolean drmEnable) {
    }

    // GET methods

    public abstract Long getTimeoutDurationMs();


    public abstract String getAudioEndPointBaseUrl();

    public abstract String getVideoEndPointBaseUrl();

    public abstract boolean isCastEnabled();

    /**
     * @return true if the cast icon is shown while casting
     */

    public abstract boolean showCastIconWhenCasting();

    public abstract boolean watchTogetherAllowAddingToXauthHeader();

    public abstract String getOmSdkWhitelist();

    public abstract boolean enforceOmSdkWhitelist();

    /**
     * Returns a parsed List, while the matching default is JSON text.
     */
    public abstract List<String> getSurfaceWorkaroundDeviceList();

    public abstract String getBaseEndpointUrl();

    public abstract String getBaseHostPrefix();

    public abstract boolean is360VideoSurfaceEnabled();

    public abstract int getWifiMaxBitrateKbpsForAds();

    public abstract int getWifiMaxBitrateKbpsForContent();

    public abstract int getMeteredNetworkMaxBitrateKbpsForAds();

    public abstract int getMeteredNetworkMaxBitrateKbpsForContent();

    public abstract boolean isLiveScrubbingAllowed();


    /**
     * Forces live scrubbing to be allowed.
     */
    public abstract boolean forceIsLiveScrubbingAllowed();

    public abstract boolean isNetworkCallInstrumentationEnabled();

    public abstract boolean isOPSSEnabled();

    public abstract String getNewUplynkLiveBreakScheme();

    public abstract String getOldUplynkLiveBreakScheme();

    public abstract boolean isFMP4Enabled();


    public abstract boolean useHlsPre();

    public abstract boolean useCustomLoadControl();

    public abstract boolean useTextureViewWithExoplayer();

    public abstract boolean useCustomAdaption();

    public abstract boolean useCustomBandwidthMeter();

    public abstract boolean isClientAdCheckSupported();

    public abstract boolean isMultiDisplayCheckSupported();

    public abstract int getErrorTimeout();

    public abstract long getAdWifiTimeout();

    public abstract long getAdCellTimeout();

    public abstract int getAbrAnalyticsMode();

    public abstract boolean isComScoreEnabled();

    public abstract boolean isPalAnalyticsEnabled();

    public abstract boolean isNielsenAnalyticsEnabled();

    public abstract boolean isNewComscoreImplEnabled();

    public abstract boolean isConfigEnabled();

    public abstract int getExoBandwidthMeterInstanceSampleQueueLength();

    public abstract int getExoBufferForPlaybackMs();

    public abstract long getNetworkPolicyConnectTimeoutMS();

    public abstract long getNetworkPolicyReadTimeoutMS();

    public abstract int getNetworkPolicyMaxRetries();

    public abstract int getNflOnloaderPeriod();

    public abstract int getNflPremiumUserPeriod();

    public abstract String getNflLoaderUrl();

    public abstract String getNflPrerollUrl();

    public abstract String getNflClubsUrl();

    public abstract int getNflFreeUserPeriod();

    public abstract int getExoMinDurationToRetainAfterDiscard();

    public abstract int getExoSwitchManagerTimerIntervalMs();

    public abstract int getExoCollectionInterval();

    public abstract float getExoBandwidthFactor();

    public abstract int getExoMaxBufferMs();

    public abstract int getExoMinBufferMs();

    public abstract int getExoBandwidthMeterSampleQueueLength();

    public abstract int getExoMinDurationForQualityIncreaseAfterRebuffer();

    public abstract int getExoMinDurationForQualityIncrease();

    public abstract int getExoBufferForPlaybackAfterRebufferMs();

    public abstract int getExoMaxInitialBitrate();

    public abstract int getExoOkhttpRetryCount();

    public abstract int getExoOkhttpConnectTimeoutMs();

    public abstract int getExoOkhttpReadTimeoutMs();

    public abstract boolean isPipEnabled();

    public abstract int getExoMaXDurationForQualityDecrease();


    public abstract long getAndroidSyncLatencyOffsetMs();

    /**
     * @return true if DRM keys should be cached, false otherwise
     */
    public abstract boolean cacheDRMKeys();

    public abstract int getMp4CacheSize();

    public abstract long getGlobalLatencyMs();

    public abstract long getTargetSyncThresholdMs();

    public abstract long getSeekThresholdMs();

    public abstract long getPauseThresholdMs();

    public abstract long getPlayerSyncMaxVideoHeight();

    public abstract boolean getUseServerSync();

    /*
     * @return minimum duration the sync UI stays visible
     */
    public abstract long getMinSyncUiDisplayThresholdMs();

    /*
     * @return whether to display circular indicator
     */
    public abstract boolean getDisplaySyncUiIndicator();

    public abstract String getThunderballAdsEndpoint();

    public abstract String getThunderballBreaksEndpoint();

    public abstract String getThunderballAdbreaksEndpoint();

    public abstract long getOkHttpClientConnectionTimeoutMs();

    public abstract boolean isAnalyticsViaPlayerTelemetry();

    public abstract boolean isRetainBackBufferFromKeyframeEnabled();

    public abstract boolean isPopoutEnabled();

    public abstract boolean isOMEnabled();

    public abstract boolean isAdEnabledLightBox();

    public abstract boolean isAdEnabledSmartTop();

    /**
     * Declares a checked Exception, so every caller must catch it or propagate it.
     */
    public abstract int getAdsResolverBucketPercentageSkyhigh(String deviceModel) throws Exception;

    public abstract int getAdsResolverBucketPercentageYvap();

    public abstract String getNewSapiUserAgent();

    public abstract int getBufferTimeoutBeforeAutoRetryMs();

    public abstract String getCookieDomain();

    /**
     * Returns a List, while NTP_SERVER_LIST holds the default as JSON text.
     */
    public abstract List<String> getNtpServerList();

    public abstract boolean isCoreTelemetryEnabled();

    public abstract boolean isSapiUserAgentOverrideDisabled();

    public abstract String getSapiUserAgent();

    public abstract boolean isDRMEnabled();

    public abstract boolean isGdprEnabled();

    public abstract boolean isCCPAEnabled();

    public abstract String getQueryParamForImpressionPixel();

    public abstract String getImpressionPixelHostUrl();

    public abstract String getLogVideoDirectUrl();

    public abstract boolean isCorePlayerUiEnabled();

    public abstract String getRelatedVideoApiBaseUrl();

    /**
     * Bundles the logging limits. The TINY_LOGGER constants above give one set of values an
     * implementation can use to build it.
     */
    public abstract TinyRateLimitingLoggerConfig getTinyRateLimitingLoggerConfig();

    /**
     * @return the complete SAPI Url with fallback logic
     */
    public abstract String getSapiFailoverUrl(String guid);

    public abstract int getLoadVideoRetryCounter();

    public abstract String getW3sServiceUrl();

    public abstract int getSapiFailoverThreshold();

    public abstract int getSapiBackoffMultiplier();

    public abstract int getSapiMinimumRetryIntervalMs();


    public abstract int getSapiTimeoutMs();

    public abstract boolean isYCrashManagerEnabled();
}
