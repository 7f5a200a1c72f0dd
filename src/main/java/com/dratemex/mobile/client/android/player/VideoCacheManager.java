package com.dratemex.mobile.client.android.player;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Class managing all of the Video Caches.
 */
public class VideoCacheManager {

    @VisibleForTesting
    public static final String CACHE_FILENAME = "com.yahoo.videosdk.cache.dat";

    /**
     * 50 MiB (52,428,800 bytes) and 1 MiB (1,048,576 bytes). getDefaultCacheConfiguration() reads
     * these, and setDefaultCacheConfiguration() overwrites them.
     */
    public int defaultCacheSizeBytes = 50 * 1024 * 1024;
    public int defaultChunkSizeBytes = 1024 * 1024;

    @NonNull
    public final Context context;

    public final SharedPreferences preferences;
    /**
     * Keyed by configuration type. A later factory with the same type replaces the earlier one.
     */
    public final Map<String, CacheConfiguration.Factory> supportedFactories = new HashMap<>();
    /**
     * In-memory configurations keyed by cache name. Each is filled on the first
     * createCachingDataSource() call for that name.
     */
    public final Map<String, CacheConfiguration> cacheConfigurations = new HashMap<>();
    public File cacheDir;

    /**
     * Basic interface defining behaviour of a class managing a single Video Cache.
     */
    public abstract static class CacheConfiguration {

        public abstract String getCacheConfigurationType();
        public abstract void attach(final Context context, final VideoCacheManager manager);
        public abstract String exportAsString();

        public abstract DataSource createCachingDataSource(final String cacheName,
                                                           final DataSource upstream);

        /** Factory interface used for creating instances of CacheConfiguration. */
        public abstract static class Factory<T extends CacheConfiguration> {
            public abstract String getCacheConfigurationType();
            public abstract @Nullable
            T newInstance(final String metaData);
        }
    }


    /**
     * Constructor.
     *
     * @param context android context to be used for operations that needs it
     */
    public VideoCacheManager(@NonNull final Context context) {
        this.context = context;
        // Registrations persist in private preferences. Each managed name stores its exported
        // configuration under the name itself and its type under "type_" followed by the name.
        preferences = context.getSharedPreferences(CACHE_FILENAME, Context.MODE_PRIVATE);
        // Registers the default factory, without which caches stored with the default type could
        // not be rebuilt.
        setDefaultCacheConfiguration("videos", 50 * 1024 * 1024, 1024 * 1024);
    }

    /**
     * Add new cache configuration to the supported cache configurations.
     *
     * @param cacheConfigurationFactory cache configuration to be added
     */
    public void addSupportedCacheConfiguration(@NonNull final CacheConfiguration.Factory cacheConfigurationFactory) {
        supportedFactories.put(cacheConfigurationFactory.getCacheConfigurationType(), cacheConfigurationFactory);
    }

    /**
     * Returns a caching data source for the given cache name and an upstream data source.
     * Null is returned if the cache with the given name doesn't have
     * any supported cache configuration associated.
     *
     * @param cacheName cache name to use for creating the caching data source
     * @param upstream  upstream data source to use for creating the caching data source
     * @return cache Data source
     */
    @Nullable
    public DataSource createCachingDataSource(final String cacheName, final DataSource upstream) {
        // A name counts as managed only if it has a preferences entry, so registrations outlive
        // this instance.
        if (!isManaging(cacheName)) {
            return null;
        }

        if (cacheConfigurations.containsKey(cacheName)) {
            return cacheConfigurations.get(cacheName).createCachingDataSource(cacheName, upstream);
        }

        // Both keys must be present. If either is missing, no data source is returned.
        String type = preferences.getString("type_" + cacheName, null);
        String metadata = preferences.getString(cacheName, null);
        if (type == null || metadata == null) {
            return null;
        }

        // The stored type needs a factory registered on this instance before this call. Factories
        // are held only in memory.
        CacheConfiguration.Factory factory = supportedFactories.get(type);
        if (factory == null) {
            return null;
        }
        CacheConfiguration cacheConfiguration = factory.newInstance(metadata);

        // A factory may reject the metadata. In that case nothing is cached, so the next call
        // tries again.
        if (cacheConfiguration == null) {
            return null;
        }
        cacheConfigurations.put(cacheName, cacheConfiguration);

        return cacheConfiguration.createCachingDataSource(cacheName, upstream);
    }

    /**
     * Returns the default cache configuration.
     *
     * @return the default cache configuration associated with this VideoCacheManager
     */
    @NonNull
    public DefaultCacheConfiguration getDefaultCacheConfiguration() {
        // Built fresh from the current fields on every call. Changing the defaults affects later
        // manage() calls but not names already stored.
        return new DefaultCacheConfiguration(cacheDir,
                                             defaultCacheSizeBytes,
                                             defaultChunkSizeBytes);
    }

    /**
     * Returns whether this cache manager is managing a cache with the given name.
     *
     * @param cacheName cache name
     * @return true if this cache manager is managing the cache with the given name; false otherwise
     */
    public boolean isManaging(final String cacheName) {
        return preferences.contains(cacheName);
    }

    /**
     * Manage a cache with the given name using the default cache configuration.
     *
     * @param cacheName cache name to be managed by this cache manager
     */
    public void manage(@NonNull final String cacheName) {
        manage(cacheName, getDefaultCacheConfiguration());
    }

    /**
     * Sets the default cache configuration.
     *
     * @param dirName         Directory name, relative to context.getCacheDir()
     * @param cacheSizeBytes  default Cache Size in Bytes
     * @param chunkSizeBytes  default Chunk Size in Bytes
     */
    public void setDefaultCacheConfiguration(@NonNull String dirName,
                                int cacheSizeBytes,
                                int chunkSizeBytes) {
        // The directory is relative to the app cache dir. mkdir() creates only the last path
        // segment and leaves an existing directory as it is.
        cacheDir = new File(context.getCacheDir(), dirName);
        cacheDir.mkdir();
        this.defaultCacheSizeBytes = cacheSizeBytes;
        this.defaultChunkSizeBytes = chunkSizeBytes;
        addSupportedCacheConfiguration(new DefaultCacheConfiguration.Factory());
    }

    /**
     * Manage a cache with the given name using a given cache configuration.
     *
     * @param cacheName        cache name to be managed by this cache manager
     * @param cacheConfiguration cache configuration to be used for this cache
     */
    public void manage(@NonNull final String cacheName,
                @NonNull final CacheConfiguration cacheConfiguration) {
        // The first registration wins. A name that is already managed keeps its stored
        // configuration even if a different one is passed.
        if (isManaging(cacheName)) {
            return;
        }
        if (cacheConfiguration == null) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // isManaging() sees the name immediately.
        preferences.edit()
                .putString(cacheName, cacheConfiguration.exportAsString())
                .putString("type_" + cacheName,
                        cacheConfiguration.getCacheConfigurationType())
                .apply();
    }
}
