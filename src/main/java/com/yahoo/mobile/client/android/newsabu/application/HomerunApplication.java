/*
 * onCreate stores the static instance, then starts storage, the image fetcher, remote config,
 * analytics, network, account, push, the upgrade prompt, video, ads, live chat and onboarding in
 * that order. The static getters read resources or package info through instance, so they need
 * onCreate to have run first. The user agent and Canvass manager are built on first use and
 * cached. The saved-instance cache is a map of Bundles by tag that lasts as long as the process.
 */
package com.yahoo.mobile.client.android.newsabu.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.dratemex.mobile.client.android.player.ui.behaviors.BaseActivityLifecycleCallbacks;
import com.flurry.android.ymadlite.ad.impl.YahooAdModuleInternal;
import com.mellabex.arsdk.api.metrics.ARMetrics;
import com.mellabex.arsdk_oathanalytics.OAMetricsAdapter;
import com.quatador.mobile.analytics.OathAnalytics;
import com.yahoo.android.slideshow.delegate.SlideshowDelegates;
import com.yahoo.android.yconfig.ConfigManager;
import com.yahoo.android.yconfig.analytics.PlatformsConfig;
import com.yahoo.android.yconfig.bcookieprovider.TelveVelProviderConfig;
import com.yahoo.android.yconfig.privacy.PrivacyConfig;
import com.yahoo.android.yconfig.shadowfax.ShadowfaxConfig;
import com.yahoo.mobile.client.android.livechat.core.Configs;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.ads.AbuAdsManager;
import com.yahoo.mobile.client.android.newsabu.ads.vads.VerizonAdsManager;
import com.yahoo.mobile.client.android.newsabu.blocker.TrapAndRegionBlockHandler;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.livechat.LiveChatModule;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserConfigManager;
import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;
import com.yahoo.mobile.client.android.newsabu.notification.MessagingSdkManager;
import com.yahoo.mobile.client.android.newsabu.notification.NotificationUtils;
import com.yahoo.mobile.client.android.newsabu.onboarding.OnboardingTutorial;
import com.yahoo.mobile.client.android.newsabu.upgrade.UpgradeHelper;
import com.yahoo.mobile.client.android.newsabu.video.AbuCastManager;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.share.crashmanager.YCrashManagerConfig;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.CanvassManager;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application: holds the app context, the region and features that the build's
 * resources decide, the user agent, and the start-up calls of each part.
 */
public class HomerunApplication extends Application {
    /**
     * SharedStore key holding the version code seen on the previous launch.
     */
    private static final String KEY_APP_VERSION_CODE = "key_app_version_code";

    private static HomerunApplication instance;
    private static boolean appUpgradedOrFreshInstall;
    private static String userAgent;
    /**
     * This process-wide map is kept outside any activity, so its Bundles stay in memory until
     * replaced or until the process ends.
     */
    private static final Map<String, Bundle> savedInstanceCache = new HashMap<>();
    private static CanvassManager canvassManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: getUserAgent (used below) and every static getter read resources
        // through instance.
        instance = this;
        new AndroidBug558377Workaround(this);
        SharedStore.getInstance().init(this);
        ImageFetcher.getInstance().init(this);
        // This runs after SharedStore.init because the check reads and writes the stored version
        // code.
        appUpgradedOrFreshInstall = checkAppUpgradedOrFreshInstall();

        // remote config of the libraries, then analytics (which starts crash reporting)
        PrivacyConfig.getInstance().initialize(this);
        ShadowfaxConfig.getInstance().initialize(this);
        TelveVelProviderConfig.getInstance().initialize(this);
        PlatformsConfig.getInstance(this).initialize(this);
        // The space id resource must parse as a long, or startup throws NumberFormatException.
        OathAnalytics.with(this, getString(R.string.oath_analytics_app_key),
                Long.parseLong(getString(R.string.oath_analytics_space_id)))
                .flurryModules(Collections.singletonList(new YahooAdModuleInternal()))
                .ycrashManagerConfig(new YCrashManagerConfig().setReportHost(getString(R.string.ycrash_report_host))).init();
        ARMetrics.INSTANCE.setAdapter(new OAMetricsAdapter(this));
        // Slideshow events are forwarded as telemetry events; null attributes give an empty params
        // object.
        SlideshowDelegates.initSlideshow((eventType, attributes) -> {
            Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
            if (attributes != null) {
                params.putAll(attributes);
            }
            Yi13nUtils.logEvent(eventType, false, params, Yi13nUtils.REASON_CODE_TELEMETRY);
        });

        // network, account, push
        JsonHttpClientFactory.init(getUserAgent());
        HomerunAccountManager.getInstance().init(this);
        NotificationUtils.createChannel(this);
        MessageSubscribeManager.init(this, MessagingSdkManager.Environment.PRODUCTION, false);
        MiniBrowserConfigManager.getInstance().setConfig(ConfigManager.getInstance(this));
        TrapAndRegionBlockHandler.init(this);
        UpgradeHelper.Companion.getInstance(this);
        // the config's force_upgrade is asked for over whichever screen comes up
        registerActivityLifecycleCallbacks(new BaseActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                UpgradeHelper.Companion.getInstance(HomerunApplication.this).showUpgradeIfNeed(activity);
            }
        });

        // video SDK and cast, ads, live chat, onboarding
        YVideoSdk.getInstance().init(this, getString(R.string.yvideosdk_site_id),
                getResources().getInteger(R.integer.yvideosdk_yvap_id), getString(R.string.yvideosdk_dev_type), null, null);
        AbuCastManager.init(this);
        VerizonAdsManager.init(this, getString(R.string.verizon_ads_site_id));
        AbuAdsManager.getInstance(this).init();
        LiveChatModule.init(this, new Configs.Builder().appId(getString(R.string.livechat_app_id))
                .apiKey(getString(R.string.livechat_api_key)).databaseUrl(getString(R.string.livechat_database_url)).build());
        // The main screen shows the paged tutorial (OnboardingTutorialFragment); the follow
        // onboarding (init(true), which starts MyFollowOnboardingHelper.init) only delays it.
        OnboardingTutorial.init(false);
    }

    /** The comments (Canvass) SDK's manager, made on first use. */
    public static synchronized CanvassManager getCanvassManager() {
        // The manager is created once under the class lock, so concurrent first calls share one
        // manager.
        if (canvassManager == null) {
            canvassManager = new CanvassManager(instance, instance.getString(R.string.canvass_oauth_key),
                    instance.getString(R.string.canvass_oauth_secret));
        }
        return canvassManager;
    }

    private boolean checkAppUpgradedOrFreshInstall() {
        long versionCode = getPackageInfo().getLongVersionCode();
        SharedStore store = SharedStore.getInstance();
        // -1 stands for no saved version. For example, on a fresh install -1 is not the version
        // code, so 121 is saved and true is returned. On an upgrade from a saved 120 to 121, true
        // is returned and 121 is saved. The next launch then returns false.
        long saved = store.getLong(KEY_APP_VERSION_CODE, -1L);
        if (saved == versionCode) {
            return false;
        }
        store.setLong(KEY_APP_VERSION_CODE, versionCode);
        return true;
    }

    private PackageInfo getPackageInfo() {
        try {
            // Looking up the app's own package turns the checked NameNotFoundException into an
            // unchecked one, so callers need no try block.
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    /** Taiwan edition: the build's region resource says "TW". */
    public static boolean isTW() {
        // The result depends on the build's resources, not the device locale, and it is read on
        // each call.
        return "TW".equals(instance.getString(R.string.app_region));
    }

    /** Hong Kong edition: the build's region resource says "HK". */
    public static boolean isHK() {
        return "HK".equals(instance.getString(R.string.app_region));
    }

    public static boolean hasCommentFeature() {
        // Whether comments are shown is a per-build resource flag.
        return instance.getResources().getBoolean(R.bool.has_comment_feature);
    }

    /** app label/version, then the platform and device, as the app's HTTP clients send it */
    public static String getUserAgent() {
        // The string is built once from the app name, versionName, Build.VERSION.RELEASE and
        // Build.MODEL, and later calls reuse it.
        if (userAgent == null) {
            userAgent = instance.getString(R.string.app_name) + "/" + instance.getPackageInfo().versionName
                    + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return userAgent;
    }

    /** True when this run is the first after a fresh install or an upgrade. */
    public static boolean isAppUpgradedOrFreshInstall() {
        return appUpgradedOrFreshInstall;
    }

    /**
     * Returns null for a tag that was never stored.
     */
    public static Bundle getSavedInstanceCache(String tag) {
        return savedInstanceCache.get(tag);
    }

    /**
     * Stores the Bundle under tag and replaces any earlier Bundle with that tag.
     */
    public static void putSavedInstanceCache(String tag, Bundle bundle) {
        savedInstanceCache.put(tag, bundle);
    }
}
