package com.dratemex.mobile.client.android.player.extensions;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.Break;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VideoAdsTelemetry;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.Collections;

/**
 * The content of one media item: its stream source, made by the provider. Each timeline it reports
 * also goes to the given refresh listener (the live break manager), and the last one can be
 * reported again when the item's ad state changes.
 */
public class MediaItemMediaSource implements MediaSource, MediaSource.SourceInfoRefreshListener {
    public final MediaSourceProvider mediaSourceProvider;
    public final MediaItem mediaItem;
    @Nullable
    public final SourceInfoRefreshListener sourceInfoRefreshListener;
    public final VideoAdsTelemetry telemetry;
    public final MediaSource streamSource;
    @Nullable
    public SourceInfoRefreshListener listener;
    @Nullable
    public Timeline timeline;
    @Nullable
    public Object manifest;

    public MediaItemMediaSource(MediaSourceProvider mediaSourceProvider, MediaItem mediaItem,
                                @Nullable SourceInfoRefreshListener sourceInfoRefreshListener,
                                VideoAdsTelemetry telemetry) {
        this.mediaSourceProvider = mediaSourceProvider;
        this.mediaItem = mediaItem;
        this.sourceInfoRefreshListener = sourceInfoRefreshListener;
        this.telemetry = telemetry;
        this.streamSource = mediaSourceProvider.createMediaSource(mediaItem);
    }

    @Nullable
    @Override
    public Object getTag() {
        return mediaItem;
    }

    @Nullable
    public Object getManifest() {
        return manifest;
    }

    /** The stream has one content period starting at the window's start. */
    public long getPeriodStartOffsetUs(int period) {
        return 0;
    }

    /** Ads play as their own sources, so no ad sits inside a content period. */
    public long getPeriodAdStartOffsetUs(int period, int adGroup, int ad) {
        return 0;
    }

    public boolean isCurrentSourceHls() {
        return MediaSourceProvider.isHls(mediaItem);
    }

    /** A changed ad break is added to the media item, and the timeline reported again. */
    public synchronized void updateAdBreak(Break adBreak) {
        if (adBreak == null) {
            throw new IllegalArgumentException("no ad break");
        }
        mediaItem.addBreaks(Collections.singletonList(adBreak));
        maybeNotifyTimeline();
    }

    public synchronized void maybeNotifyTimeline() {
        if (listener != null && timeline != null) {
            listener.onSourceInfoRefreshed(this, timeline, manifest);
        }
    }

    @Override
    public synchronized void onSourceInfoRefreshed(MediaSource source, Timeline timeline, @Nullable Object manifest) {
        this.timeline = timeline;
        this.manifest = manifest;
        if (sourceInfoRefreshListener != null) {
            sourceInfoRefreshListener.onSourceInfoRefreshed(this, timeline, manifest);
        }
        maybeNotifyTimeline();
    }

    @Override
    public synchronized void prepareSource(SourceInfoRefreshListener listener, @Nullable TransferListener mediaTransferListener) {
        this.listener = listener;
        streamSource.prepareSource(this, mediaTransferListener);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        streamSource.maybeThrowSourceInfoRefreshError();
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return streamSource.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        streamSource.releasePeriod(mediaPeriod);
    }

    @Override
    public synchronized void releaseSource(SourceInfoRefreshListener listener) {
        if (listener == this.listener) {
            streamSource.releaseSource(this);
            this.listener = null;
        }
    }
}
