/*
 * Declares the three Nielsen values as abstract getters; builder() hands out an implementation
 * builder whose setters chain and whose build() gives the config.
 */
package com.dratemex.mobile.client.android.videoconfig;

import androidx.annotation.Nullable;

/**
 * The app's Nielsen measurement settings given to the video SDK at start-up.
 */
public abstract class AnalyticsConfig {

    @Nullable
    public abstract String getNielsenAppId();

    @Nullable
    public abstract String getNielsenAppName();

    @Nullable
    public abstract String getNielsenAppVersion();

    /**
     * Each call returns a new builder instance, so separately built configs share no settings.
     */
    public static Builder builder() {
        return new NielsenAnalyticsConfigImpl.NielsenAnalyticsConfigBuilderImpl();
    }

    public abstract static class Builder {
        public abstract Builder setNielsenAppId(String nielsenAppId);

        public abstract Builder setNielsenAppName(String nielsenAppName);

        public abstract Builder setNielsenAppVersion(String nielsenAppVersion);

        public abstract AnalyticsConfig build();
    }
}
