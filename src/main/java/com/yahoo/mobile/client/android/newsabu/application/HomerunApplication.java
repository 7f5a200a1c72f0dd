package com.yahoo.mobile.client.android.newsabu.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.CanvassManager;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application: holds the app context, the region and features that the build's
 * resources decide, the user agent, and the start-up calls of each part.
 */
public class HomerunApplication extends Application {
    private static final String KEY_APP_VERSION_CODE = "key_app_version_code";

    private static HomerunApplication instance;
    private static boolean appUpgradedOrFreshInstall;
    private static String userAgent;
    private static final Map<String, Bundle> savedInstanceCache = new HashMap<>();
    private static CanvassManager canvassManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new AndroidBug558377Workaround(this);
        SharedStore.getInstance().init(this);
        ImageFetcher.getInstance().init(this);
        appUpgradedOrFreshInstall = checkAppUpgradedOrFreshInstall();
        JsonHttpClientFactory.init(getUserAgent());
        HomerunAccountManager.getInstance().init(this);
    }

    /** The comments (Canvass) SDK's manager, made on first use. */
    public static synchronized CanvassManager getCanvassManager() {
        if (canvassManager == null) {
            canvassManager = new CanvassManager(instance, instance.getString(R.string.canvass_oauth_key),
                    instance.getString(R.string.canvass_oauth_secret));
        }
        return canvassManager;
    }

    private boolean checkAppUpgradedOrFreshInstall() {
        long versionCode = getPackageInfo().getLongVersionCode();
        SharedStore store = SharedStore.getInstance();
        long saved = store.getLong(KEY_APP_VERSION_CODE, -1L);
        if (saved == versionCode) {
            return false;
        }
        store.setLong(KEY_APP_VERSION_CODE, versionCode);
        return true;
    }

    private PackageInfo getPackageInfo() {
        try {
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
        return "TW".equals(instance.getString(R.string.app_region));
    }

    /** Hong Kong edition: the build's region resource says "HK". */
    public static boolean isHK() {
        return "HK".equals(instance.getString(R.string.app_region));
    }

    public static boolean hasCommentFeature() {
        return instance.getResources().getBoolean(R.bool.has_comment_feature);
    }

    /** app label/version, then the platform and device, as the app's HTTP clients send it */
    public static String getUserAgent() {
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

    public static Bundle getSavedInstanceCache(String tag) {
        return savedInstanceCache.get(tag);
    }

    public static void putSavedInstanceCache(String tag, Bundle bundle) {
        savedInstanceCache.put(tag, bundle);
    }
}
