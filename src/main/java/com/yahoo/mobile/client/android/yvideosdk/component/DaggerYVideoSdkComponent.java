/*
 * Dagger component implementation in which the constructor wraps every binding in
 * DoubleCheck.provider. Each object is therefore created lazily on its first getter call, and the
 * same instance is returned after that. The Builder requires both modules and passes them to the
 * constructor, and getters only call get on the matching provider. Bindings that need a context
 * call contextProvider.get inside their lambda, so asking for the feature manager, cast popout
 * manager or error codes also creates the cached context if it is not there yet.
 */
package com.yahoo.mobile.client.android.yvideosdk.component;

import android.content.Context;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemDelegate;
import com.dratemex.mobile.client.android.player.VideoCacheManager;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager;
import com.yahoo.mobile.client.android.yvideosdk.CastPopoutManager;
import com.yahoo.mobile.client.android.yvideosdk.PopOutManager;
import com.yahoo.mobile.client.android.yvideosdk.YVideoErrorCodes;
import com.yahoo.mobile.client.android.yvideosdk.cast.CastManager;
import com.yahoo.mobile.client.android.yvideosdk.infrastructure.closed_captions.YSystemClosedCaptionSupport;
import com.yahoo.mobile.client.android.yvideosdk.modules.CommonModule;
import com.yahoo.mobile.client.android.yvideosdk.modules.YVideoSdkAppModule;
import com.yahoo.mobile.client.android.yvideosdk.network.SapiService;
import com.yahoo.mobile.client.android.yvideosdk.network.retrofit.YVideoOkHttp;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

/**
 * The component Dagger builds from YVideoSdkComponent over YVideoSdkAppModule and CommonModule, in
 * the form the generator gives it: one cached provider per singleton binding.
 */
public final class DaggerYVideoSdkComponent implements YVideoSdkComponent {

    private final Provider<Context> contextProvider;
    private final Provider<FeatureManager> featureManagerProvider;
    private final Provider<CastManager> castManagerProvider;
    private final Provider<CastPopoutManager> castPopoutManagerProvider;
    private final Provider<PopOutManager> popOutManagerProvider;
    private final Provider<YSystemClosedCaptionSupport> closedCaptionSupportProvider;
    private final Provider<MediaItemDelegate> mediaItemDelegateProvider;
    private final Provider<SapiService> sapiServiceProvider;
    private final Provider<VideoCacheManager> videoCacheManagerProvider;
    private final Provider<YVideoOkHttp> videoOkHttpProvider;
    private final Provider<Boolean> isYCrashManagerProvider;
    private final Provider<YVideoErrorCodes> errorCodesProvider;

    /**
     * Nothing is built here. Each lambda or method reference runs at most once, on the first get
     * of its provider, with DoubleCheck guarding against two threads building it at the same time.
     */
    private DaggerYVideoSdkComponent(YVideoSdkAppModule appModule, CommonModule commonModule) {
        contextProvider = DoubleCheck.provider(appModule::getContext);
        featureManagerProvider = DoubleCheck.provider(() -> commonModule.provideFeatureManager(contextProvider.get()));
        castManagerProvider = DoubleCheck.provider(commonModule::provideCastManager);
        // Receives the cached CastManager from castManagerProvider, so the popout manager shares
        // one cast manager instance with every other user of that provider.
        castPopoutManagerProvider = DoubleCheck.provider(() -> new CastPopoutManager(contextProvider.get(), castManagerProvider.get()));
        // PopOutManager and SapiService are built by their constructors directly, without a module
        // method.
        popOutManagerProvider = DoubleCheck.provider(PopOutManager::new);
        closedCaptionSupportProvider = DoubleCheck.provider(commonModule::provideSystemClosedCaptionSupport);
        mediaItemDelegateProvider = DoubleCheck.provider(commonModule::provideMediaItemDelegate);
        sapiServiceProvider = DoubleCheck.provider(SapiService::new);
        videoCacheManagerProvider = DoubleCheck.provider(appModule::provideVideoCacheManager);
        videoOkHttpProvider = DoubleCheck.provider(commonModule::provideVideoOkHttp);
        isYCrashManagerProvider = DoubleCheck.provider(commonModule::provideIsYCrashManager);
        errorCodesProvider = DoubleCheck.provider(() -> commonModule.provideYVideoErrorCodes(contextProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Context getContext() {
        return contextProvider.get();
    }

    @Override
    public FeatureManager getFeatureManager() {
        return featureManagerProvider.get();
    }

    @Override
    public CastPopoutManager getCastPopoutManager() {
        return castPopoutManagerProvider.get();
    }

    @Override
    public PopOutManager getPopOutManager() {
        return popOutManagerProvider.get();
    }

    @Override
    public YSystemClosedCaptionSupport getClosedCaptionSupport() {
        return closedCaptionSupportProvider.get();
    }

    @Override
    public MediaItemDelegate getMediaItemDelegate() {
        return mediaItemDelegateProvider.get();
    }

    @Override
    public SapiService getNetworkHelper() {
        return sapiServiceProvider.get();
    }

    @Override
    public VideoCacheManager getVideoCacheManager() {
        return videoCacheManagerProvider.get();
    }

    @Override
    public YVideoOkHttp getVideoOkHtttp() {
        return videoOkHttpProvider.get();
    }

    @Override
    public boolean getIsYCrashManagerAvailable() {
        // The cached Boolean is unboxed on each call.
        return isYCrashManagerProvider.get();
    }

    @Override
    public YVideoErrorCodes getYVideoErrorCodes() {
        return errorCodesProvider.get();
    }

    public static final class Builder {
        private YVideoSdkAppModule yVideoSdkAppModule;
        private CommonModule commonModule;

        private Builder() {
        }

        public Builder yVideoSdkAppModule(YVideoSdkAppModule module) {
            // A null module is rejected here at once instead of at build time.
            yVideoSdkAppModule = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder commonModule(CommonModule module) {
            commonModule = Preconditions.checkNotNull(module);
            return this;
        }

        public YVideoSdkComponent build() {
            // Throws if a module was never set, so a built component always has both modules.
            // Calling build twice gives two components with separate caches.
            Preconditions.checkBuilderRequirement(yVideoSdkAppModule, YVideoSdkAppModule.class);
            Preconditions.checkBuilderRequirement(commonModule, CommonModule.class);
            return new DaggerYVideoSdkComponent(yVideoSdkAppModule, commonModule);
        }
    }
}
