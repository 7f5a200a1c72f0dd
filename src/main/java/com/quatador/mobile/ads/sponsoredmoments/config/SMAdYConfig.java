/*
 * Reads sponsored-moments feature flags and an article ad block list from a remote config manager,
 * and exposes them through boolean getters. The constructor registers the SDK with ConfigManager,
 * turns on experimentation and asks for one forced refresh. When a listener is given, it also
 * installs a setup callback that copies every flag into static fields, parses JSON from the SDK's
 * domain config, and then reports onLoadComplete or onLoadError through a weak reference. Every
 * is-prefixed getter returns the cached field when a listener was registered. Without one, it
 * reads the app config live on each call. getInstance builds the single instance on its first
 * call.
 */
package com.quatador.mobile.ads.sponsoredmoments.config;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quatador.mobile.ads.sponsoredmoments.admeta.models.RemoteConfigAdBlockList;
import com.quatador.mobile.ads.sponsoredmoments.promotions.config.PromotionsModule;
import com.yahoo.android.yconfig.Config;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.ConfigManagerError;
import com.yahoo.android.yconfig.ConfigManagerEventListener;
import com.yahoo.android.yconfig.ConfigManagerForceFetchListener;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Provide an API contract to pull ads yconfig config values.
 */
public class SMAdYConfig {
    /**
     * Tag used for every Log call in this class.
     */
    private final static String TAG = "SMAdYConfig";

    /**
     * onLoadComplete fires only after the setup callback has cached all values; onLoadError fires
     * on a setup failure, a read or parse failure, or a force-fetch failure.
     */
    public interface ISMAdYConfigListener {
        void onLoadComplete();
        void onLoadError();
    }

    /**
     * Set once by getInstance; until then it is null.
     */
    private static SMAdYConfig instance = null;
    /**
     * Obtained in the constructor; shared by the setup callback and by readYconfigFeature's live
     * reads.
     */
    private ConfigManager configManager;

    /**
     * Unlike the other flags this is an instance field, but it is likewise written only in
     * onSetupFinished.
     */
    private boolean useAppConfig = false;

    //yConfig feature flag Client keys
    private static final String YCONFIG_CLIENT_LARGE_CARD_AD_ENABLED = "large_card_ad_enabled";
    /**
     * Boolean keys read from the app config; each one pairs with a DEFAULT_ constant below that is
     * returned when the key is absent or the read fails.
     */
    private static final String YCONFIG_CLIENT_3D_AD_ENABLED = "sponsored_moments_3d_ad_enabled";
    private static final String YCONFIG_CLIENT_DM_AD_ENABLED = "sponsored_moments_dynamic_ad_enabled";
    private static final String YCONFIG_CLIENT_FLASH_SALE_ENABLED = "sponsored_moments_flash_sale_enabled";
    private static final String YCONFIG_CLIENT_AR_AD_ENABLED = "sponsored_moments_ar_ad_enabled";
    private static final String YCONFIG_CLIENT_PANORAMA_ENABLED = "sponsored_moments_panorama_ad_enabled";
    private static final String YCONFIG_CLIENT_SM_SCROLLABLE_VIDEO_ENABLED = "sponsored_moments_scrollable_video_ad_enabled";
    private static final String YCONFIG_CLIENT_SM_USE_APP_CONFIG_ENABLED = "sponsored_moments_use_yconfig";
    private static final String YCONFIG_CLIENT_PLAYABLE_ENABLED = "sponsored_moments_playable_ad_enabled";
    private static final String YCONFIG_CLIENT_COLLECTION_AD_ENABLED = "collection_ad_enabled";
    private static final String YCONFIG_CLIENT_MOBILE_MOMENTS_WATERFALL_ENABLED = "mobile_moments_waterfall_enabled";

    private static final String YCONFIG_CLIENT_NATIVE_UPGRADE_ENABLED = "sponsored_moments_native_upgrade_ad_enabled";
    /**
     * Same string passed to registerSdkIntoYconfig; used to fetch the domain config holding the
     * JSON payloads.
     */
    private static final String YCONFIG_CLIENT_SM_DOMAIN_ID = "com.yahoo.android.smsdk";
    /**
     * Gate checked before the ad block JSON under the next key is read.
     */
    private static final String YCONFIG_CLIENT_ARTICLE_AD_BLOCK_ENABLED = "enable_article_content_ad_block";
    private static final String YCONFIG_CLIENT_ARTICLE_AD_BLOCK = "sponsored_moments_article_content_ad_block";

    /**
     * Read from the app config; if true, the promotions JSON under the next key is parsed from the
     * domain config.
     */
    private static final String YCONFIG_CLIENT_PROMOTIONS_ENABLED = "sponsored_moments_promotions_enabled";
    private static final String YCONFIG_CLIENT_PROMOTIONS_POSTER = "sponsored_moments_promotions";

    /**
     * All defaults are false, so a missing key leaves its feature off.
     */
    public static final boolean DEFAULT_LARGE_CARD_AD_ENABLED = false;
    public static final boolean DEFAULT_SM_DM_AD_ENABLED = false;
    public static final boolean DEFAULT_SM_FLASH_SALE_ENABLED = false;
    public static final boolean DEFAULT_SM_AR_AD_ENABLED = false;
    public static final boolean DEFAULT_SM_PANORAMA_AD_ENABLED = false;
    public static final boolean DEFAULT_SM_PLAYABLE_AD_ENABLED = false;
    public static final boolean DEFAULT_3D_AD_ENABLED = false;
    public static final boolean DEFAULT_SM_USE_YCONFIG_ENABLED = false;
    public static final boolean DEFAULT_COLLECTION_AD_ENABLED = false;
    public static final boolean DEFAULT_MM_WATERFALL_ENABLED = false;
    public static final boolean DEFAULT_SM_NATIVE_UPGRADE_AD_ENABLED = false;
    public static final boolean DEFAULT_SCROLLABLE_VIDEO_AD_ENABLED = false;
    public static final boolean DEFAULT_PROMOTIONS_ENABLED = false;

    /**
     * Stays null unless setup finds the enabled flag and a JSON object; a null JSON object leaves
     * the earlier value in place.
     */
    private RemoteConfigAdBlockList articleAdBlockList;


    /**
     * Null when no listener was passed; that null also switches every getter from cached fields to
     * live reads.
     */
    private WeakReference<ISMAdYConfigListener> listenerRef;
    /**
     * Static caches shared by all instances, written only in onSetupFinished; they read false
     * until setup runs.
     */
    private static boolean panoramaAdEnabled = false;
    private static boolean playableAdEnabled = false;
    private static boolean dmAdEnabled = false;
    private static boolean arAdEnabled = false;
    private static boolean flashSaleEnabled = false;
    private static boolean threeDAdEnabled = false;
    private static boolean largeCardAdEnabled = false;
    private static boolean nativeUpgradeAdEnabled = false;
    private static boolean scrollableVideoAdEnabled = false;
    private static boolean promotionsEnabled = false;
    private static boolean collectionAdEnabled = false;
    private static boolean mmWaterfallEnabled = false;


    public SMAdYConfig(Context applicationContext, ISMAdYConfigListener listener) {
        this.useAppConfig = false;
        // registerSdkIntoYconfig returns the manager used by every later read.
        configManager = ConfigManager.getInstance(applicationContext).
                registerSdkIntoYconfig( "com.yahoo.android.smsdk", "9.7.3" );
        configManager.setExperimentationEnabled(true);

        // Only this branch installs the setup callback, so cached fields are filled only when a
        // listener exists.
        if (listener != null) {
            // Assigned before registerListener, so the getters called from logEnabledSettings
            // inside the callback already take the cached path.
            this.listenerRef = new WeakReference<>(listener);
            configManager.registerListener(new ConfigManagerEventListener() {
                @Override
                public void onSetupFinished() {
                    try {
                        // Each getAppConfig().getBoolean call returns the given default when the
                        // key is missing.
                        panoramaAdEnabled = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_PANORAMA_ENABLED, DEFAULT_SM_PANORAMA_AD_ENABLED);
                        dmAdEnabled = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_DM_AD_ENABLED, DEFAULT_SM_DM_AD_ENABLED);
                        flashSaleEnabled = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_FLASH_SALE_ENABLED, DEFAULT_SM_FLASH_SALE_ENABLED);
                        playableAdEnabled = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_PLAYABLE_ENABLED, DEFAULT_SM_PLAYABLE_AD_ENABLED);
                        arAdEnabled = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_AR_AD_ENABLED, DEFAULT_SM_AR_AD_ENABLED);
                        threeDAdEnabled = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_3D_AD_ENABLED, DEFAULT_3D_AD_ENABLED);
                        largeCardAdEnabled = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_LARGE_CARD_AD_ENABLED, DEFAULT_LARGE_CARD_AD_ENABLED);
                        nativeUpgradeAdEnabled = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_NATIVE_UPGRADE_ENABLED, DEFAULT_SM_NATIVE_UPGRADE_AD_ENABLED);
                        scrollableVideoAdEnabled = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_SM_SCROLLABLE_VIDEO_ENABLED, DEFAULT_SCROLLABLE_VIDEO_AD_ENABLED);
                        promotionsEnabled = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_PROMOTIONS_ENABLED, DEFAULT_PROMOTIONS_ENABLED);
                        collectionAdEnabled = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_COLLECTION_AD_ENABLED, DEFAULT_COLLECTION_AD_ENABLED);
                        mmWaterfallEnabled = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_MOBILE_MOMENTS_WATERFALL_ENABLED, DEFAULT_MM_WATERFALL_ENABLED);
                        useAppConfig = configManager.getAppConfig().getBoolean(YCONFIG_CLIENT_SM_USE_APP_CONFIG_ENABLED, DEFAULT_SM_USE_YCONFIG_ENABLED);

                        // Runs after all flags are assigned because the getters it calls return
                        // these fields.
                        logEnabledSettings();
                        /* Get Domain config from YConfig to pull article ad block config object
                         */
                        Config domainConfig = configManager.getDomainConfig(YCONFIG_CLIENT_SM_DOMAIN_ID);
                        // The ad block list is parsed only when the domain config exists and its
                        // enable flag is true; otherwise it is logged and skipped.
                        if ((domainConfig != null) &&  domainConfig.getLatestBoolean(YCONFIG_CLIENT_ARTICLE_AD_BLOCK_ENABLED)) {
                            JSONObject jsonObject = domainConfig.getLatestJSONObject(YCONFIG_CLIENT_ARTICLE_AD_BLOCK);
                            Gson gson = new Gson();
                            if (jsonObject != null) {
                                // Gson maps the JSON text onto RemoteConfigAdBlockList; malformed
                                // content throws JsonSyntaxException, which the catch below
                                // handles.
                                articleAdBlockList = gson.fromJson(jsonObject.toString(), RemoteConfigAdBlockList.class);
                            }
                        } else {
                            Log.i(TAG, "Ad blocking disabled or yconfig missing value");
                        }

                        // This gate uses promotionsEnabled from the app config, not a flag from
                        // the domain config.
                        if ((domainConfig != null) && promotionsEnabled) {
                            JSONObject jsonObject = domainConfig.getLatestJSONObject(YCONFIG_CLIENT_PROMOTIONS_POSTER);
                            Gson gson = new Gson();
                            if (jsonObject != null) {
                                // Parsed only to validate the promotions json; the result is not kept
                                gson.fromJson(jsonObject.toString(), PromotionsModule.class);
                            }
                        } else {
                            Log.i(TAG, "promotions disabled or yconfig missing value");
                        }

                        // onLoadComplete is reached only if every read and parse above succeeded.
                        // Any exception falls to the catch, and the listener gets
                        // onLoadError instead.
                        if (listenerRef != null) {
                            listenerRef.get().onLoadComplete();
                        } else {
                            Log.i(TAG, "SM Ad config Listener not configured");
                        }
                    } catch (Exception e) {
                        // Only JSON parse failures go to the crash manager; other failures are
                        // logged.
                        if (e instanceof JsonSyntaxException) {
                            Log.e(TAG, "Ad Meta Json object invalid " + e.getMessage());
                            YCrashManager.logHandledException(e);
                        } else {
                            Log.e(TAG, "Failed to get YSMAdConfig values " + e.getMessage());
                        }
                        // Unlike the success path, this also checks get(), since the weakly held
                        // listener may have been collected.
                        if (listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onLoadError();
                        }
                    }
                }

                @Override
                public void onError(ConfigManagerError configManagerError) {

                    // Setup failed inside ConfigManager, so none of the static flags were updated
                    // and they keep their prior values.
                    Log.e(TAG, "error in YConfigManager startup, errorCode: " + configManagerError.getCode());
                    try {
                        // The catch below absorbs any exception raised by the listener call, so it
                        // never escapes into the config manager.
                        if (listenerRef != null) {
                            listenerRef.get().onLoadError();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to get setup YConfig listener");
                    }
                }

                // Experiment loads need no action here.
                @Override
                public void onLoadExperiments() {
                }
            });

        }

        //Force configManager to refresh its values once
        ConfigManagerForceFetchListener configRefreshListener = new ConfigManagerForceFetchListener() {
            @Override
            public void onForceFetchFinished() {
            }

            @Override
            public void onForceFetchSuccess() {
            }

            @Override
            public void onForceFetchError(ConfigManagerError configManagerError) {
                Log.e(TAG, "error in YConfigManager force refresh errorCode: " + configManagerError.getCode());
                try {
                    if (listenerRef != null) {
                        // A listener can therefore receive onLoadError from this path as well as
                        // from the setup callback.
                        listenerRef.get().onLoadError();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to get force refresh YConfig listener");
                }
            }
        };
        // Requests a single refresh per construction; there is no periodic refresh here.
        configManager.forceRefresh(configRefreshListener);
        applicationContext.getApplicationContext().getPackageName();
        // Logged once the constructor finishes, before any asynchronous callback may have fired.
        Log.d(TAG, "sm ad config initialized");

    }

    /**
     * Builds a comma-joined list of enabled keys for six flags: use-app-config, panorama,
     * playable, flash sale, dynamic and 3D. With only panorama and 3D on, it logs
     * "sponsored_moments_panorama_ad_enabled,sponsored_moments_3d_ad_enabled".
     */
    private void logEnabledSettings() {
            Map<String, String> ycfg = new HashMap<>();
            List<String> datapointsList = new ArrayList<>();

            if (isUseAppConfigEnabled()) {
                datapointsList.add(YCONFIG_CLIENT_SM_USE_APP_CONFIG_ENABLED);
            }
            if (isSmPanoramaAdEnabled()) {
                datapointsList.add(YCONFIG_CLIENT_PANORAMA_ENABLED);
            }
            if (isSmPlayableAdEnabled()) {
                datapointsList.add(YCONFIG_CLIENT_PLAYABLE_ENABLED);
            }
            if (isSmFlashSaleEnabled()) {
                datapointsList.add(YCONFIG_CLIENT_FLASH_SALE_ENABLED);
            }
            if (isSmDmAdEnabled()) {
                datapointsList.add(YCONFIG_CLIENT_DM_AD_ENABLED);
            }
            if (is3DFormatEnabled()) {
                datapointsList.add(YCONFIG_CLIENT_3D_AD_ENABLED);
            }

            //Convert to single string from list
            String ycfgSettings = null;
            // The string stays null when nothing is enabled, and the log below then prints "no
            // settings enabled".
            if (datapointsList.size() > 0) {
                ycfgSettings = new String();
                ListIterator<String> i = datapointsList.listIterator();
                while (i.hasNext()) {
                    String setting = i.next();
                    // A comma is added only when another item follows, so the result has no
                    // trailing comma.
                    ycfgSettings += (i.hasNext()) ? setting + "," : setting;
                }
            }
            Log.i(TAG, String.format("YConfig SM Settings enabled: %s", ((ycfgSettings != null) && (ycfgSettings.length() > 0)) ? ycfgSettings : "no settings enabled") );
        }

    /**
     * Singleton interface to return instance of YConfig Sponsored moments client
     * @return SMAdYConfig return instance of the yconfig client
     */
    public static SMAdYConfig getInstance(final Context applicationContext, ISMAdYConfigListener listener) {
        // Lazy creation: the context and listener are used only on the first call; later calls
        // ignore their arguments and return the same instance.
        if (instance == null) {
            instance = new SMAdYConfig(applicationContext, listener);
        }
        return instance;
    }


    /**
     * Live read for the no-listener path; any exception from the manager is logged and the default
     * is returned. For example, if getAppConfig throws, isSmPanoramaAdEnabled yields false.
     */
    private boolean readYconfigFeature(final String feature_val, boolean defaultValue) {
        try {
            boolean status = configManager.getAppConfig().getBoolean(feature_val, defaultValue);
            Log.d(TAG, "yconfig feature value - " + feature_val + ": " + status);
            return status;
        } catch (Exception e) {
            Log.e(TAG, "Error reading yconfig feature value - " + feature_val + " : " + e);
        }
        return defaultValue;
    }

    /**
     * Return article content ad block object from remote config
     * @return RemoteConfigAdBlockList article content ad json object from yconfig client
     */
    public RemoteConfigAdBlockList getArticleAdBlockObject() {
        // Null until setup has parsed an enabled, present ad block payload, and always null when
        // no listener was registered.
        return articleAdBlockList;
    }

    public boolean isUseAppConfigEnabled() {
        // Same pattern as every getter below: with a listener it returns the cached value, which
        // is false until setup finishes; without one it does a live read on each call.
        return (listenerRef != null) ? useAppConfig : readYconfigFeature(YCONFIG_CLIENT_SM_USE_APP_CONFIG_ENABLED, DEFAULT_SM_USE_YCONFIG_ENABLED);
    }

    public boolean isSmPanoramaAdEnabled() {
        // Cached field or live read, chosen the same way as in isUseAppConfigEnabled.
        return (listenerRef != null) ? panoramaAdEnabled : readYconfigFeature(YCONFIG_CLIENT_PANORAMA_ENABLED, DEFAULT_SM_PANORAMA_AD_ENABLED);
    }

    public boolean isSmPlayableAdEnabled() {
        return (listenerRef != null) ? playableAdEnabled : readYconfigFeature(YCONFIG_CLIENT_PLAYABLE_ENABLED, DEFAULT_SM_PLAYABLE_AD_ENABLED);

    }

    public boolean isSmDmAdEnabled() {
        return (listenerRef != null) ? dmAdEnabled : readYconfigFeature(YCONFIG_CLIENT_DM_AD_ENABLED, DEFAULT_SM_DM_AD_ENABLED);
    }

    /**
     * Still backed by arAdEnabled, which setup keeps assigning, but logEnabledSettings never lists
     * it.
     */
    @Deprecated
    public boolean isSmArAdEnabled() {
        return (listenerRef != null) ? arAdEnabled : readYconfigFeature(YCONFIG_CLIENT_AR_AD_ENABLED, DEFAULT_SM_AR_AD_ENABLED);
    }

    public boolean isSmFlashSaleEnabled() {
        return (listenerRef != null) ? flashSaleEnabled : readYconfigFeature(YCONFIG_CLIENT_FLASH_SALE_ENABLED, DEFAULT_SM_FLASH_SALE_ENABLED);
    }

    /**
     * Backs the 3D entry that logEnabledSettings includes in its summary.
     */
    public boolean is3DFormatEnabled() {
        return (listenerRef != null) ? threeDAdEnabled : readYconfigFeature(YCONFIG_CLIENT_3D_AD_ENABLED, DEFAULT_3D_AD_ENABLED);
    }

    /**
     * Listed by neither the summary log nor any other method here; callers only see it through
     * this getter.
     */
    public boolean isLargeCardEnabled() {
        return (listenerRef != null) ? largeCardAdEnabled : readYconfigFeature(YCONFIG_CLIENT_LARGE_CARD_AD_ENABLED, DEFAULT_LARGE_CARD_AD_ENABLED);
    }

    public boolean isNativeUpgradeEnabled() {
        return (listenerRef != null) ? nativeUpgradeAdEnabled : readYconfigFeature(YCONFIG_CLIENT_NATIVE_UPGRADE_ENABLED, DEFAULT_SM_NATIVE_UPGRADE_AD_ENABLED);
    }


    public boolean isCollectionAdEnabled(){
        return (listenerRef != null) ? collectionAdEnabled : readYconfigFeature(YCONFIG_CLIENT_COLLECTION_AD_ENABLED, DEFAULT_COLLECTION_AD_ENABLED);
    }

    /**
     * The same flag also gates parsing of the promotions JSON in onSetupFinished.
     */
    public boolean isPromotionsEnabled(){
        return (listenerRef != null) ? promotionsEnabled : readYconfigFeature(YCONFIG_CLIENT_PROMOTIONS_ENABLED, DEFAULT_PROMOTIONS_ENABLED);
    }

    public boolean isScrollableVideoAdEnabled(){
        return (listenerRef != null) ? scrollableVideoAdEnabled : readYconfigFeature(YCONFIG_CLIENT_SM_SCROLLABLE_VIDEO_ENABLED, DEFAULT_SCROLLABLE_VIDEO_AD_ENABLED);
    }

    /**
     * The cached field is static, so every instance sees whatever value setup wrote last.
     */
    public boolean isMMWaterfallEnabled(){
        return (listenerRef != null) ? mmWaterfallEnabled : readYconfigFeature(YCONFIG_CLIENT_MOBILE_MOMENTS_WATERFALL_ENABLED, DEFAULT_MM_WATERFALL_ENABLED);
    }
}
