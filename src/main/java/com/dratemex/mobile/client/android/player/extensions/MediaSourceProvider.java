/*
 * Turns a media item's streaming url into a player source chosen by the url path's extension, and
 * offers static checks on an item's url that other sources use before building one. Each call
 * builds a new data source factory from the factory provider and, when an event listener is set,
 * registers it on the new source with the given handler.
 */
package com.dratemex.mobile.client.android.player.extensions;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Source;
import com.dratemex.mobile.client.android.player.SimpleVDMSPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Makes the stream source of a media item: HLS for .m3u8 streams, DASH for .mpd, progressive for
 * anything else; each is tagged with its media item and reports its loads to the player.
 */
public class MediaSourceProvider {
    public final DataSourceFactoryProvider dataSourceFactoryProvider;
    public final Handler handler;
    public final MediaSourceEventListener eventListener;

    public MediaSourceProvider(DataSourceFactoryProvider dataSourceFactoryProvider, Handler handler,
                               MediaSourceEventListener eventListener) {
        this.dataSourceFactoryProvider = dataSourceFactoryProvider;
        this.handler = handler;
        this.eventListener = eventListener;
    }

    /**
     * Null when the item or its source is null.
     */
    @Nullable
    public static String getStreamingUrl(@Nullable MediaItem mediaItem) {
        Source source = mediaItem == null ? null : mediaItem.getSource();
        return source == null ? null : source.getStreamingUrl();
    }

    /**
     * False for a null item, a null source, or a null or empty url.
     */
    public static boolean hasStream(@Nullable MediaItem mediaItem) {
        return !TextUtils.isEmpty(getStreamingUrl(mediaItem));
    }

    public static boolean isHls(@Nullable MediaItem mediaItem) {
        String url = getStreamingUrl(mediaItem);
        return url != null && SimpleVDMSPlayer.EXT_HLS.equals(extension(url));
    }

    /**
     * Uses only the last path segment, so a query is ignored: a path ending in master.M3U8
     * followed by a query gives m3u8. No segment or no dot gives an empty string, which matches
     * neither HLS nor DASH.
     */
    private static String extension(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
    }

    public MediaSource createMediaSource(MediaItem mediaItem) {
        return createMediaSource(getStreamingUrl(mediaItem), mediaItem);
    }

    /** A source of the stream at the url (an item's, or a break item's ad media), tagged with what it plays. */
    public MediaSource createMediaSource(@Nullable String url, Object tag) {
        // A null url becomes an empty uri, whose empty extension selects the progressive source.
        Uri uri = Uri.parse(url == null ? "" : url);
        DataSource.Factory dataSourceFactory = dataSourceFactoryProvider.createDataSourceFactory();
        MediaSource mediaSource;
        // Same extension rule as isHls, applied to the parsed uri.
        String extension = extension(uri.toString());
        if (SimpleVDMSPlayer.EXT_HLS.equals(extension)) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setTag(tag).createMediaSource(uri);
        } else if (SimpleVDMSPlayer.EXT_DASH.equals(extension)) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).setTag(tag).createMediaSource(uri);
        } else {
            // Anything that is neither HLS nor DASH is loaded as a progressive file by extractors.
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).setTag(tag).createMediaSource(uri);
        }
        // The listener gets the new source's load events on the handler's thread.
        if (eventListener != null) {
            mediaSource.addEventListener(handler, eventListener);
        }
        return mediaSource;
    }
}
