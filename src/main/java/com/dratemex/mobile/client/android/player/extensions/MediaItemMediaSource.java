/*
 * Plays one media item's content stream and exposes its ad breaks as ad groups on the content
 * period. The stream source is made at construction; preparing it also starts loading each break
 * item's ad media as a separate source, all with this object as their refresh listener. Content
 * timelines are stored and wrapped so each period lists the breaks' start times, the ad durations
 * learned so far and a played flag; ad timelines only record durations and trigger a re-report.
 * Periods for ad positions come from the matching ad source, and a map of periods lets each be
 * released by the source that made it.
 */
package com.dratemex.mobile.client.android.player.extensions;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.Break;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VideoAdsTelemetry;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ForwardingTimeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content of one media item: its stream source, made by the provider. Each timeline it reports
 * also goes to the given refresh listener (the live break manager), and the last one can be
 * reported again when the item's ad state changes. The item's breaks are its period's ad groups
 * (a preroll's at 0), each break item an ad whose media is loaded as its own source.
 */
public class MediaItemMediaSource implements MediaSource, MediaSource.SourceInfoRefreshListener {
    public final MediaSourceProvider mediaSourceProvider;
    public final MediaItem mediaItem;
    @Nullable
    public final SourceInfoRefreshListener sourceInfoRefreshListener;
    public final VideoAdsTelemetry telemetry;
    /**
     * Made once from the media item in the constructor; its timeline is the one stored in the
     * timeline field.
     */
    public final MediaSource streamSource;
    /**
     * The listener given to prepareSource; null before preparing and after release, and while null
     * no ads are loaded and no timeline is re-sent.
     */
    @Nullable
    public SourceInfoRefreshListener listener;
    /**
     * Last content timeline and manifest from the stream source, kept so maybeNotifyTimeline can
     * re-send them with the current ad state.
     */
    @Nullable
    public Timeline timeline;
    @Nullable
    public Object manifest;
    /**
     * Keyed by identity, so each break item instance gets at most one source even if equal items
     * exist.
     */
    public final Map<BreakItem, MediaSource> adSources = new IdentityHashMap<>();
    /**
     * Duration of each ad source's first window once reported, or zero once its source fails to
     * load.
     */
    public final Map<MediaSource, Long> adDurationsUs = new IdentityHashMap<>();
    /**
     * Which source made each period, so releasing goes back to it.
     */
    public final Map<MediaPeriod, MediaSource> periodSources = new IdentityHashMap<>();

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
        // The break is added first so loadAds sees its items and the re-sent timeline lists it;
        // before preparing, loadAds does nothing and no timeline is sent.
        mediaItem.addBreaks(Collections.singletonList(adBreak));
        loadAds();
        maybeNotifyTimeline();
    }

    public synchronized void maybeNotifyTimeline() {
        // Needs both a prepared listener and a content timeline; until the stream reports, ad
        // updates are only stored.
        if (listener != null && timeline != null) {
            listener.onSourceInfoRefreshed(this, withAds(timeline), manifest);
        }
    }

    /** Each break item with media gets its ad source, loaded once; its timeline gives the ad's duration. */
    private void loadAds() {
        // Before prepareSource there is no listener, so ads load only once the item is being
        // prepared; later updateAdBreak calls load any new items.
        if (listener == null) {
            return;
        }
        for (Object adBreak : mediaItem.getBreaks()) {
            for (BreakItem item : ((Break) adBreak).getBreakItems()) {
                if (item.hasValidSource() && !adSources.containsKey(item)) {
                    MediaSource adSource = mediaSourceProvider.createMediaSource(item.getSource().getStreamingUrl(), item);
                    adSources.put(item, adSource);
                    // Prepared with this object as listener and no transfer listener, so its
                    // timeline arrives in onSourceInfoRefreshed as a non-stream source.
                    adSource.prepareSource(this, null);
                }
            }
        }
    }

    private Timeline withAds(Timeline content) {
        // Each period query rebuilds the ad groups from the current breaks and durations, so one
        // wrapped timeline reflects later ad loads too.
        return new ForwardingTimeline(content) {
            @Override
            public Period getPeriod(int periodIndex, Period period, boolean setIds) {
                super.getPeriod(periodIndex, period, setIds);
                synchronized (MediaItemMediaSource.this) {
                    List<?> breaks = mediaItem.getBreaks();
                    long[] timesUs = new long[breaks.size()];
                    long[][] durationsUs = new long[breaks.size()][];
                    boolean[] played = new boolean[breaks.size()];
                    for (int i = 0; i < breaks.size(); i++) {
                        Break adBreak = (Break) breaks.get(i);
                        List<? extends BreakItem> items = adBreak.getBreakItems();
                        // Break start time is in seconds; for example 12.5 becomes 12,500,000
                        // microseconds, with any fraction of a microsecond cut off.
                        timesUs[i] = (long) (adBreak.getStartTime() * 1_000_000);
                        durationsUs[i] = new long[items.size()];
                        played[i] = true;
                        for (int j = 0; j < items.size(); j++) {
                            // an ad without media, or whose media failed to load, has nothing to play
                            MediaSource adSource = adSources.get(items.get(j));
                            Long durationUs = adSource == null ? Long.valueOf(0) : adDurationsUs.get(adSource);
                            // An ad source that has not reported yet has no entry and is marked
                            // C.TIME_UNSET.
                            durationsUs[i][j] = durationUs == null ? C.TIME_UNSET : durationUs;
                            // A break counts as played only when every one of its items has a
                            // group key; a break with no items stays played.
                            played[i] &= items.get(j).hasGroupKey();
                        }
                    }
                    return period.setAdGroups(timesUs, durationsUs, played);
                }
            }
        };
    }

    @Override
    public synchronized void onSourceInfoRefreshed(MediaSource source, Timeline timeline, @Nullable Object manifest) {
        // Ad sources share this listener, so any source other than the stream is an ad; its first
        // window's duration is recorded and the timeline re-sent.
        if (source != streamSource) {
            adDurationsUs.put(source, timeline.getWindow(0, new Timeline.Window()).durationUs);
            maybeNotifyTimeline();
            return;
        }
        this.timeline = timeline;
        this.manifest = manifest;
        // The optional refresh listener gets every content timeline, wrapped with the ad groups,
        // before the prepared listener does.
        if (sourceInfoRefreshListener != null) {
            sourceInfoRefreshListener.onSourceInfoRefreshed(this, withAds(timeline), manifest);
        }
        maybeNotifyTimeline();
    }

    @Override
    public synchronized void prepareSource(SourceInfoRefreshListener listener, @Nullable TransferListener mediaTransferListener) {
        this.listener = listener;
        // The stream is prepared before ads load; with the listener already set, loadAds can start
        // ad sources in the same call.
        streamSource.prepareSource(this, mediaTransferListener);
        loadAds();
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        // A stream failure is thrown to the player; ad failures are caught below.
        streamSource.maybeThrowSourceInfoRefreshError();
        synchronized (this) {
            for (MediaSource adSource : adSources.values()) {
                try {
                    adSource.maybeThrowSourceInfoRefreshError();
                } catch (IOException e) {
                    // A failed ad gets duration zero so its slot has nothing to play; the timeline
                    // is re-sent only when the ad had no recorded duration, and an earlier
                    // recorded duration is overwritten without a re-send.
                    if (adDurationsUs.put(adSource, 0L) == null) {
                        maybeNotifyTimeline();
                    }
                }
            }
        }
    }

    @Override
    public synchronized MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        // For an ad position the break and item come from the id's group and index in the media
        // item's breaks; an item without a loaded ad source falls back to the content stream.
        MediaSource source = id.isAd() ? adSources.get(((Break) mediaItem.getBreaks().get(id.adGroupIndex))
                .getBreakItems().get(id.adIndexInAdGroup)) : null;
        if (source == null) {
            source = streamSource;
        }
        MediaPeriod period = source.createPeriod(id, allocator, startPositionUs);
        periodSources.put(period, source);
        return period;
    }

    @Override
    public synchronized void releasePeriod(MediaPeriod mediaPeriod) {
        // A period not in the map is passed to the stream source.
        MediaSource source = periodSources.remove(mediaPeriod);
        (source == null ? streamSource : source).releasePeriod(mediaPeriod);
    }

    @Override
    public synchronized void releaseSource(SourceInfoRefreshListener listener) {
        // Only the listener given to prepareSource releases; any other call does nothing. The
        // stored timeline and manifest stay, but with the listener null they are not re-sent.
        if (listener == this.listener) {
            streamSource.releaseSource(this);
            for (MediaSource adSource : adSources.values()) {
                adSource.releaseSource(this);
            }
            // Clearing lets a later prepare load fresh ad sources.
            adSources.clear();
            adDurationsUs.clear();
            this.listener = null;
        }
    }
}
