package com.dratemex.mobile.client.android.player.extensions;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemDelegate;
import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemRequest;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VideoAdsTelemetry;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One media item of the playlist until it is resolved. Deferred, it holds an empty placeholder;
 * preparing the item asks the item's delegate for its stream (unless it has one already) and puts
 * the item's content source, with its ads, in the placeholder's place. An item that resolves to no
 * stream is reported to the playlist's response listener, which may hand a corrected item back.
 */
public class MediaItemResolverMediaSource extends LazyMediaSource implements MediaItemResponseCallback {

    /** Where resolution results go: the playlist's media item response listener. */
    public interface ResponseListenerHolder {
    }

    public final MediaSourceProvider mediaSourceProvider;
    public final VideoAPITelemetryListener telemetryListener;
    public final ResponseListenerHolder responseListenerHolder;
    public MediaItem mediaItem;
    @Nullable
    public final MediaSource.SourceInfoRefreshListener sourceInfoRefreshListener;
    public final VideoAdsTelemetry videoAdsTelemetry;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean prepared;
    @Nullable
    public MediaItemRequest mediaItemRequest;

    public MediaItemResolverMediaSource(MediaSourceProvider mediaSourceProvider,
                                        VideoAPITelemetryListener telemetryListener,
                                        ResponseListenerHolder responseListenerHolder,
                                        MediaItem mediaItem,
                                        @Nullable MediaSource.SourceInfoRefreshListener sourceInfoRefreshListener,
                                        ExoPlayer exoPlayer,
                                        VideoAdsTelemetry videoAdsTelemetry,
                                        boolean deferred) {
        super(exoPlayer, true);
        this.mediaSourceProvider = mediaSourceProvider;
        this.telemetryListener = telemetryListener;
        this.responseListenerHolder = responseListenerHolder;
        this.mediaItem = mediaItem;
        this.sourceInfoRefreshListener = sourceInfoRefreshListener;
        this.videoAdsTelemetry = videoAdsTelemetry;
        if (deferred) {
            setEmptySource();
        } else {
            prepareMediaItem();
        }
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /** The sources under this one, down through nested resolvers; an item not yet prepared stands as its own leaf. */
    public List<MediaSource> getAllLeafMediaSources() {
        List<MediaSource> leaves = new ArrayList<>();
        if (!prepared) {
            leaves.add(this);
            return leaves;
        }
        for (MediaSource child : getMediaSources()) {
            if (child instanceof MediaItemResolverMediaSource) {
                leaves.addAll(((MediaItemResolverMediaSource) child).getAllLeafMediaSources());
            } else {
                leaves.add(child);
            }
        }
        return leaves;
    }

    /** Resolves the item now, once. */
    @SuppressWarnings("unchecked")
    public synchronized void prepareMediaItem() {
        if (prepared) {
            return;
        }
        prepared = true;
        if (MediaSourceProvider.hasStream(mediaItem)) {
            onResolved(mediaItem);
            return;
        }
        MediaItemDelegate delegate = mediaItem.getMediaItemDelegate();
        if (delegate == null) {
            onResolved(mediaItem);
            return;
        }
        mediaItemRequest = delegate.getMediaItem(telemetryListener, mediaItem,
                mediaItems -> mainHandler.post(() -> {
                    List<MediaItem> items = (List<MediaItem>) mediaItems;
                    onResolved(items == null || items.isEmpty() ? mediaItem : items.get(0));
                }));
    }

    /**
     * Keeps this resolver only for the item being moved to: that one is resolved now, the
     * placeholders of other, unresolved items are dropped.
     */
    public synchronized void tryPersist(MediaItem transitioningTo) {
        if (transitioningTo == mediaItem) {
            prepareMediaItem();
        } else if (!prepared) {
            List<Integer> emptyIndexes = new ArrayList<>();
            for (int i = 0; i < getSize(); i++) {
                if (getMediaSource(i) instanceof EmptyMediaSource) {
                    emptyIndexes.add(i);
                }
            }
            unloadEmptyIndexes(emptyIndexes);
        }
    }

    private synchronized void onResolved(MediaItem resolved) {
        if (exoPlayer == null) {
            return;
        }
        mediaItem = resolved;
        MediaItemResponseListener responseListener = responseListener();
        if (!MediaSourceProvider.hasStream(resolved)) {
            if (responseListener != null) {
                responseListener.onLoadError(resolved, new WeakReference<>(this));
            }
            return;
        }
        List<Integer> emptyIndexes = new ArrayList<>();
        for (int i = 0; i < getSize(); i++) {
            if (getMediaSource(i) instanceof EmptyMediaSource) {
                emptyIndexes.add(i);
            }
        }
        addMediaSource(new ContentAwareMediaSource(
                new AdMediaItemMediaSource(mediaSourceProvider, resolved, sourceInfoRefreshListener, exoPlayer,
                        videoAdsTelemetry),
                resolved));
        unloadEmptyIndexes(emptyIndexes);
        if (responseListener != null) {
            responseListener.onLoadSuccess(resolved);
        }
    }

    @Nullable
    private MediaItemResponseListener responseListener() {
        return responseListenerHolder instanceof MediaItemPlaylistMediaSource.PlaylistResponseListenerHolder
                ? ((MediaItemPlaylistMediaSource.PlaylistResponseListenerHolder) responseListenerHolder).responseListener : null;
    }
}
