/*
 * Dagger module supplying app-wide singletons for the video SDK: audio, cast, feature
 * configuration, crash-manager availability, media item delegate, caption support, HTTP client,
 * error codes and the SDK config. Each provider is @Singleton, so Dagger calls it at most once per
 * component and reuses the result. Providers that take a Context get it from another module in the
 * graph. The config setup listener passed to the constructor is used only by the feature providers
 * built in provideFeatureManager.
 */
package com.yahoo.mobile.client.android.yvideosdk.modules;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.common.GoogleApiAvailability;
import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemDelegate;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.SapiMediaItemDelegate;
import com.dratemex.mobile.client.android.videoconfig.OathVideoConfig;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager;
import com.dratemex.mobile.client.android.videoconfig.config.FeatureProvider;
import com.dratemex.mobile.client.android.videoconfig.config.OathFeatureProvider;
import com.yahoo.mobile.client.android.yvideosdk.YAudioManager;
import com.yahoo.mobile.client.android.yvideosdk.YVideoErrorCodes;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.cast.CastManager;
import com.yahoo.mobile.client.android.yvideosdk.infrastructure.closed_captions.YSystemClosedCaptionSupport;
import com.yahoo.mobile.client.android.yvideosdk.network.retrofit.YVideoOkHttp;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@dagger.Module
public class CommonModule {
    /**
     * Handed to each OathFeatureProvider created when the SDK has no config provider of its own.
     */
    private final FeatureProvider.ConfigSetupListener configSetupListener;

    public CommonModule(FeatureProvider.ConfigSetupListener configSetupListener) {
        this.configSetupListener = configSetupListener;
    }

    @Singleton
    @Provides
    public YAudioManager provideAudioManager(Context context) {
        return new YAudioManager(context);
    }

    @Singleton
    @Provides
    public CastManager provideCastManager() {
        // Returns the CastManager's own shared instance instead of building one, so this binding
        // is whatever getInstance hands back on the first request.
        return CastManager.getInstance();
    }

    @Singleton
    @Provides
    public FeatureManager provideFeatureManager(Context context) {
        FeatureManager featureManager;

        // A config provider registered on the SDK takes precedence. When getVSDKConfigProvider
        // returns null, a new OathFeatureProvider is built from the context, the setup listener
        // and fixed client name and version strings.
        if (YVideoSdk.getInstance().getVSDKConfigProvider() != null) {
            // getVSDKConfigProvider is called a second time here, so the null check above relies
            // on it returning the same non-null provider again.
            featureManager = new FeatureManager(context, YVideoSdk.getInstance().getVSDKConfigProvider(), GoogleApiAvailability.getInstance());

        } else if (isOathConfigPresent()) {
            featureManager = new FeatureManager(context, new OathFeatureProvider(context, configSetupListener, "vsdk-android", "8.20.2"), GoogleApiAvailability.getInstance());

        } else {
            featureManager = new FeatureManager(context, new OathFeatureProvider(context, configSetupListener, "vsdk-android", "8.20.2"), GoogleApiAvailability.getInstance());
        }

        return featureManager;
    }

    /**
     * Bound under the name YCrashManager, so consumers inject a boolean telling whether the crash
     * manager class could be reached at runtime.
     */
    @Singleton
    @Provides
    @Named("YCrashManager")
    @Nullable
    public boolean provideIsYCrashManager() {
        // Starts false, so the method reports the crash manager as unavailable when the read below
        // throws.
        boolean isYCrashManagerAvailable = false;

        try {
            // keeps the checked catch below valid for the compiler
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // Reading a static field of YCrashManager makes the class load. If that succeeds, the
            // next line sets the flag true.
            String versionName = YCrashManager.SDK_VERSION_NUMBER;
            isYCrashManagerAvailable = true;
        } catch (ClassNotFoundException e) {
            // class is not present, so it is reported as unavailable
        }

        return isYCrashManagerAvailable;
    }

    @Singleton
    @Provides
    public MediaItemDelegate provideMediaItemDelegate() {
        return new SapiMediaItemDelegate();
    }

    @Singleton
    @Provides
    public YSystemClosedCaptionSupport provideSystemClosedCaptionSupport()  {
        return new YSystemClosedCaptionSupport();
    }

    @Singleton
    @Provides
    public YVideoOkHttp provideVideoOkHttp() {
        return new YVideoOkHttp();
    }

    @Singleton
    @Provides
    public YVideoErrorCodes provideYVideoErrorCodes(Context context) {
        return new YVideoErrorCodes(context);
    }

    @Singleton
    @Provides
    public OathVideoConfig provideYVideoSdkOptions(YVideoSdk yVideoSdk) {
        // Delegates to the SDK instance bound in the app module. Because the binding is
        // @Singleton, later injections keep the object getConfig returned on the first request.
        return yVideoSdk.getConfig();
    }

    private boolean isOathConfigPresent() {
        return true;
    }

}
