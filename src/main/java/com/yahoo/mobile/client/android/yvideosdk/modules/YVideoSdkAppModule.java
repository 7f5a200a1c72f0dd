/*
 * Dagger module at the root of the SDK graph. It supplies the Application and its application
 * context, the SDK instance it was built with, and system services, location and cache objects
 * derived from them. Every binding is @Singleton, so all consumers in the component share one
 * instance of each. Other modules, such as CommonModule, take the Context and YVideoSdk bound here
 * as provider parameters.
 */
package com.yahoo.mobile.client.android.yvideosdk.modules;

import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.accessibility.AccessibilityManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.dratemex.mobile.client.android.player.VideoCacheManager;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * API dependencies for the framework
 */
@dagger.Module
public class YVideoSdkAppModule {
    private final Application mApp;

    private final YVideoSdk yVideoSdk;

    public YVideoSdkAppModule(YVideoSdk yVideoSdk, Application app) {
        this.yVideoSdk = yVideoSdk;
        this.mApp = app;
    }

    @Singleton
    @Provides
    public Application getApp() {
        return mApp;
    }

    @Singleton
    @Provides
    public Context getContext() {
        // Returns the application context rather than the Application object itself, and the two
        // are bound as separate types. The system services below are looked up from this context.
        return mApp.getApplicationContext();
    }

    @Singleton
    @Provides
    public AccessibilityManager provideAccessibilityManager(Context context) {
        // getSystemService returns Object, so each service is cast to its manager type. Whatever
        // the platform returns, including null, is passed through unchanged.
        return (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    @Singleton
    @Provides
    public ConnectivityManager provideConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Singleton
    @Provides
    public DisplayManager provideDisplayManager(Context context) {
        return (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    @Singleton
    @Provides
    public LocationManager provideLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Singleton
    @Provides
    public VideoCacheManager provideVideoCacheManager() {
        // Calls getApp directly instead of taking an injected parameter. It yields the same stored
        // Application either way.
        return new VideoCacheManager(getApp());
    }

    @Singleton
    @Provides
    public YVideoSdk provideVideoSdk() {
        return this.yVideoSdk;
    }

    @Singleton
    @Provides
    public FusedLocationProviderClient providesFusedLocationProviderClient(Context context) {
        // Built from the injected application context, and held once per component like the other
        // bindings here.
        return new FusedLocationProviderClient(context);
    }
}
