/*
 * Builds YOkHttpDataSource instances that share the settings given at construction, including the
 * same playlist-cache and customParams map objects, so a token one source stores in customParams
 * is sent by sources that read it later. Sources are created with no content-type predicate, the
 * default-request-property setters do nothing, and getDefaultRequestProperties returns null.
 */
package com.google.android.exoplayer2.upstream;

import com.yahoo.mobile.client.android.lightraysdk.LightrayParams;

import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;

public final class YOkHttpDataSourceFactory implements HttpDataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener listener;
    private final CacheControl cacheControl;
    private final Map<String, String> localMediaPlaylistCache;
    private final LightrayParams lightrayParams;
    private final YDataSourceListener dataSourceListener;
    private Map<String, String> customParams;

    /**
     * The shorter constructors pass null for every omitted argument, which leaves out the cache,
     * the extra listener, Lightray and custom parameters.
     */
    public YOkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        this(callFactory, userAgent, listener, (CacheControl)null);
    }
    public YOkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener, CacheControl cacheControl) {
        this(callFactory, userAgent, listener, cacheControl, (Map)null);
    }

    public YOkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener, CacheControl cacheControl, Map<String, String> localMediaPlaylistCache) {
        this(callFactory, userAgent, listener, cacheControl, localMediaPlaylistCache, (YDataSourceListener)null, (LightrayParams)null, (Map)null);
    }

    /**
     * No checks here; a null call factory or empty user agent is rejected only when
     * createDataSource builds a source.
     */
    public YOkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener, CacheControl cacheControl, Map<String, String> localMediaPlaylistCache, YDataSourceListener dataSourceListener, LightrayParams lightrayParams, Map<String, String> customParams) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
        this.cacheControl = cacheControl;
        this.localMediaPlaylistCache = localMediaPlaylistCache;
        this.lightrayParams = lightrayParams;
        this.dataSourceListener = dataSourceListener;
        this.customParams = customParams;
    }

    @Override
    public void setDefaultRequestProperty(String name, String value) {
    }

    @Override
    public void clearDefaultRequestProperty(String name) {
    }

    @Override
    public void clearAllDefaultRequestProperties() {
    }

    @Override
    public HttpDataSource.RequestProperties getDefaultRequestProperties() {
        return null;
    }

    @Override
    public YOkHttpDataSource createDataSource() {
        // Each call returns a new source; its null predicate accepts any content type.
        return new YOkHttpDataSource(this.callFactory, this.userAgent, null, this.listener, this.cacheControl, this.localMediaPlaylistCache, this.dataSourceListener, this.lightrayParams, this.customParams);
    }

}
