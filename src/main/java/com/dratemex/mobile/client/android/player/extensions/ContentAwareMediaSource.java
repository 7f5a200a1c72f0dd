/*
 * Wraps a resolved item's source so the playlist sees one source tagged with its media item.
 * Period, listener and lifecycle calls go straight to the inner source, except that timeline
 * refreshes are re-sent with this wrapper as their source. Ad queries reach the inner source only
 * when it is an ad-aware source; for any other source they answer with defaults.
 */
package com.dratemex.mobile.client.android.player.extensions;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/** A resolved media item's source in the playlist: the source, with the media item it plays. */
public class ContentAwareMediaSource implements MediaSource {
    /**
     * The wrapped source; every period and event listener call is passed to it.
     */
    public final MediaSource mediaSource;
    public final MediaItem mediaItem;

    public ContentAwareMediaSource(MediaSource mediaSource, MediaItem mediaItem) {
        this.mediaSource = mediaSource;
        this.mediaItem = mediaItem;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * An ad-aware inner source answers for the part playing now; any other source is judged by the
     * media item's streaming url.
     */
    public boolean isCurrentSourceHls() {
        if (mediaSource instanceof AdMediaItemMediaSource) {
            return ((AdMediaItemMediaSource) mediaSource).isCurrentSourceHls();
        }
        return MediaSourceProvider.isHls(mediaItem);
    }

    /**
     * Zero for any inner source that is not ad-aware, meaning the period starts at the window's
     * start.
     */
    public long getPeriodStartOffsetUs(int period) {
        return mediaSource instanceof AdMediaItemMediaSource
                ? ((AdMediaItemMediaSource) mediaSource).getPeriodStartOffsetUs(period) : 0;
    }

    public long getAdPeriodOffsetUs(int period, int adGroup, int ad) {
        return mediaSource instanceof AdMediaItemMediaSource
                ? ((AdMediaItemMediaSource) mediaSource).getAdPeriodOffsetUs(period, adGroup, ad) : 0;
    }

    /**
     * Re-sends the timeline only through an ad-aware inner source; for any other source this does
     * nothing.
     */
    public void maybeNotifyTimeline() {
        if (mediaSource instanceof AdMediaItemMediaSource) {
            ((AdMediaItemMediaSource) mediaSource).maybeNotifyTimeline();
        }
    }

    /**
     * Tagged with the media item rather than the inner source's tag, so the player's timeline
     * windows carry the item.
     */
    @Nullable
    @Override
    public Object getTag() {
        return mediaItem;
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        mediaSource.addEventListener(handler, eventListener);
    }

    @Override
    public void removeEventListener(MediaSourceEventListener eventListener) {
        mediaSource.removeEventListener(eventListener);
    }

    /** Hands the inner source's timelines on as this source's. */
    @Nullable
    private SourceInfoRefreshListener innerListener;

    @Override
    public synchronized void prepareSource(SourceInfoRefreshListener listener, @Nullable TransferListener mediaTransferListener) {
        // The inner source reports with itself as the source; the wrapper puts itself in that
        // place so the caller's listener matches the refresh to the source it prepared. The lambda
        // is kept so release can hand the same instance back.
        innerListener = (source, timeline, manifest) -> listener.onSourceInfoRefreshed(this, timeline, manifest);
        mediaSource.prepareSource(innerListener, mediaTransferListener);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        mediaSource.maybeThrowSourceInfoRefreshError();
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return mediaSource.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        mediaSource.releasePeriod(mediaPeriod);
    }

    @Override
    public synchronized void releaseSource(SourceInfoRefreshListener listener) {
        // The inner source is released with the listener it was prepared with; clearing it makes a
        // second release, or one before prepare, do nothing.
        if (innerListener != null) {
            mediaSource.releaseSource(innerListener);
            innerListener = null;
        }
    }
}
