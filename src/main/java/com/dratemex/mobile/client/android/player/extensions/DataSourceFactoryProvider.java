/*
 * Holds the network client, user agent, bandwidth meter and data source listener, and builds from
 * them a fresh OkHttp data source factory each time a media source needs one.
 */
package com.dratemex.mobile.client.android.player.extensions;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.player.VideoCacheManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.YDataSourceListener;
import com.google.android.exoplayer2.upstream.YOkHttpDataSourceFactory;

import okhttp3.OkHttpClient;

/** Makes the data source factories the player's media sources load their streams with: OkHttp, measured by the bandwidth meter. */
public class DataSourceFactoryProvider {
    public final OkHttpClient okHttpClient;
    public final Context context;
    /**
     * Passed to every factory built here, so all of them share one meter.
     */
    public final DefaultBandwidthMeter bandwidthMeter;
    /**
     * Passed to every factory built here.
     */
    public final YDataSourceListener dataSourceListener;
    @Nullable
    public final VideoCacheManager cacheManager;
    public final int mp4CacheSize;
    public final String userAgent;

    public DataSourceFactoryProvider(OkHttpClient okHttpClient, Context context, DefaultBandwidthMeter bandwidthMeter,
                                     YDataSourceListener dataSourceListener, @Nullable VideoCacheManager cacheManager,
                                     int mp4CacheSize, String userAgent) {
        this.okHttpClient = okHttpClient;
        this.context = context;
        this.bandwidthMeter = bandwidthMeter;
        this.dataSourceListener = dataSourceListener;
        this.cacheManager = cacheManager;
        this.mp4CacheSize = mp4CacheSize;
        this.userAgent = userAgent;
    }

    /**
     * Builds a new factory on every call rather than sharing one, so each media source gets its
     * own; the client, user agent, bandwidth meter and listener are shared by all of them.
     */
    public DataSource.Factory createDataSourceFactory() {
        return new YOkHttpDataSourceFactory(okHttpClient, userAgent, bandwidthMeter, null, null,
                dataSourceListener, null, null);
    }
}
