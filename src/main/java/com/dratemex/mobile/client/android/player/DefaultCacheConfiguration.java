/*
 * Cache configuration that routes media reads through an ExoPlayer SimpleCache stored in a
 * directory and limited by a least-recently-used evictor. createCachingDataSource creates one
 * process-wide cache on first use under a class lock and wraps the given upstream source in a
 * CacheDataSource backed by it. exportAsString and the nested Factory convert the three settings
 * to and from a '#'-separated string, so both must keep the same token order.
 */
package com.dratemex.mobile.client.android.player;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Default implementation of cache configuration.
 */
public class DefaultCacheConfiguration extends VideoCacheManager.CacheConfiguration {
    public final File cacheDirectory;
    public final int maxCacheSize;
    public final int cacheMode;

    /**
     * Static and shared by every instance: the directory and size of the first instance to create
     * a data source win, and later instances with other settings reuse that cache.
     */
    public static SimpleCache sharedCache;

    public DefaultCacheConfiguration(File cacheDirectory, int maxCacheSize, int cacheMode) {
        this.cacheDirectory = cacheDirectory;
        this.maxCacheSize = maxCacheSize;
        this.cacheMode = cacheMode;
    }

    @Override
    public void attach(Context context, VideoCacheManager videoCacheManager) {

    }

    @NonNull
    @Override
    public DataSource createCachingDataSource(String url, DataSource baseDataSource) {
        SimpleCache cache;
        // The lock is on the class because the guarded field is static; without it two threads
        // could each build a SimpleCache over the same directory.
        synchronized (DefaultCacheConfiguration.class) {
            if (sharedCache == null) {
                LeastRecentlyUsedCacheEvictor
                        evictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
                sharedCache = new SimpleCache(cacheDirectory, evictor);
            }
            cache = sharedCache;
        }
        // Flags 0 passes no CacheDataSource flags, so default read and write behaviour applies.
        return new CacheDataSource(cache, baseDataSource, 0);
    }

    @NonNull
    @Override
    public String getCacheConfigurationType() {
        return "DefaultCacheConfiguration";
    }

    @NonNull
    @Override
    public String exportAsString() {
        // Produces type#directory#maxCacheSize#cacheMode, e.g.
        // "DefaultCacheConfiguration#/tmp/video#1048576#0", which Factory.newInstance splits back
        // into tokens 0 to 3.
        return getCacheConfigurationType() + "#"
                + cacheDirectory.getPath() + "#"
                + maxCacheSize + "#"
                + cacheMode;
    }

    public static class Factory
            extends VideoCacheManager.CacheConfiguration.Factory<DefaultCacheConfiguration> {

        @Nullable
        @Override
        public DefaultCacheConfiguration newInstance(@NonNull String data) {
            // Null or empty input returns null; input with fewer than four tokens throws
            // ArrayIndexOutOfBoundsException, and non-numeric sizes throw NumberFormatException.
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            String[] tokens = data.split("#");
            // Returns null, not an error, when the leading token names another configuration type.
            if (!tokens[0].equals(getCacheConfigurationType())) {
                return null;
            }

            File cacheDirectory = new File(tokens[1]);
            int maxCacheSize = Integer.parseInt(tokens[2]);
            int cacheMode = Integer.parseInt(tokens[3]);
            return new DefaultCacheConfiguration(cacheDirectory, maxCacheSize, cacheMode);
        }

        @NonNull
        @Override
        public String getCacheConfigurationType() {
            return "DefaultCacheConfiguration";
        }
    }
}
