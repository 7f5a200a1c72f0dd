package com.dratemex.mobile.client.android.player.extensions;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ForwardingTimeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.dratemex.mobile.client.android.HandlerExtensionsKt;
import com.dratemex.mobile.client.android.SafeRunnable;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.JumpToVideoStatus;
import com.dratemex.mobile.client.android.player.VideoAdsTelemetry;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MediaItemPlaylistMediaSource extends LazyMediaSource {
    public static final long NEAR_END_THRESHOLD_MS = TimeUnit.SECONDS.toMillis(5);
    public static final long REFRESH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1);
    public static final int INITIAL_WINDOW_INDEX = 0;

    public final VideoAdsTelemetry videoAdsTelemetry;
    public final MediaSourceProvider mediaSourceProvider;
    public final VideoAPITelemetryListener telemetryListener;
    public final MediaItemResolverMediaSource.ResponseListenerHolder responseListenerHolder;
    public final PlaybackEventListener playbackEventListener;
    public final MediaSource.SourceInfoRefreshListener sourceInfoRefreshListener;

    public final PlayerEventHandler playerEventHandler = new PlayerEventHandler();
    public Handler handler;
    public SafeRunnable upcomingSourcePreparer = new UpcomingSourcePreparer();
    public long pendingSeekPositionMs = -1;

    @Nullable
    public MediaItem transitioningMediaItem;

    public static class PlaylistResponseListenerHolder implements MediaItemResolverMediaSource.ResponseListenerHolder {
        public MediaItemResponseListener responseListener;

        public PlaylistResponseListenerHolder(MediaItemResponseListener listener) {
            responseListener = listener;
        }
    }

    public MediaItemPlaylistMediaSource(MediaSourceProvider mediaSourceProvider,
                                 VideoAPITelemetryListener telemetryListener,
                                 MediaItemResponseListener responseListener,
                                 PlaybackEventListener playbackEventListener,
                                 MediaSource.SourceInfoRefreshListener sourceInfoRefreshListener,
                                 ExoPlayer exoPlayer,
                                 VideoAdsTelemetry videoAdsTelemetry){
        super(exoPlayer, true);
        this.mediaSourceProvider = mediaSourceProvider;
        this.telemetryListener = telemetryListener;
        this.responseListenerHolder = new PlaylistResponseListenerHolder(responseListener);
        this.playbackEventListener = playbackEventListener;
        this.sourceInfoRefreshListener = sourceInfoRefreshListener;
        this.videoAdsTelemetry = videoAdsTelemetry;
    }


    public void addMediaItem(MediaItem mediaItem) {
        addMediaSource(createResolverSource(mediaItem));
    }

    /**
     * @param mediaItems list of mediaItems to load
     */
    public void addMediaSources(List<MediaItem> mediaItems) {
        List<MediaSource> mediaSources = new ArrayList<>();
        for (MediaItem mediaItem : mediaItems) {
            mediaSources.add(createResolverSource(mediaItem));
        }
        dynamicConcatenatingMediaSource.addMediaSources(mediaSources);

    }

    public final MediaItemResolverMediaSource createResolverSource(MediaItem mediaItem) {
        return new MediaItemResolverMediaSource(mediaSourceProvider,
                telemetryListener,
                responseListenerHolder,
                mediaItem,
                sourceInfoRefreshListener,
                exoPlayer,
                videoAdsTelemetry,
                true);
    }

    public final List<MediaSource> getResolverSources() {
        List<MediaSource> mediaSources = new ArrayList<>();
        for (int i = 0; i < getSize(); i++) {
            MediaSource child = super.getMediaSource(i);
            if (child instanceof MediaItemResolverMediaSource) {
                mediaSources.addAll(((MediaItemResolverMediaSource) child).getAllLeafMediaSources());
            }
        }
        return mediaSources;
    }

    public List<MediaItem> getAllMediaItems() {
        List<MediaItem> mediaItems = new ArrayList<>();
        for (int i = 0; i < dynamicConcatenatingMediaSource.getSize(); i++) {
            MediaSource mediaSourceChild = dynamicConcatenatingMediaSource.getMediaSource(i);
            if (mediaSourceChild instanceof MediaItemResolverMediaSource) {
                MediaItemResolverMediaSource resolver = (MediaItemResolverMediaSource)mediaSourceChild;
                for (MediaSource grandChildMediaSource : resolver.getAllLeafMediaSources()) {
                    if (grandChildMediaSource instanceof MediaItemResolverMediaSource) {
                        mediaItems.add(((MediaItemResolverMediaSource) grandChildMediaSource).getMediaItem());
                    } else if (grandChildMediaSource instanceof ContentAwareMediaSource) {
                        mediaItems.add(((ContentAwareMediaSource) grandChildMediaSource).getMediaItem());
                    } else if (grandChildMediaSource instanceof EmptyMediaSource) {
                        // An empty leaf stands for the resolver's own media item
                        mediaItems.add(resolver.getMediaItem());
                    }
                }
            }
        }
        return mediaItems;
    }

    @Nullable
    @Override
    public MediaSource getMediaSource(int index) {
        MediaSource mediaSource = null;
        List<MediaSource> mediaSources = getResolverSources();
        if (mediaSources.size() > index) {
            mediaSource = mediaSources.get(index);
        }
        return mediaSource;
    }

    @Nullable
    public MediaItem getTransitioningMediaItem() {
        return transitioningMediaItem;
    }

    public void initialize(int index) {
        MediaSource s = getMediaSource(index);
        if (s instanceof MediaItemResolverMediaSource) {
            ((MediaItemResolverMediaSource) s).prepareMediaItem();
        }
    }

    public synchronized JumpToVideoStatus jumpToVideo(int windowIndex, long positionMs) {
        if (exoPlayer == null) {
            return new JumpToVideoStatus(false, JumpToVideoStatus.StatusDetail.PLAYER_IS_NULL);
        }

        if (windowIndex >= getAllMediaItems().size() || windowIndex < 0) {
            return new JumpToVideoStatus(false, JumpToVideoStatus.StatusDetail.ITEM_OUTSIDE_PLAYLIST);
        }

        List<MediaItem> mediaItems = getAllMediaItems();
        if (windowIndex < mediaItems.size()) {
            transitioningMediaItem = mediaItems.get(windowIndex);
            Timeline timeline = exoPlayer.getCurrentTimeline();
            if (windowIndex < timeline.getWindowCount()) {
                Object currentTag = timeline.getWindow(windowIndex, new Timeline.Window(), true).tag;
                if (!(currentTag instanceof MediaItem)) {
                    pendingSeekPositionMs = positionMs;
                }
            }

            notifyContentSkipped(mediaItems);
            exoPlayer.seekTo(windowIndex, positionMs);
            return new JumpToVideoStatus(true, JumpToVideoStatus.StatusDetail.CALL_WAS_SUCCESSFUL);
        }

        return new JumpToVideoStatus(false, JumpToVideoStatus.StatusDetail.PLAYER_FAILS_TO_JUMP);
    }

    @Override
    public synchronized void onSourceInfoRefreshed(MediaSource source,
                                                   Timeline timeline,
                                                   @Nullable Object manifest) {
        SparseArray<Object> mediaItemManifests = new SparseArray<>();
        List<MediaSource> mediaSourceList = getResolverSources();
        for (int i = 0; i < mediaSourceList.size(); i++) {
            MediaSource mediaSource = mediaSourceList.get(i);
            if (mediaSource  instanceof ContentAwareMediaSource) {
                MediaSource innerMediaSource = ((ContentAwareMediaSource) mediaSource).getMediaSource();
                if (innerMediaSource instanceof AdMediaItemMediaSource) {
                    MediaItemMediaSource mediaItemSource = ((AdMediaItemMediaSource) innerMediaSource).getMediaItemSource();
                    if (mediaItemSource != null) {
                        mediaItemManifests.put(i, mediaItemSource.getManifest());
                    }
                }
            }
        }

        if (transitioningMediaItem == null
                || timeline.getWindowCount() == getAllMediaItems().size()) {
            // Make sure to propagate the modified timeline, not the given timeline.
            // While a transition is pending, only propagate once the
            // window count matches the playlist.
            super.onSourceInfoRefreshed(source,
                    new MediaPlaylistTimeline(this, timeline),
                    new MediaItemPlaylistManifest(mediaItemManifests));
        }
    }

    @Override
    public synchronized void prepareSource(MediaSource.SourceInfoRefreshListener listener, @Nullable TransferListener mediaTransferListener) {
        super.prepareSource(listener, mediaTransferListener);
        if (exoPlayer != null) {
            handler = new Handler(Looper.getMainLooper());
            exoPlayer.addListener(playerEventHandler);
            int windowIndex = (exoPlayer.getCurrentWindowIndex() == C.INDEX_UNSET) ? INITIAL_WINDOW_INDEX : exoPlayer.getCurrentWindowIndex();
            initialize(windowIndex);
        }
    }

    @Override
    public synchronized void releaseSource(MediaSource.SourceInfoRefreshListener listener) {
        Player player = exoPlayer;
        super.releaseSource(listener);
        if (handler != null) {
            handler.removeCallbacks(upcomingSourcePreparer);
            handler = null;
        }

        if (player != null) {
            player.removeListener(playerEventHandler);
        }
    }

    public synchronized void skipAd(int index, int adIndex) {
        MediaSource mediaSource = getMediaSource(index);
        if (mediaSource instanceof ContentAwareMediaSource) {
            MediaItem mediaItem = ((ContentAwareMediaSource) mediaSource).getMediaItem();
            MediaItemAdManager.setState(mediaItem, adIndex, "AD_SKIPPED");
            update(mediaItem);
        }
    }

    public synchronized void skipToNextVideo(final long positionMs) {
        if (exoPlayer == null) {
            return;
        }

        int mediaItemIndex = exoPlayer.getNextWindowIndex();
        if (mediaItemIndex == C.INDEX_UNSET && exoPlayer.getCurrentWindowIndex() != C.INDEX_UNSET) {
            mediaItemIndex = exoPlayer.getCurrentWindowIndex() + 1;
            if (mediaItemIndex >= getAllMediaItems().size()) {
                return;
            }
        }

        if (mediaItemIndex != C.INDEX_UNSET) {
            List<MediaItem> mediaItems = getAllMediaItems();
            if (mediaItemIndex < mediaItems.size()) {
                transitioningMediaItem = mediaItems.get(mediaItemIndex);
                Timeline timeline = exoPlayer.getCurrentTimeline();
                if (mediaItemIndex < timeline.getWindowCount()) {
                    Object currentTag = timeline.getWindow(mediaItemIndex, new Timeline.Window(), true).tag;
                    if (!(currentTag instanceof MediaItem)) {
                        pendingSeekPositionMs = positionMs;
                    }
                }
                notifyContentSkipped(mediaItems);
                exoPlayer.seekTo(mediaItemIndex, positionMs);
            }
        }
    }

    public synchronized void skipToPreviousVideo(final long positionMs) {
        if (exoPlayer == null) {
            return;
        }
        int mediaItemIndex = exoPlayer.getPreviousWindowIndex();
        if (mediaItemIndex == C.INDEX_UNSET && exoPlayer.getCurrentWindowIndex() != C.INDEX_UNSET) {
            mediaItemIndex = exoPlayer.getCurrentWindowIndex() - 1;
            if (mediaItemIndex < 0) {
                return;
            }
        }

        if (mediaItemIndex != C.INDEX_UNSET) {
            List<MediaItem> mediaItems = getAllMediaItems();
            if (mediaItemIndex < mediaItems.size()) {
                transitioningMediaItem = mediaItems.get(mediaItemIndex);
                Timeline timeline = exoPlayer.getCurrentTimeline();
                if (mediaItemIndex < timeline.getWindowCount()) {
                    Object currentTag = timeline.getWindow(mediaItemIndex, new Timeline.Window(), true).tag;
                    if (!(currentTag instanceof MediaItem)) {
                        pendingSeekPositionMs = positionMs;
                    }
                }
                notifyContentSkipped(mediaItems);
                exoPlayer.seekTo(mediaItemIndex, positionMs);
            }
        }
    }

    /** Tells the listener that the item now playing is skipped for transitioningMediaItem, when it is in the list. */
    private void notifyContentSkipped(List<MediaItem> mediaItems) {
        int currentWindowIndex = exoPlayer.getCurrentWindowIndex();
        if (currentWindowIndex >= 0 && currentWindowIndex < mediaItems.size()) {
            playbackEventListener.onContentSkipped(mediaItems.get(currentWindowIndex), transitioningMediaItem);
        }
    }

    public synchronized void update(MediaItem mediaItem) {
        List<ContentAwareMediaSource> mediaSources = new ArrayList<>();
        List<MediaSource> children = getResolverSources();
        for (int i = 0; i < children.size(); i++) {
            MediaSource child = children.get(i);
            if (child instanceof ContentAwareMediaSource) {
                mediaSources.add((ContentAwareMediaSource)child);
            }
        }

        for (ContentAwareMediaSource contentAwareMediaSource : mediaSources) {
            MediaItem onDeckMediaItem = contentAwareMediaSource.getMediaItem();

            if (onDeckMediaItem.getMediaItemIdentifier().equals(mediaItem.getMediaItemIdentifier())) {
                contentAwareMediaSource.maybeNotifyTimeline();
            }
        }
    }

    public synchronized void updateCurrentlyPlayingMediaSourceWithMediaItem(MediaItem mediaItem) {
        boolean transitioning = false;
        if (exoPlayer == null) {
            return;
        }
        List<MediaItem> mediaItems = getAllMediaItems();
        int nowPlayingIndex = exoPlayer.getCurrentWindowIndex();

        if (nowPlayingIndex == C.INDEX_UNSET
                || (nowPlayingIndex >= mediaItems.size() && transitioningMediaItem == null)) {
            transitioningMediaItem = null;
            return;
        }

        if (transitioningMediaItem == null) {
            transitioningMediaItem = mediaItems.get(nowPlayingIndex);
            pendingSeekPositionMs = -1;
        }

        MediaItem nowTransitioningToMediaItem = transitioningMediaItem;

        if (! mediaItem.getMediaItemIdentifier().equals(nowTransitioningToMediaItem.getMediaItemIdentifier())) {
            transitioningMediaItem = null;
            return;
        }

        List<Integer> emptyIndices = new ArrayList<>();
        for (int i = 0; i < super.getSize(); i++) {
            MediaSource child = super.getMediaSource(i);
            if (child instanceof MediaItemResolverMediaSource) {
                MediaItemResolverMediaSource resolver = ((MediaItemResolverMediaSource)child);
                resolver.tryPersist(nowTransitioningToMediaItem);
                if (resolver.getSize() == 0 &&
                        resolver.getMediaItem() != nowTransitioningToMediaItem) {
                    emptyIndices.add(i);
                }
            }
        }

        transitioning = true;

        unloadEmptyIndexes(emptyIndices);

        if (transitioning) {
            List<MediaSource> insertSources = new ArrayList<>();
            List<MediaSource> appendSources = new ArrayList<>();

            if (mediaItem.getMediaItemIdentifier().equals(nowTransitioningToMediaItem.getMediaItemIdentifier())) {
                int index = getAllMediaItems().indexOf(nowTransitioningToMediaItem);

                MediaItemResolverMediaSource insert =
                        new MediaItemResolverMediaSource(mediaSourceProvider,
                                telemetryListener,
                                responseListenerHolder,
                                mediaItem,
                                sourceInfoRefreshListener,
                                exoPlayer,
                                videoAdsTelemetry,
                                false);
                insertSources.add(insert);

                dynamicConcatenatingMediaSource.addMediaSources(0, insertSources);
                dynamicConcatenatingMediaSource.removeMediaSource(index + 1);
            } else {
                MediaItemResolverMediaSource insert =
                        new MediaItemResolverMediaSource(mediaSourceProvider,
                                telemetryListener,
                                responseListenerHolder,
                                mediaItem,
                                sourceInfoRefreshListener,
                                exoPlayer,
                                videoAdsTelemetry,
                                true);
                insertSources.add(insert);

                dynamicConcatenatingMediaSource.addMediaSources(0, insertSources);
                dynamicConcatenatingMediaSource.addMediaSources(appendSources);
            }
        }

        if (!transitioning) {
            transitioningMediaItem = null;
        }
    }
    public synchronized boolean updatePlaylist(List<MediaItem> mediaItems) {
        if (exoPlayer == null) {
            return false;
        }
        List<MediaItem> currentMediaItems = getAllMediaItems();
        boolean listMatch = mediaItems != null && currentMediaItems.size() == mediaItems.size();

        for (int i = 0; listMatch && i < currentMediaItems.size(); i++) {
            listMatch = listMatch && currentMediaItems.get(i).getMediaItemIdentifier()
                    .equals(mediaItems.get(i).getMediaItemIdentifier());
        }

        if (listMatch) {
            return true;
        }

        boolean transitioning = false;
        int nowPlayingIndex = exoPlayer.getCurrentWindowIndex();

        if (nowPlayingIndex == C.INDEX_UNSET
                || (nowPlayingIndex >= currentMediaItems.size() && transitioningMediaItem == null)) {
            transitioningMediaItem = null;
            return transitioning;
        }

        if (transitioningMediaItem == null) {
            transitioningMediaItem = currentMediaItems.get(nowPlayingIndex);
            pendingSeekPositionMs = -1;
        }

        MediaItem nowTransitioningToMediaItem = transitioningMediaItem;
        for (int j = 0; j < mediaItems.size(); j++) {
            MediaItem item = mediaItems.get(j);

            if (! item.getMediaItemIdentifier().equals(nowTransitioningToMediaItem.getMediaItemIdentifier())) {
                continue;
            }

            List<Integer> emptyIndices = new ArrayList<>();
            for (int i = 0; i < super.getSize(); i++) {
                MediaSource child = super.getMediaSource(i);
                if (child instanceof MediaItemResolverMediaSource) {
                    MediaItemResolverMediaSource resolver = ((MediaItemResolverMediaSource)child);
                    resolver.tryPersist(nowTransitioningToMediaItem);
                    if (resolver.getSize() == 0 &&
                            resolver.getMediaItem() != nowTransitioningToMediaItem) {
                        emptyIndices.add(i);
                    }
                }
            }

            transitioning = true;

            unloadEmptyIndexes(emptyIndices);
        }

        if (transitioning) {
            List<MediaSource> insertSources = new ArrayList<>();
            List<MediaSource> appendSources = new ArrayList<>();

            boolean foundIndex = false;
            for (int i = 0; i < mediaItems.size(); i++) {
                MediaItem item = mediaItems.get(i);

                if (!foundIndex && item.getMediaItemIdentifier().equals(nowTransitioningToMediaItem.getMediaItemIdentifier())) {
                    foundIndex = true;
                } else if (!foundIndex) {
                    MediaItemResolverMediaSource insert =
                            new MediaItemResolverMediaSource(mediaSourceProvider,
                                    telemetryListener,
                                    responseListenerHolder,
                                    item,
                                    sourceInfoRefreshListener,
                                    exoPlayer,
                                    videoAdsTelemetry,
                                    true);
                    insertSources.add(insert);
                } else {
                    MediaItemResolverMediaSource append =
                            new MediaItemResolverMediaSource(mediaSourceProvider,
                                    telemetryListener,
                                    responseListenerHolder,
                                    item,
                                    sourceInfoRefreshListener,
                                    exoPlayer,
                                    videoAdsTelemetry,
                                    true);
                    appendSources.add(append);
                }
            }

            dynamicConcatenatingMediaSource.addMediaSources(0, insertSources);
            dynamicConcatenatingMediaSource.addMediaSources(appendSources);
        }

        if (!transitioning) {
            transitioningMediaItem = null;
        }

        return transitioning;
    }

    public class UpcomingSourcePreparer extends SafeRunnable {

        public final void prepareUpcomingSource(ExoPlayer exoPlayer) {
            List<MediaSource> mediaSourceList = getResolverSources();
            int windowIndex = exoPlayer.getCurrentWindowIndex();
            Timeline timeline = exoPlayer.getCurrentTimeline();

            if (windowIndex != C.INDEX_UNSET) {
                Timeline.Window currentWindow =
                        (windowIndex < timeline.getWindowCount())
                                ? timeline.getWindow(windowIndex, new Timeline.Window(), true)
                                : null;

                if (currentWindow != null && currentWindow.tag instanceof MediaItem) {
                    MediaItem currentMediaItem = (MediaItem)currentWindow.tag;
                    int nextMediaSource = getAllMediaItems().indexOf(currentMediaItem) + 1;
                    if (nextMediaSource != 0 && nextMediaSource < mediaSourceList.size()) {
                        MediaSource mediaSource = mediaSourceList.get(nextMediaSource);
                        if (mediaSource instanceof MediaItemResolverMediaSource) {
                            boolean proceededThresholdLimit =
                                    (exoPlayer.getDuration() != C.TIME_UNSET &&
                                            !exoPlayer.isPlayingAd() &&
                                            (exoPlayer.getDuration() - exoPlayer.getCurrentPosition()) < NEAR_END_THRESHOLD_MS);
                            if (proceededThresholdLimit) {
                                ((MediaItemResolverMediaSource) mediaSource).prepareMediaItem();
                            }
                        }
                    }
                } else {
                    if (windowIndex < mediaSourceList.size()) {
                        MediaSource current = mediaSourceList.get(windowIndex);
                        if (current instanceof MediaItemResolverMediaSource) {
                            ((MediaItemResolverMediaSource) current).prepareMediaItem();
                        }
                    }
                }
            }
        }

        @Override
        public void safeRun() {
            if (exoPlayer == null) {
                return;
            }
            try {
                prepareUpcomingSource(exoPlayer);
            } catch (RuntimeException ignore) {
                // ignored; the check is rescheduled below
            }
            if (handler != null) {
                handler.postDelayed(upcomingSourcePreparer, REFRESH_INTERVAL_MS);
            }
        }
    }

    public static class MediaItemPlaylistManifest {
        public SparseArray<Object> manifests;

        public MediaItemPlaylistManifest(SparseArray<Object> manifests) {
            this.manifests = manifests;
        }

        @Nullable
        public Object getManifest(int index) {
            return manifests.get(index);
        }
    }

    public static class MediaPlaylistTimeline extends ForwardingTimeline {

        public final MediaItemPlaylistMediaSource playlist;

        public MediaPlaylistTimeline(final MediaItemPlaylistMediaSource playlist,
                                     final Timeline timeline) {
            super(timeline);
            this.playlist = playlist;
        }

        public boolean isPlayingMediaItem(int index, MediaItem mediaItem) {
            MediaSource mediaSource = playlist.getMediaSource(index);
            if (mediaSource instanceof MediaItemResolverMediaSource) {
                return ((MediaItemResolverMediaSource) mediaSource).getMediaItem().equals(mediaItem);
            } else if (mediaSource instanceof ContentAwareMediaSource) {
                return ((ContentAwareMediaSource) mediaSource).getMediaItem().equals(mediaItem);
            } else {
                return false;
            }
        }

        public boolean isPlayingNextMediaItem(int index, MediaItem mediaItem) {
            index ++;

            if (index < playlist.getSize()) {
                MediaSource mediaSource = playlist.getMediaSource(index);
                if (mediaSource instanceof MediaItemResolverMediaSource) {
                    return ((MediaItemResolverMediaSource) mediaSource).getMediaItem().equals(mediaItem);
                } else if (mediaSource instanceof ContentAwareMediaSource) {
                    return ((ContentAwareMediaSource) mediaSource).getMediaItem().equals(mediaItem);
                }
            }
            return false;
        }

        public boolean isWindowMediaSource(int index, MediaSource mediaSource) {
            return playlist.getMediaSource(index) == mediaSource;
        }

        public List<Timeline.Period> getWindowPeriods(int index) {
            List<Timeline.Period> periods = new ArrayList<>();
            Timeline.Window window = getWindow(index, new Timeline.Window());

            for (int i = window.firstPeriodIndex; i <= window.lastPeriodIndex; i++) {
                periods.add(timeline.getPeriod(i, new Timeline.Period()));
            }
            return periods;
        }

        public long getContentPeriodOffsetUs(int windowIndex, int periodIndex) {
            if (playlist.dynamicConcatenatingMediaSource.getSize() <= windowIndex) {
                return 0;
            }

            // compute the correct period index
            for (int i = 0; i < windowIndex; i++) {
                Timeline.Window window = getWindow(i, new Timeline.Window());
                periodIndex -= (window.lastPeriodIndex - window.firstPeriodIndex + 1);
            }

            MediaSource mediaSource = playlist.getMediaSource(windowIndex);

            if (mediaSource instanceof ContentAwareMediaSource) {
                return ((ContentAwareMediaSource)mediaSource).getPeriodStartOffsetUs(periodIndex);
            }

            return 0;
        }

        public long getAdPeriodOffsetUs(
                int windowIndex, int periodIndex, int adGroupIndex, int adIndex) {

            // compute the correct period index
            for (int i = 0; i < windowIndex; i++) {
                Timeline.Window window = getWindow(i, new Timeline.Window());
                periodIndex -= (window.lastPeriodIndex - window.firstPeriodIndex + 1);
            }

            MediaSource mediaSource = playlist.getMediaSource(windowIndex);
            if (mediaSource instanceof ContentAwareMediaSource) {
                return ((ContentAwareMediaSource)mediaSource)
                        .getAdPeriodOffsetUs(periodIndex, adGroupIndex, adIndex);
            }

            return 0;
        }

        public MediaItem getMediaItem(int index) {
            List<MediaItem> mediaItems = playlist.getAllMediaItems();
            MediaItem mediaItem = null;
            if (index < mediaItems.size()) {
                mediaItem = mediaItems.get(index);
            }
            return mediaItem;
        }
    }

    public class PlayerEventHandler extends AbstractEventListener {

        public final void clearTransitionIfReached() {
            if (exoPlayer == null) {
                transitioningMediaItem = null;
            } else if (transitioningMediaItem != null) {
                int windowIndex = exoPlayer.getCurrentWindowIndex();
                Timeline timeline = exoPlayer.getCurrentTimeline();

                if (windowIndex != C.INDEX_UNSET && windowIndex < timeline.getWindowCount()) {
                    Timeline.Window window = new Timeline.Window();

                    timeline.getWindow(windowIndex, window, true);

                    if (window.tag == transitioningMediaItem) {
                        transitioningMediaItem = null;
                        if (pendingSeekPositionMs != -1) {
                            exoPlayer.seekTo(pendingSeekPositionMs);
                            pendingSeekPositionMs = -1;
                        }
                    }
                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            super.onPositionDiscontinuity(reason);
            clearTransitionIfReached();
            if (handler != null) {
                handler.removeCallbacks(upcomingSourcePreparer);
                HandlerExtensionsKt.safePost(handler, upcomingSourcePreparer);
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            super.onTimelineChanged(timeline, manifest, reason);
            clearTransitionIfReached();
            if (handler != null) {
                handler.removeCallbacks(upcomingSourcePreparer);
                HandlerExtensionsKt.safePost(handler, upcomingSourcePreparer);
            }
        }
    }
}
