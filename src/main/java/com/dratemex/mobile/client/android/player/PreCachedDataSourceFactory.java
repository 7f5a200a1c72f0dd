/*
 * Gives ExoPlayer a new PreCachedDataSource for each request, wrapping a fresh source from the
 * upstream factory, while every source shares this factory's VideoCacheManager.
 */
package com.dratemex.mobile.client.android.player;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

public class PreCachedDataSourceFactory implements DataSource.Factory {
    public final DataSource.Factory upstreamFactory;
    public final VideoCacheManager cacheManager;

    public PreCachedDataSourceFactory(Context context, DataSource.Factory upstreamFactory, VideoCacheManager cacheManager) {
        this.upstreamFactory = upstreamFactory;
        this.cacheManager = cacheManager;
    }

    @Override
    public DataSource createDataSource() {
        return new PreCachedDataSource(upstreamFactory.createDataSource(), cacheManager);
    }
}
