/*
 * Dagger component interface for the SDK object graph. It lists the objects the graph hands out,
 * each through a no-argument getter, and names the two modules that supply their bindings. Because
 * it is @Singleton, singleton-scoped bindings live once per component instance;
 * DaggerYVideoSdkComponent implements it.
 */
package com.yahoo.mobile.client.android.yvideosdk.component;

import android.content.Context;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemDelegate;
import com.dratemex.mobile.client.android.player.VideoCacheManager;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager;
import com.yahoo.mobile.client.android.yvideosdk.CastPopoutManager;
import com.yahoo.mobile.client.android.yvideosdk.PopOutManager;
import com.yahoo.mobile.client.android.yvideosdk.YVideoErrorCodes;
import com.yahoo.mobile.client.android.yvideosdk.infrastructure.closed_captions.YSystemClosedCaptionSupport;
import com.yahoo.mobile.client.android.yvideosdk.modules.CommonModule;
import com.yahoo.mobile.client.android.yvideosdk.modules.YVideoSdkAppModule;
import com.yahoo.mobile.client.android.yvideosdk.network.SapiService;
import com.yahoo.mobile.client.android.yvideosdk.network.retrofit.YVideoOkHttp;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Component;

/**
 * The SDK-wide object graph, built once by YVideoSdk.buildComponentAndInject.
 */
@Singleton
@Component(modules = {YVideoSdkAppModule.class, CommonModule.class})
public interface YVideoSdkComponent {

    Context getContext();

    FeatureManager getFeatureManager();

    CastPopoutManager getCastPopoutManager();

    PopOutManager getPopOutManager();

    YSystemClosedCaptionSupport getClosedCaptionSupport();

    MediaItemDelegate getMediaItemDelegate();

    SapiService getNetworkHelper();

    VideoCacheManager getVideoCacheManager();

    YVideoOkHttp getVideoOkHtttp();

    // The Named qualifier selects which boolean binding is meant, so it must match the name used
    // where the module provides that value.
    @Named("YCrashManager")
    boolean getIsYCrashManagerAvailable();

    YVideoErrorCodes getYVideoErrorCodes();
}
