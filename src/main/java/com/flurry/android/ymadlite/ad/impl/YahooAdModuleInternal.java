/*
 * Registers the lite ad module with the analytics bridge. On module init it installs a
 * YahooSnoopyHelper and the ad-server URL on FlurryInternal, then raises the static initialized
 * flag that YahooNativeAdManager.fetchAd checks before any fetch.
 */
package com.flurry.android.ymadlite.ad.impl;

import android.content.Context;
import android.os.SystemClock;

import com.flurry.android.FlurryAdModule;
import com.flurry.android.bridge.IFlurryModuleBridge;
import com.flurry.android.bridge.analytics.AnalyticsBridge;
import com.flurry.android.internal.FlurryInternal;
import com.flurry.android.ymadlite.ad.impl.snoopy.YahooSnoopyHelper;
import com.quatador.mobile.analytics.performance.PerformanceUtil;

public class YahooAdModuleInternal extends IFlurryModuleBridge {
    private static final String AD_SERVER_URL = "https://adserver.example";
    private static final String YMADLITE_MODULE_NAME = "YMAdLite";
    /**
     * Starts false and is set to true only in onModuleInit.
     */
    public static boolean initialized;

    static {
        YahooAdModuleInternal.initialized = false;
    }

    public YahooAdModuleInternal() {
        super();
        AnalyticsBridge.Module.isFlurryVersionCompatible("YMAdLite", "13.3.3");
        AnalyticsBridge.Module.registerAddOn(new FlurryAdModule());
    }

    @Override
    public void onModuleDestroy() {
    }

    @Override
    public void onModuleInit(Context context) {
        // Uses the monotonic clock, so wall-clock changes cannot skew the init duration reported
        // in milliseconds below.
        long startTime = SystemClock.elapsedRealtime();
        FlurryInternal.getInstance().setSnoopyHelper(new YahooSnoopyHelper());
        FlurryInternal.getInstance().setAdServerUrl("https://adserver.example");
        // Raised only after the snoopy helper and ad-server URL have been set.
        YahooAdModuleInternal.initialized = true;
        PerformanceUtil.setExtraCustomParams("YMAdLiteSDKInit", Long.valueOf(SystemClock.elapsedRealtime() - startTime));
    }
}
