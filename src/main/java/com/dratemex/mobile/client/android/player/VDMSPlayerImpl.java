/*
 * Wraps an ExoPlayer instance as a playback engine. It turns lists of MediaItem into one playlist
 * media source, drives that source through setSource, prepareToPlay, play, pause, seek, stop and
 * release, and turns engine callbacks into typed listener events, telemetry and ad-break
 * bookkeeping. Engine callbacks (state changes, position discontinuities, timeline and track
 * changes, errors and load errors) first update shared flags such as prepared, playbackHasBegun,
 * seekPending, playingAd and currentMediaItemIndex. They then fan out through per-kind listener
 * aggregators, and playback events pass through ContentChangeDispatcher, which drops repeats of
 * the same item and break. ExoPlayerEngineState keeps a small lifecycle code next to the state
 * read live from the player. Source errors may rebuild or retry the source, and other errors
 * become a VDMSPlayerError.
 */
package com.dratemex.mobile.client.android.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.YOkHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.dratemex.android.exoplayer2.abr.AbrAnalytics;
import com.dratemex.mobile.client.android.SafeRunnable;
import com.dratemex.mobile.client.android.analytics.TelemetryEventBroadcaster;
import com.dratemex.mobile.client.android.analytics.TelemetryEventDecorator;
import com.dratemex.mobile.client.android.analytics.TelemetryListener;
import com.dratemex.mobile.client.android.analytics.events.AdStartEvent;
import com.dratemex.mobile.client.android.analytics.events.player.ClearVideoSurfaceEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayerReleasedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayerRequestedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.SurfaceChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoCompletedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoPreparingEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoStartedEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Break;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.LiveInStreamBreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Source;
import com.dratemex.mobile.client.android.player.cue.CueManager;
import com.dratemex.mobile.client.android.player.cue.Id3CueManager;
import com.dratemex.mobile.client.android.player.error.VDMSPlayerError;
import com.dratemex.mobile.client.android.player.extensions.ContentAwareMediaSource;
import com.dratemex.mobile.client.android.player.extensions.DefaultMediaItemResponseListener;
import com.dratemex.mobile.client.android.player.extensions.MediaItemPlaylistMediaSource;
import com.dratemex.mobile.client.android.player.extensions.MediaItemResponseCallback;
import com.dratemex.mobile.client.android.player.extensions.MediaItemResponseListener;
import com.dratemex.mobile.client.android.player.extensions.MediaSessionConnectorWrapper;
import com.dratemex.mobile.client.android.player.extensions.MediaSourceProvider;
import com.dratemex.mobile.client.android.player.extensions.TextRenderer;
import com.dratemex.mobile.client.android.player.extensions.VDMSDefaultRenderersFactory;
import com.dratemex.mobile.client.android.player.extensions.VDMSExoPlayer;
import com.dratemex.mobile.client.android.player.listeners.ClosedCaptionsEventListener;
import com.dratemex.mobile.client.android.player.listeners.CueListener;
import com.dratemex.mobile.client.android.player.listeners.MultiAudioLanguageListener;
import com.dratemex.mobile.client.android.player.listeners.MultiAudioTrackListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackPerformanceListener;
import com.dratemex.mobile.client.android.player.listeners.PlaybackPlayTimeChangedListener;
import com.dratemex.mobile.client.android.player.listeners.QoSEventListener;
import com.dratemex.mobile.client.android.player.listeners.TelemetryManager;
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener;
import com.dratemex.mobile.client.android.player.listeners.VideoFrameMetadataListener;
import com.dratemex.mobile.client.android.player.listeners.VideoTrackListener;
import com.dratemex.mobile.client.android.player.listeners.WatchDurationListener;
import com.dratemex.mobile.client.android.player.sync.SyncManager;
import com.dratemex.mobile.client.android.player.ui.PlaybackSurface;
import com.dratemex.mobile.client.android.player.ui.SurfaceViewPlaybackSurface;
import com.dratemex.mobile.client.android.player.ui.ViewPlaybackSurface;
import com.dratemex.mobile.client.android.player.util.Clock;
import com.dratemex.mobile.client.android.player.util.MediaItemInteractionUtil;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;

/**
 * This class enables a video playback experience on Android devices.
 * The VDMSPlayerImpl supports the ExoPlayer engine and provides mechanisms and methods
 * to process and render video streams, select the rendition, process CC, and others.
 * <p>
 * App-based clients consuming this class should register listeners to receive callbacks on playback.
 * Use {@link #addVDMSPlayerListener(VDMSPlayerListener)} to add a single listener that takes in all types.
 * Alternatively, multiple registrations may be also done using type-specific registration methods.
 */

public class VDMSPlayerImpl extends SimpleVDMSPlayer implements VDMSPlayer, TextOutput, MediaTrackUpdater, MediaItemResponseListener {

    private static final String LOG_TAG = "VDMSPlayerImpl";

    /**
     * Marks an unknown index or count; it equals ExoPlayer's C.INDEX_UNSET (-1), so it can be
     * compared directly with indexes the player returns.
     */
    public static final int INVALID_VALUE = -1;
    public static final long PLAYBACK_CLOCK_TICK_INTERVAL_IN_MILLIS = 250L;

    /**
     * Set on the first READY with playWhenReady in onPlayerStateChanged and reset only by
     * setSource; it gates rebuffer reporting, onPaused and isLive.
     */
    public boolean playbackHasBegun;
    /**
     * True from a stall (BUFFERING after playback began while playing) until the next READY, so
     * one stall sends onBufferStart only once.
     */
    public boolean bufferingStarted;
    /**
     * Follows onLoadingChanged's isLoading and is cleared on the first READY; inPreparingState
     * reads it, and isReadyToSetDataSource refuses while it is true.
     */
    public boolean preparing;
    /**
     * Set on the first READY after a source is built; setSource and live scrubbing clear it so
     * that onPrepared fires again for the new stream.
     */
    public boolean prepared;
    /**
     * Set by a VOD seek and consumed by the next READY, which reports the seek as complete.
     */
    public boolean seekPending;
    /**
     * Set when a live scrub rewrites the stream URL; a READY event after prepared is true again
     * reports the scrub as complete.
     */
    public boolean liveScrubbingActive;
    /**
     * Set by source load errors in onLoadError; play() consumes it by calling retry when a source
     * exists.
     */
    public boolean retryPending;
    /**
     * Set by the INT_RELEASED transition and cleared by setSource; inAliveState reads it.
     */
    public boolean released;
    /**
     * Previous ExoPlayer state, so that STATE_ENDED is handled only when the player enters it.
     */
    public int lastPlaybackState;
    /**
     * Cached player.isPlayingAd(), refreshed on discontinuities and timeline changes;
     * isPlayingAd() also reports true while a live in-stream break item is set.
     */
    public boolean playingAd;

    /**
     * Maps each caller's listener to the wrapper registered with contentChangeDispatcher, so that
     * add can skip duplicates and remove can find the wrapper; keys are held weakly.
     */
    public final WeakHashMap<PlaybackEventListener, PlayerEventListenerOnContentChangedDeDuperAndIncompleteEnricher> playbackListenerMap = new WeakHashMap<>();
    /**
     * Every playback event listener is registered here in wrapped form; the engine's own callbacks
     * fire playback events through it.
     */
    public final ContentChangeDispatcher contentChangeDispatcher = new ContentChangeDispatcher();
    public final PlaybackPlayTimeChangedListener.Base playTimeChangedListener = new PlaybackPlayTimeChangedListener.Base();
    public final ClosedCaptionsEventListener.Base closedCaptionsListener = new ClosedCaptionsEventListener.Base();
    public final QoSEventListener.Base qoSEventListener = new QoSEventListener.Base();
    /**
     * Registered as a play time listener in the main constructor; getDurationWatchedMs reads from
     * it.
     */
    public final WatchDurationListener watchDurationListener = new WatchDurationListener(this);
    public final PlaybackPerformanceListener.Base playbackPerformanceListener = new PlaybackPerformanceListener.Base();
    public final MultiAudioTrackListener.Base multiAudioTrackListener = new MultiAudioTrackListener.Base();
    public final MultiAudioLanguageTracker multiAudioLanguageTracker = new MultiAudioLanguageTracker(this);
    public final VideoTrackListener.Base videoTrackListener = new VideoTrackListener.Base();
    public final VideoAPITelemetryListener.Base videoApiTelemetryListener = new VideoAPITelemetryListener.Base();
    public final VideoFrameMetadataListener.Base videoFrameMetadataListener = new VideoFrameMetadataListener.Base();
    /**
     * Added to the playback listeners by addVDMSPlayerListener; the map check there keeps it
     * registered only once.
     */
    public AdCompleteVODTelemetryEventEmitter adCompleteEmitter = new AdCompleteVODTelemetryEventEmitter(this);
    /**
     * Receives onLoadSuccess and onLoadError forwarded from this player;
     * setMediaItemResponseListener replaces the default.
     */
    public MediaItemResponseListener mediaItemResponseListener = new DefaultMediaItemResponseListener();
    /**
     * Break item last seen by maybeLogMediaItemChange or on READY; changes are detected by
     * reference comparison.
     */
    public BreakItem lastBreakItem;
    /**
     * Item last seen by maybeLogMediaItemChange or on READY; its identifier is compared with the
     * new item's identifier.
     */
    public MediaItem lastMediaItem;
    /**
     * Unmodifiable copy of the list last given to setSource, extended by addMediaSources; play,
     * retry paths and getPlayerState reload from it.
     */
    public List<MediaItem> mediaItemList;
    /**
     * Set to the window index on each discontinuity, to 0 by setSource and to INVALID_VALUE when
     * setSource has nothing to play; it picks the fallback item and the nested DASH manifest.
     */
    public int currentMediaItemIndex;
    /**
     * @return The MediaItem tagged on the current timeline window, or null if there is none.
     */

    @Nullable
    public final MediaItem getWindowMediaItem() {
        if (player != null ) {
            Timeline.Window w = new Timeline.Window();
            int windowIndex = player.getCurrentWindowIndex();
            Timeline currentTimeline = player.getCurrentTimeline();
            // The index is checked against the timeline's window count, so an empty timeline
            // (count 0) or an out-of-range index gives null.
            if (windowIndex != INVALID_VALUE && windowIndex < currentTimeline.getWindowCount()) {
                // Passing true makes getWindow fill w.tag; only a MediaItem tag is returned, and
                // any other tag gives null.
                currentTimeline.getWindow(windowIndex, w, true);
                if (w.tag instanceof MediaItem) {
                    return ((MediaItem) w.tag);
                }
            }
        }

        return null;
    }

    @Override
    public void addMediaSources(@NonNull List<MediaItem> mediaItemList) {
        if (mediaItemList == null) {
            Log.w(LOG_TAG, "cannot append a null mediaItem");
            return;
        }

        // Appending works only on an existing playlist source; the items go to the source and into
        // a new unmodifiable copy of mediaItemList, so that getPlayerState and later reloads see
        // the whole list.
        if (mMediaSource instanceof MediaItemPlaylistMediaSource) {
            MediaItemPlaylistMediaSource mediaItemPlaylistMediaSource = (MediaItemPlaylistMediaSource) mMediaSource;
            mediaItemPlaylistMediaSource.addMediaSources(mediaItemList);
            List<MediaItem> list = new ArrayList<>(this.mediaItemList);
            list.addAll(mediaItemList);
            this.mediaItemList = Collections.unmodifiableList(list);
        } else {
            Log.w(LOG_TAG, "cannot appendMediaItem '" + mediaItemList + "' " +
                    "as mMediaSource is not a MediaItemPlaylistMediaSource");
        }
    }

    @Override
    public void addClosedCaptionsEventListener(ClosedCaptionsEventListener listener) {
        closedCaptionsListener.registerListener(listener);
    }

    @Override
    public void addCueListener(CueListener listener) {
        // One listener is registered with both cue managers, so it receives cues from each.
        cueManager.registerListener(listener);
        id3CueManager.registerListener(listener);
    }

    @Override
    public void addMultiAudioLanguageListener(MultiAudioLanguageListener listener) {
        MultiAudioLanguageTracker tracker = this.multiAudioLanguageTracker;
        tracker.languageListener.registerListener(listener);
        // A listener added late is told the current languages at once, but only when more than one
        // is known; a single language is never announced this way.
        if (tracker.availableLanguages.size() > 1) {
            listener.onMultiAudioLanguageAvailable(tracker.availableLanguages, tracker.selectedLanguage);
        }
    }

    @Override
    public void addMultiAudioTrackListener(MultiAudioTrackListener listener) {
        multiAudioTrackListener.registerListener(listener);
    }

    @Override
    public void addPlaybackEventListener(PlaybackEventListener listener) {
        // Adding the same listener twice is ignored, and the first wrapper stays registered.
        if (playbackListenerMap.containsKey(listener)) {
            return;
        }
        // The wrapper, not the caller's listener, is what the dispatcher calls; the map keeps the
        // link so removePlaybackEventListener can unregister it.
        PlayerEventListenerOnContentChangedDeDuperAndIncompleteEnricher wrapper = new PlayerEventListenerOnContentChangedDeDuperAndIncompleteEnricher(listener);
        playbackListenerMap.put(listener, wrapper);
        contentChangeDispatcher.registerListener(wrapper);
    }

    @Override
    public void addPlaybackPerformanceListener(PlaybackPerformanceListener listener) {
        playbackPerformanceListener.registerListener(listener);
    }

    @Override
    public void addPlaybackPlayTimeChangedListener(PlaybackPlayTimeChangedListener listener) {
        playTimeChangedListener.registerListener(listener);
    }

    @Override
    public void addQoSEventListener(QoSEventListener listener) {
        qoSEventListener.registerListener(listener);
    }

    @Override
    public void addTelemetryListener(TelemetryListener telemetryListener) {
        telemetryBroadcaster.addTelemetryListener(telemetryListener);
    }

    @Override
    public void addVDMSPlayerListener(VDMSPlayerListener listener) {
        // The caller's listener and the ad-complete emitter both go through the wrapping path; the
        // emitter is added on every call, but only its first add takes effect.
        addPlaybackEventListener(listener);
        addPlaybackEventListener(adCompleteEmitter);
        addQoSEventListener(listener);
        addPlaybackPlayTimeChangedListener(listener);
        addPlaybackPerformanceListener(listener);
        addClosedCaptionsEventListener(listener);
        addCueListener(listener);
        addMultiAudioLanguageListener(listener);
        addMultiAudioTrackListener(listener);
        addVideoTrackListener(listener);
        addTelemetryListener(listener);
        addVideoAPITelemetryListener(listener);
        addVideoFrameMetaDataListener(listener);
    }

    @Override
    public void addVideoAPITelemetryListener(VideoAPITelemetryListener listener) {
        videoApiTelemetryListener.registerListener(listener);
    }

    @Override
    public void addVideoFrameMetaDataListener(VideoFrameMetadataListener listener) {
        videoFrameMetadataListener.registerListener(listener);
    }

    @Override
    public void addVideoTrackListener(VideoTrackListener listener) {
        videoTrackListener.registerListener(listener);
    }

    /**
     * Offset of the current period within the playlist (VOD), added to the text renderer position.
     */
    public long playlistOffsetUs = 0;

    /**
     * Microsecond offset of the current period inside the playlist timeline, used by the text
     * renderer; for other timelines or with no player it is 0.
     */
    public final long getPlaylistOffsetUs() {
        if (player != null) {
            Timeline tl = player.getCurrentTimeline();
            if (tl instanceof MediaItemPlaylistMediaSource.MediaPlaylistTimeline) {
                MediaItemPlaylistMediaSource.MediaPlaylistTimeline playlist = (MediaItemPlaylistMediaSource.MediaPlaylistTimeline) tl;
                int windowIndex, periodIndex, adGroupIndex, adIndexInAdGroup;
                periodIndex = player.getCurrentPeriodIndex();
                // The period's windowIndex maps the flat period index back to the playlist window
                // that owns it.
                windowIndex = playlist.getPeriod(periodIndex, new Timeline.Period()).windowIndex;
                // Ad periods and content periods have separate offset lookups, so the ad group and
                // ad position are passed only while an ad plays.
                if (player.isPlayingAd()) {
                    adGroupIndex = player.getCurrentAdGroupIndex();
                    adIndexInAdGroup = player.getCurrentAdIndexInAdGroup();
                    return playlist.getAdPeriodOffsetUs(windowIndex, periodIndex, adGroupIndex, adIndexInAdGroup);
                } else {
                    return playlist.getContentPeriodOffsetUs(windowIndex, periodIndex);
                }
            }
        }
        return 0;
    }

    /**
     * Sends completed, preparing and started telemetry when the item or break under the playhead
     * changes; live streams skip all of it. isIgnorePlayWhenReady only chooses the label in the
     * started event: "continuous" for true, "skip" for false.
     */
    public final void maybeLogMediaItemChange(MediaItem currentMediaItem, boolean isIgnorePlayWhenReady) {
        boolean isContentEqual = false;
        if (!isLive()) {
            if (lastMediaItem != null
                    && currentMediaItem != null
                    && lastMediaItem.getMediaItemIdentifier() != null
                    && currentMediaItem.getMediaItemIdentifier() != null) {
                // isContentEqual becomes true only when both identifiers exist and differ, meaning
                // the playing item changed; a missing identifier on either side leaves it false.
                isContentEqual = !lastMediaItem.getMediaItemIdentifier().equals(currentMediaItem.getMediaItemIdentifier());
            }

            if (isContentEqual) {
                // The previous item gets its completed event first; the new item is announced only
                // while the player is playing, that is playWhenReady with READY or BUFFERING.
                logEvent(new VideoCompletedEvent(lastMediaItem, getCurrentBreakItem(), SystemClock.elapsedRealtime()));
                if (engineState.inPlayingState()) {
                    logEvent(new VideoPreparingEvent(currentMediaItem, getCurrentBreakItem(), SystemClock.elapsedRealtime(), getPlayWhenReady()));
                    logVideoStart(currentMediaItem, isIgnorePlayWhenReady);
                }
                lastBreakItem = getCurrentBreakItem();
                // A null current item leaves lastMediaItem as it was, so the next comparison still
                // has a reference.
                if(currentMediaItem != null)
                lastMediaItem = currentMediaItem;
            } else if (lastBreakItem != getCurrentBreakItem()) {
                // When adPod contains multiple ads, on every complete event of the ad, we set the lastBreakItem to currentBreakItem

                if (engineState.inPlayingState()) {
                    // A change of break item alone, checked by reference, sends only a start;
                    // logVideoStart picks the ad or content form through isPlayingAd.
                    logVideoStart(currentMediaItem, isIgnorePlayWhenReady);
                }
                lastBreakItem = getCurrentBreakItem();
                if(currentMediaItem != null)
                lastMediaItem = currentMediaItem;
            }
        }
    }


    @Override
    public void clearVideoSurface() {
        if (this.player != null) {
            this.player.clearVideoSurface();
            logEvent(new ClearVideoSurfaceEvent());
        }
    }


    @Override
    public void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (this.player != null) {
            this.player.clearVideoSurfaceHolder(surfaceHolder);
        }
    }

    @Override
    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        if (this.player != null) {
            this.player.clearVideoSurfaceView(surfaceView);
        }
    }


    @Override
    public void clearVideoTextureView(TextureView textureView) {
        if (this.player != null) {
            this.player.clearVideoTextureView(textureView);
        }
    }

    @Override
    public void connectToMediaSession(MediaSessionCompat mediaSession) {
        if(this.player == null ){
            return;
        }


        // Connecting needs a current item; each call builds a new connector wrapper for that item
        // and binds it to the player.
        if(this.getCurrentMediaItem() != null) {
            new MediaSessionConnectorWrapper(this.getCurrentMediaItem(), mediaSession).setPlayer(this.player);
        }
    }

    @Override
    public VDMSExoPlayer createSimpleExoplayer(Context context, TrackSelector trackSelector, LoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode) {
        // The renderers factory is subclassed only to put in a text renderer that reads this
        // player's playlistOffsetUs.
        VDMSDefaultRenderersFactory renderersFactory = new VDMSDefaultRenderersFactory(context, drmSessionManager, extensionRendererMode, mPlayerConfig) {
            @Override
            public void buildTextRenderers(Context context, TextOutput output, Looper outputLooper, int extensionRendererMode, ArrayList<Renderer> out) {
                out.add(new TextRenderer(output, outputLooper) {
                    @Override
                    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
                        // Cues are looked up at the renderer position plus playlistOffsetUs, which
                        // onPositionDiscontinuity and onTimelineChanged recompute (0 for live).
                        // Example: position 5,000,000 µs with offset 120,000,000 µs renders cues
                        // for 125,000,000 µs.
                        super.render(positionUs + playlistOffsetUs, elapsedRealtimeUs);
                    }

                    @Override
                    public boolean isEnded() {
                        // Because this renderer always reports ended, it never keeps the player
                        // from reaching STATE_ENDED.
                        return true;
                    }
                });
            }
        };
        // A custom bandwidth estimator, when one is set, is passed in place of the default
        // bandwidth meter.
        return new VDMSExoPlayer(context, renderersFactory, trackSelector, loadControl,
                (bandwidthEstimator == null) ? bandwidthMeter : bandwidthEstimator, drmSessionManager, Util.getLooper());
    }

    @Override
    public PlaybackSurface.Listener createSurfaceListener() {
        return new PlaybackSurface.Base() {
            @Override
            public void onSurfacesCreated(Surface[] surfaces) {
                // New surfaces go to the player first; then sizes are reported to listeners and to
                // telemetry.
                VDMSPlayerImpl.this.setSurfaces(surfaces);
                PlaybackSurface playbackSurface = getPlaybackSurface();
                int surfaceWidth = playbackSurface.getSurfaceWidth();
                int surfaceHeight = playbackSurface.getSurfaceHeight();
                DisplayMetrics metrics = context2.getResources().getDisplayMetrics();
                int deviceWidth = metrics.widthPixels;
                int deviceHeight = metrics.heightPixels;
                // The argument order here is height, then width.
                contentChangeDispatcher.onPlayerSizeAvailable(surfaceHeight, surfaceWidth);
                // Only view-backed surfaces supply a View for the surface change event; any other
                // surface logs null.
                View v = (playbackSurface instanceof ViewPlaybackSurface) ? ((ViewPlaybackSurface) playbackSurface).getView() : null;
                logEvent(new SurfaceChangedEvent(v, deviceWidth, deviceHeight, surfaceWidth, surfaceHeight));
            }

            @Override
            public void onSurfacesDestroyed(Surface[] surfaces) {
                blockingClearSurface();
            }
        };
    }


    /**
     * Period object reused by getCurrentPositionMs so that each call does not allocate one; only
     * the main constructor creates it.
     */
    public Timeline.Period reusablePeriod;

    /**
     * @return true if the exception was a source exception and was handled
     */
    public final boolean handlePlaybackException(ExoPlaybackException exception) {
        if (null == exception) {
            return false;
        }
        // Every TYPE_SOURCE exception returns true, including those that match none of the
        // branches below; any other type returns false and is reported by onPlayerError.
        switch (exception.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                IOException ioException = exception.getSourceException();
                if (ioException instanceof YOkHttpDataSource.InvalidResponseCodeWithBodyException) {
                    YOkHttpDataSource.InvalidResponseCodeWithBodyException e =
                            (YOkHttpDataSource.InvalidResponseCodeWithBodyException) ioException;
                    Log.d(LOG_TAG, "DataSource IO Error, response code: " + e.responseCode
                            + ", message: " + e.responseBody + ", uri: " + e.dataSpec.uri);
                    // Codes from 400 through 500 inclusive move the engine to INT_ERROR; any other
                    // HTTP code is only logged.
                    if (e.responseCode >= 400 && e.responseCode <= 500) {
                        engineState.setState(ExoPlayerEngineState.INT_ERROR,
                                new VDMSPlayerError(2,
                                "1", "response code: " + e.responseCode + ", message: " + e.responseBody + ", uri: " + e.dataSpec.uri));
                    }
                } else if (ioException instanceof BehindLiveWindowException) {
                    Log.d(LOG_TAG, "Resetting to Live because of:" + ioException);
                    // Falling behind the live window reloads mediaItemList through setSource,
                    // which may keep the playlist source if updatePlaylist accepts the list and
                    // the engine is not in error.
                    setSource(mediaItemList);
                } else if (ioException instanceof ParserException && setTextRendererDisabled(true)) {
                    if (isCrashManagerActive()) {
                        MediaItem mediaItem = getCurrentMediaItem();
                        if (mediaItem != null) {
                            // The breadcrumb ties the handled exception to the current item's id
                            // before it is logged.
                            YCrashManager.leaveBreadcrumb("Video UUID: " + mediaItem.getMediaItemIdentifier().getId());
                        }
                        YCrashManager.logHandledException(ioException);
                    }
                    // Retry on CC parsing error
                    retry();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    public TelemetryEventDecorator telemetryEventDecorator;

    public boolean isAutoPlay() {
        return telemetryEventDecorator.getVideoSession().isAutoplay();
    }

    public TelemetryManager telemetryManager;

    /**
     * Binds the decorator and a new TelemetryManager to every listener kind; restorePlayerState
     * detaches the old manager before calling this again, because otherwise both managers would
     * receive events.
     */
    public final void initTelemetry(@NonNull TelemetryEventDecorator telemetryEventDecorator) {
        this.telemetryEventDecorator = telemetryEventDecorator;
        // The requested event goes out through the decorator before the manager exists.
        this.telemetryEventDecorator.onEvent(new PlayerRequestedEvent(SystemClock.elapsedRealtime()));
        telemetryManager = new TelemetryManager(this, telemetryEventDecorator);
        addPlaybackEventListener(telemetryManager);
        addQoSEventListener(telemetryManager);
        addPlaybackPerformanceListener(telemetryManager);
        addPlaybackPlayTimeChangedListener(telemetryManager);
        addCueListener(telemetryManager);
        addVideoAPITelemetryListener(telemetryManager);
        // cueManager is registered as a telemetry listener itself, separately from the manager.
        addTelemetryListener(cueManager);
        // The live in-stream break manager sends its playback events through the same dispatcher
        // as every other listener.
        liveInStreamBreakManager.eventListener = contentChangeDispatcher;
    }

    public boolean crashManagerEnabled;

    public final boolean isCrashManagerActive() {
        // Both the config flag and a started crash manager are needed before any handled exception
        // is logged.
        return this.crashManagerEnabled && YCrashManager.getInstance().isCrashManagerStarted();
    }

    /**
     * Passes the current period of the DASH manifest to the live in-stream break manager.
     */
    public final void reportDashEventStreams(int reason) {
        if (player == null) {
            return;
        }
        Object manifest = player.getCurrentManifest();
        if (manifest instanceof MediaItemPlaylistMediaSource.MediaItemPlaylistManifest) {
            MediaItemPlaylistMediaSource.MediaItemPlaylistManifest dashManifest =
                    (MediaItemPlaylistMediaSource.MediaItemPlaylistManifest) manifest;
            // The playlist manifest holds one nested manifest per item and currentMediaItemIndex
            // picks it, so the index must be current; onPositionDiscontinuity sets it before
            // calling here.
            Object nestedManifest = dashManifest.getManifest(currentMediaItemIndex);
            if (nestedManifest instanceof DashManifest) {
                Log.d(LOG_TAG, "Processing EventStreams in DashManifest");
                DashManifest manifestObj = (DashManifest) nestedManifest;
                // A relative index of -1, or one past the manifest's period count, is skipped
                // without reporting.
                int periodIndex = player.getRelativePeriodIndex();
                if (periodIndex != -1) {
                    if (periodIndex < manifestObj.getPeriodCount()) {
                        Period dashPeriod = manifestObj.getPeriod(periodIndex);
                        liveInStreamBreakManager.discontinuityWithPeriod(dashPeriod, reason);
                    }
                }
            }
        }
    }

    /**
     * Pair of parallel lists built by getAdBreaks: watchedAdBreaks.get(i) belongs to
     * adBreakTimes.get(i).
     */
    public static class AdBreaksSnapshot implements AdBreaksProvider {

        public final List<Boolean> watchedAdBreaks;
        public final List<Integer> adBreakTimes;

        public AdBreaksSnapshot(List<Boolean> watchedAdBreaks,
                                 List<Integer> adBreakTimes) {
            this.watchedAdBreaks = watchedAdBreaks;
            this.adBreakTimes = adBreakTimes;
        }


        @Override
        public List<Integer> getAdBreaksTime() {
            return adBreakTimes;
        }

        @Override
        public boolean hasWatchedAdBreak(Integer adBreakTime) {
            // adBreakTime must be one of the listed times; indexOf takes the first match, so equal
            // times share the first entry's flag.
            return watchedAdBreaks.get(adBreakTimes.indexOf(adBreakTime));
        }
    }

    @Override
    public AdBreaksProvider getAdBreaks() {
        if (player == null) {
            return null;
        }

        Timeline timeline = player.getCurrentTimeline();
        // With an empty timeline or during an ad, callers get null rather than a snapshot.
        if (timeline.getWindowCount() == 0 || player.isPlayingAd()) {
            return null;
        }

        List<Integer> adBreakTimes = new ArrayList<>();
        List<Boolean> areAdBreaksWatched = new ArrayList<>();
        // A timeline that is not a playlist timeline gives an empty snapshot, not null.
        if (timeline instanceof MediaItemPlaylistMediaSource.MediaPlaylistTimeline) {
            MediaItemPlaylistMediaSource.MediaPlaylistTimeline playlistTimeline = (MediaItemPlaylistMediaSource.MediaPlaylistTimeline) timeline;
            List<Timeline.Period> periods = playlistTimeline.getWindowPeriods(player.getCurrentWindowIndex());
            long offsetUs = 0;
            for (Timeline.Period period : periods) {
                int adGroupCount = period.getAdGroupCount();
                for (int i = 0; i < adGroupCount; i++) {
                    // Ad group times are relative to their own period, so the durations of earlier
                    // periods in the window are added. Example: periods of 60 s and 30 s with
                    // groups at 0 s and 10 s give 0 and 70,000 ms.
                    long breakTime = period.getAdGroupTimeUs(i) + offsetUs;
                    // Times are converted to whole milliseconds and stored as int.
                    adBreakTimes.add((int) TimeUnit.MICROSECONDS.toMillis(breakTime));
                    areAdBreaksWatched.add(period.hasPlayedAdGroup(i));
                }
                offsetUs += period.durationUs;
            }
        }
        return new AdBreaksSnapshot(areAdBreaksWatched, adBreakTimes);
    }

    @Override
    public int getAdGroupCount() {
        // Number of ads in the current ad group, or INVALID_VALUE when no player exists or no ad
        // is playing.
        int adCount = INVALID_VALUE;
        if (player != null && player.isPlayingAd()) {
            Timeline.Period period = player.getCurrentTimeline().getPeriod(player.getCurrentPeriodIndex(), new Timeline.Period());
            int adGroupIndex = player.getCurrentAdGroupIndex();
            adCount = period.getAdCountInAdGroup(adGroupIndex);
        }
        return adCount;
    }

    @Override
    public int getAdGroupIndex() {
        // One-based position of the ad within its group; ExoPlayer reports C.INDEX_UNSET (-1)
        // outside ads, which becomes 0 here.
        return (player != null)
                ? player.getCurrentAdIndexInAdGroup() + 1
                : INVALID_VALUE;
    }

    @Override
    public List<MediaItem> getAllMediaItems() {
        // A new list on every call, empty when the source is not a playlist source.
        List<MediaItem> mediaItemList = new ArrayList<>();
        if (mMediaSource instanceof MediaItemPlaylistMediaSource) {
            mediaItemList.addAll(((MediaItemPlaylistMediaSource) mMediaSource).getAllMediaItems());
        }
        return mediaItemList;
    }

    @NonNull
    @Override
    public Set<String> getAudioLanguages() {
        // Returns the tracker's set itself, so callers see later changes to it.
        return multiAudioLanguageTracker.availableLanguages;
    }

    @Override
    public float getAudioLevel() {
        return player != null ? player.getVolume() : 0;
    }

    public List<MediaTrack> audioTracks;

    @Override
    public List<MediaTrack> getAudioTracks() {
        return audioTracks;
    }

    @NonNull
    @Override
    public String getBreadcrumb() {
        TelemetryEventDecorator d = telemetryEventDecorator;
        String breadcrumb = (d == null) ? "null decorator" : d.getBreadcrumb();
        // The breadcrumb still builds without a decorator, with a placeholder text.
        return "VDMSPlayerImpl: playerID = " + getPlayerId() + " " + breadcrumb;
    }

    @Override
    public long getBufferedDurationMs() {
        // Milliseconds buffered ahead of the playhead: buffered position minus current position,
        // or 0 with no player.
        return player == null ? 0 : player.getBufferedPosition() - player.getCurrentPosition();
    }

    @Override
    @Nullable
    public String getCurrentAudioLanguage() {
        return multiAudioLanguageTracker.selectedLanguage;
    }


    // Names of ExoPlayer playback states, indexed by state value
    public static String[] STATE_NAMES = {
            "illegal-too-low",
            "STATE_IDLE",
            "STATE_BUFFERING",
            "STATE_READY",
            "STATE_ENDED "
    };

    @Override
    public void getCurrentBitmap(final BitmapFetchTask.Listener listener, int timeoutMillis) {
        PlaybackSurface surface = getPlaybackSurface();
        // With no surface, the listener is answered at once with null; otherwise the captured
        // bitmap is passed on as given.
        if (surface == null) {
            listener.onBitmapAvailable(null);
            return;
        }
        PlaybackSurface.BitmapCapture capture = new PlaybackSurface.BitmapCapture() {
            @Override
            public void onBitmapCaptured(Bitmap bitmap) {
                listener.onBitmapAvailable(bitmap);
            }
        };
        surface.captureCurrentBitmap(capture, timeoutMillis, false);
    }

    @Override
    @Nullable
    public BreakItem getCurrentBreakItem() {
        if (player == null) {
            return null;
        }

        // A live in-stream break takes priority over the ad periods of the timeline.
        LiveInStreamBreakItem liveInStreamBreakItem = liveInStreamBreakManager.currentBreakItem;
        if (liveInStreamBreakItem != null) {
            return liveInStreamBreakItem;
        }

        if (player.isPlayingAd()) {
            // ExoPlayer counts ad groups per period, while mediaItem.getBreaks() counts them
            // across the whole item, so the group counts of earlier periods in the window are
            // summed as an offset. Example: earlier periods with 2 and 1 groups and current group
            // 0 give break index 3.
            int adIndexExoHack = 0;
            Timeline timeline = player.getCurrentTimeline();
            if (timeline instanceof MediaItemPlaylistMediaSource.MediaPlaylistTimeline) {
                Timeline.Window window = timeline.getWindow(player.getCurrentWindowIndex(), new Timeline.Window());
                for (int i = window.firstPeriodIndex; i < player.getCurrentPeriodIndex(); i++) {
                    adIndexExoHack += timeline.getPeriod(i, new Timeline.Period()).getAdGroupCount();
                }

                int adGroupIndex = adIndexExoHack + player.getCurrentAdGroupIndex();
                int adInGroupIndex = player.getCurrentAdIndexInAdGroup();
                MediaItem mediaItem = getCurrentMediaItem();

                // Out-of-range or unset indexes fall through to null rather than failing.
                if (mediaItem != null && adGroupIndex != INVALID_VALUE && adInGroupIndex != INVALID_VALUE) {
                    List<Break> breaks = mediaItem.getBreaks();
                    if (adGroupIndex < breaks.size()) {
                        List<BreakItem> breakItems = (List<BreakItem>) breaks.get(adGroupIndex).getBreakItems();
                        if (adInGroupIndex < breakItems.size()) {
                            return breakItems.get(adInGroupIndex);
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public int getCurrentContentType() {
        if(player == null) {
            return -1;
        }
        // Content type is 1 for an ad, 0 for content and -1 with no player.
        return (player.isPlayingAd()) ? 1 : 0;
    }

    /**
     * Reads the bitrate of the format selected at track selection index 0; a null anywhere along
     * the chain gives 0.
     */
    @Override
    public long getCurrentIndicatedBitRateBps() {
        // Bits Per Second
        return player != null && player.getCurrentTrackSelections() != null &&
                player.getCurrentTrackSelections().get(0) != null &&
                player.getCurrentTrackSelections().get(0).getSelectedFormat() != null ?
                player.getCurrentTrackSelections().get(0).getSelectedFormat().bitrate : 0L;
    }

    /**
     * @return The MediaItem of the current window. If there is none, the item at the current
     * media item index is returned, if it exists.
     */
    @Override
    @Nullable
    public MediaItem getCurrentMediaItem() {
        MediaItem mediaItem = getWindowMediaItem();
        // The fallback applies only for a valid index within the playlist's items, so
        // INVALID_VALUE or a short list gives null.
        if (mediaItem == null && currentMediaItemIndex != INVALID_VALUE
                && getAllMediaItems().size() > currentMediaItemIndex) {
            mediaItem = getAllMediaItems().get(currentMediaItemIndex);
        }
        return mediaItem;
    }

    @Override
    public long getCurrentObservedBitRateBps() {
        return getEstimatedBitrate();
    }

    /**
     * Returns current playback position in milliseconds, or 0 if there is no player.
     */
    @Override
    public long getCurrentPositionMs() {
        long position = 0L;
        try {
            if (player != null) {
                boolean isHlsManifest = false;
                // Only live HLS items inside a playlist source are rebased; every other case
                // returns the player's window position as is.
                if (isLive()) {
                    if(mMediaSource instanceof MediaItemPlaylistMediaSource) {
                        MediaItemPlaylistMediaSource mediaSource = (MediaItemPlaylistMediaSource) mMediaSource;
                        MediaSource source = mediaSource.getMediaSource(player.getCurrentWindowIndex());
                        if (source instanceof ContentAwareMediaSource) {
                            isHlsManifest = ((ContentAwareMediaSource) source).isCurrentSourceHls();
                        }
                    }
                    if(isHlsManifest) {
                        position = player.getCurrentPosition();
                        Timeline currentTimeline = player.getCurrentTimeline();
                        if (!currentTimeline.isEmpty()) {
                            // Subtracting the period's position in the window makes the result
                            // relative to the period. Example: window position 600,000 ms with the
                            // period at 590,000 ms gives 10,000 ms.
                            position -= currentTimeline.getPeriod(player.getCurrentPeriodIndex(), reusablePeriod).getPositionInWindowMs();
                        }
                    } else {
                        position = player.getCurrentPosition();
                    }
                } else {
                    position = player.getCurrentPosition();
                }
            }
        } catch (NullPointerException npe) {
            // A NullPointerException keeps whatever position had been read so far (0 if none) and
            // is only logged.
            Log.e(LOG_TAG, "underlying player is null " + npe);
        }
        return position;
    }

    public int getCurrentVideoIndex() {
        return player != null ? player.getCurrentWindowIndex() : INVALID_VALUE;
    }

    @Override
    public int getDroppedFrameCount() {
        return droppedFrameCount;
    }

    @Override
    public long getDurationMs() {
        return player != null && player.getDuration() != C.TIME_UNSET ? player.getDuration() : 0;
    }

    @Override
    public long getDurationWatchedMs() {
        return watchDurationListener.getDurationWatchedMs();
    }

    /**
     * Posted by pause() after the configured live pause timeout; play(), stop() and release()
     * cancel it.
     */
    public class LongPauseRecovery extends SafeRunnable {

        public boolean stoppedForLongPause;

        public LongPauseRecovery() {
            super();
        }

        @Override
        public void safeRun() {
            // Cleared first, so a run for VOD or an ended stream leaves no stale flag.
            stoppedForLongPause = false;
            if (null != player && player.getPlaybackState() != Player.STATE_ENDED) {
                if (isLive()) {
                    stoppedForLongPause = true;
                    // Stopping and dropping mMediaSource leaves the player idle with no source.
                    // play() handles that case by calling setSource again, and the flag makes it
                    // report a recovery error.
                    player.stop();
                    mMediaSource = null;
                }
            }
        }
    }

    /**
     * Holds a lifecycle code: -1 unset, initializing, initialized, error or released. Paused,
     * playing, idle, complete, prepared and preparing are read live from the player and the outer
     * flags.
     */
    public class ExoPlayerEngineState implements EngineState {

        static final int INT_INITIALIZING = 0;
        private static final int INT_INITIALIZED = 1;
        private static final int INT_ERROR = 2;
        private static final int INT_RELEASED = 3;

        public int state;

        public ExoPlayerEngineState() {
            // -1 means no lifecycle code; stop() also sets it back to -1 without notifying anyone.
            this.state = -1;
        }

        /**
         * @param state State id defined in this class.
         * @param extra Any data that must be paired with the state.
         */
        void setState(int state, Object extra) {
            // Setting the current state again is ignored, so each transition reaches listeners
            // once; a second error while already in INT_ERROR is not reported.
            if (this.state != state) {
                this.state = state;
                switch (state) {
                    case -1:
                        break;
                    case INT_INITIALIZING:
                        if (contentChangeDispatcher != null) {
                            contentChangeDispatcher.onInitializing();
                        }
                        break;
                    case INT_INITIALIZED:
                        if (contentChangeDispatcher != null) {
                            contentChangeDispatcher.onInitialized();
                        }
                        break;
                    case INT_ERROR:
                        // extra must be a VDMSPlayerError or null; null still enters INT_ERROR but
                        // notifies no one, as onLoadError does.
                        VDMSPlayerError error = (VDMSPlayerError) extra;
                        PlaybackEventListener.Base listener = contentChangeDispatcher;
                        if (listener != null && error != null) {
                            listener.onPlayerErrorEncountered(error);
                            // An error of type 1, which setSource produces when adding items
                            // fails, also releases the player.
                            if (error.getErrorType() == 1) {
                                player.release();
                            }
                        }
                        break;
                    case INT_RELEASED:
                        // extra must be a Pair of position and duration in ms. Example: 30,000 of
                        // 60,000 is incomplete, while a duration of C.TIME_UNSET or a
                        // released-without-player pair (0, 0) is not.
                        Pair<Long, Long> pair = (Pair<Long, Long>) extra;
                        if (pair.first < pair.second) {
                            contentChangeDispatcher.onPlayIncomplete();
                        }
                        outer().released = true;
                        break;
                    default:
                        Log.d(LOG_TAG, String.format("Unsupported state=%d in setState()", state));
                }
            }
        }

        @Override
        public boolean inAliveState() {
            // Alive means a player exists and INT_RELEASED has not been reached since the last
            // setSource.
            return player != null && !released;
        }

        @Override
        public boolean inCompleteState() {
            return player != null && player.getPlaybackState() == Player.STATE_ENDED;
        }

        @Override
        public boolean inErrorState() {
            return state == INT_ERROR;
        }

        @Override
        public boolean inIdleState() {
            // Having no player counts as idle.
            return player == null || player.getPlaybackState() == Player.STATE_IDLE;
        }

        @Override
        public boolean inInitializedState() {
            return state == INT_INITIALIZED;
        }

        @Override
        public boolean inInitializingState() {
            return state == INT_INITIALIZING;
        }

        @Override
        public boolean inPausedState() {
            // Paused and playing both require READY or BUFFERING and differ only in playWhenReady;
            // IDLE and ENDED count as neither.
            return player != null && !player.getPlayWhenReady() &&
                    (player.getPlaybackState() == Player.STATE_READY ||
                            player.getPlaybackState() == Player.STATE_BUFFERING);
        }

        @Override
        public boolean inPlayingState() {
            return player != null && player.getPlayWhenReady() &&
                    (player.getPlaybackState() == Player.STATE_READY ||
                            player.getPlaybackState() == Player.STATE_BUFFERING);
        }

        @Override
        public boolean inPreparedState() {
            return prepared;
        }

        @Override
        public boolean inPreparingState() {
            return preparing;
        }

        @Override
        public String toString() {
            return super.toString()
                    + ": "
                    + state;
        }

        private VDMSPlayerImpl outer() {
            return VDMSPlayerImpl.this;
        }
    }

    @Override
    public EngineState getEngineState() {
        return engineState;
    }

    public LiveInStreamBreakManager getLiveInStreamBreakManager() {
        return liveInStreamBreakManager;
    }

    @Override
    public long getMaxBitrateBps() {
        return maxBitrateBps;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getPlaybackClockTickIntervalMs() {
        // The tick interval comes from the playerConfig field, not from the class constant.
        return playerConfig.getPlaybackClockTickIntervalMs();
    }

    /**
     * Random per instance; restorePlayerState overwrites it with the saved id.
     */
    public String playerId = UUID.randomUUID().toString();

    @Override
    @Nullable
    public String getPlayerId() {
        return playerId;
    }

    @Override
    public VDMSPlayerStateSnapshot getPlayerState() {
        VDMSPlayerState.Builder state = VDMSPlayerState.builder();
        // Live streams store C.TIME_UNSET for position and duration, so a restore seeks to the
        // default position; content position and duration leave out any ad being played.
        VDMSPlayerState.Builder playerState = state.id(playerId)
                .paused(getEngineState().inPausedState())
                .position(isLive() || player == null ? C.TIME_UNSET : player.getContentPosition())
                .duration(isLive() || player == null ? C.TIME_UNSET : player.getContentDuration())
                .telemetryEventDecorator(telemetryEventDecorator)
                .windowIndex((player == null) ? 0 : player.getCurrentWindowIndex());
        List<MediaItem> itemsForState = new ArrayList<>();
        if (mMediaSource instanceof MediaItemPlaylistMediaSource) {
            //itemsForState can contain 1 or more items depending on playlist length.
            itemsForState.addAll(((MediaItemPlaylistMediaSource) mMediaSource).getAllMediaItems());
        }
        // this case is getting hit when VDMSPlayer has been stopped, and mMediaSource has been nullified.
        if (itemsForState.isEmpty() && mediaItemList != null) {
            itemsForState.addAll(mediaItemList);
        }
        playerState.mediaItems(itemsForState);
        return new VDMSPlayerStateSnapshot(state.build());
    }

    @Override
    public Set<TelemetryListener> getTelemetryListeners() {
        return telemetryBroadcaster.getTelemetries();
    }

    public final void logVideoStart(MediaItem mediaItem, boolean isIgnorePlayWhenReady) {
        // Ads get an AdStartEvent and content gets a VideoStartedEvent; isPlayingAd also covers
        // live in-stream breaks.
        if (isPlayingAd()) {
            if (getDurationMs() >= 0) {
                logEvent(new AdStartEvent(mediaItem, getCurrentBreakItem(),
                        getDurationMs(), SystemClock.elapsedRealtime()));
            }
        } else {
            VideoStartedEvent videoStartedEvent = new VideoStartedEvent(mediaItem, getCurrentBreakItem(),
                    getDurationMs(), SystemClock.elapsedRealtime(),
                    getCurrentIndicatedBitRateBps(), getCurrentObservedBitRateBps(), getMaxBitrateBps(), isIgnorePlayWhenReady ? "continuous" : "skip");
            logEvent(videoStartedEvent);
        }
    }

    @Override
    public boolean hasPlaybackBegun() {
        return playbackHasBegun;
    }

    /**
     * Enable or disable all Player renderers of type {@link C#TRACK_TYPE_TEXT} regardless of index.
     * @param disabled true to disable, false to enable.
     * @return true when any renderer was changed.
     */
    public final boolean setTextRendererDisabled(boolean disabled) {
        if(player == null) {
            return false;
        }

        boolean handled = false;
        for (int renderer = 0; renderer < player.getRendererCount(); renderer++) {
            if (player.getRendererType(renderer) == C.TRACK_TYPE_TEXT) {
                // Only renderers whose flag differs are changed, and each change applies new
                // parameters; a call that changes nothing returns false, which keeps
                // handlePlaybackException from retrying again.
                if (trackSelector.getParameters().getRendererDisabled(renderer) != disabled) {
                    DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters()
                            .setRendererDisabled(renderer, disabled);
                    trackSelector.setParameters(parametersBuilder.build());
                    handled = true;
                }
            }
        }
        return handled;
    }

    @Override
    public boolean isInitiallyBuffering() {
        if (null == player) {
            return false;
        }
        // True from source load until playback first begins, except while idle or paused.
        return !getEngineState().inIdleState() && !hasPlaybackBegun() && !getEngineState().inPausedState();
    }

    @Override
    public boolean isLive() {
        try {
            // Needs a tagged window and playback that has begun, then either a dynamic window or
            // an unknown duration, so every stream counts as not live before its first playing
            // READY. Any exception reads as not live.
            return player != null && getWindowMediaItem() != null && hasPlaybackBegun() && (player.isCurrentWindowDynamic() || !(player.getDuration() != C.TIME_UNSET));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isLiveScrubbing() {
        return liveScrubbingActive;
    }

    @Override
    public boolean isMuted() {
        // A volume below 0.0001 counts as muted; with no player the level is 0, so it also counts
        // as muted.
        return getAudioLevel() < 0.0001;
    }

    @Override
    public boolean isPlaybackReady() {
        // Ready needs an alive, non-error engine that is prepared, playing, paused or complete.
        return engineState.inAliveState() &&
                !engineState.inErrorState() &&
                (engineState.inPreparedState() ||
                        engineState.inPlayingState() ||
                        engineState.inPausedState() ||
                        engineState.inCompleteState());
    }

    @Override
    public boolean isPlayingAd() {
        return liveInStreamBreakManager.currentBreakItem != null || playingAd;
    }

    @Override
    public boolean isReadyToSetDataSource() {
        // Setting a source is refused while a load is in progress or once the engine is released.
        return engineState.inAliveState() &&
                !engineState.inPreparingState();
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    /**
     * @param videoIndex The zero based index of the video to jump to.
     * @param positionMs The absolute position to seek to within the video.
     * @return the status of the jump
     */
    @Override
    public JumpToVideoStatus jumpToVideo(int videoIndex, long positionMs) {
        // Jumping needs a playlist source; any other source returns a failure status.
        if (mMediaSource instanceof MediaItemPlaylistMediaSource) {
            return ((MediaItemPlaylistMediaSource) mMediaSource).jumpToVideo(videoIndex, positionMs);
        } else {
            return new JumpToVideoStatus(false,
                    JumpToVideoStatus.StatusDetail.PLAYER_FAILS_TO_JUMP);
        }
    }

    @Override
    public void logEvent(TelemetryEvent event) {
        // All telemetry goes through the current telemetryManager, which initTelemetry replaces.
        telemetryManager.updateAndForwardToAnalytics(event);
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
        super.onBandwidthSample(elapsedMs, bytes, bitrate);
        long indicatedBps = getCurrentIndicatedBitRateBps();
        // Listeners get the indicated bitrate together with estimatedBitrate and maxBitrateBps as
        // read after the superclass handler has run.
        playbackPerformanceListener.onBitRateSample(indicatedBps, estimatedBitrate, elapsedMs, maxBitrateBps);
    }

    @Override
    public void onCues(List<Cue> cues) {
        if(cues != null) {
            // Any cue update, even an empty one, marks captions as available; only non-empty lists
            // are delivered, and onPositionDiscontinuity clears captions by sending an empty list
            // directly.
            closedCaptionsListener.onClosedCaptionsAvailable(true);
            if (!cues.isEmpty() && closedCaptionsListener != null) {
                closedCaptionsListener.onCaptions(cues);
            }

        }
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        // Read before calling the superclass handler, so the comparison uses the format known
        // before this event.
        int oldBitRate = videoFormat == null ? 0 : videoFormat.bitrate;
        super.onDownstreamFormatChanged(trackType, mediaPeriodId, mediaLoadData);
        int newBitRate = mediaLoadData.trackFormat.bitrate;
        // Reported only for video with a positive new bitrate, attached selection data and a real
        // change. Example: 800,000 to 1,500,000 bps reports (1500000, 800000).
        if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO && newBitRate > 0 && mediaLoadData.trackSelectionData != null && newBitRate != oldBitRate) {
            playbackPerformanceListener.onBitRateChanged(newBitRate, oldBitRate);
        }
    }

    @Override
    public void onDrmKeysLoaded() {
        if(player == null) {
            super.onDrmKeysLoaded();
            return;
        }
        // Content is flagged as protected (setSource clears the flag) and the current content is
        // dispatched again, though ContentChangeDispatcher drops it when item and break are
        // unchanged.
        isContentProtected = true;
        int currentContentType = getCurrentContentType();
        contentChangeDispatcher.onContentChanged(currentContentType, getWindowMediaItem(), getCurrentBreakItem());
        super.onDrmKeysLoaded();
    }

    public int droppedFrameCount;

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        super.onDroppedFrames(count, elapsedMs);
        // Summed across callbacks until setSource resets it to 0.
        droppedFrameCount += count;
    }

    @Override
    public void onLoadError(MediaItem mediaItem, WeakReference<MediaItemResponseCallback> responseCallback) {
        // The item that could not be loaded leaves the engine in error, so that setSource loads it
        // again. The response listener tells of the error.
        engineState.setState(ExoPlayerEngineState.INT_ERROR, null);
        mediaItemResponseListener.onLoadError(mediaItem, responseCallback);
    }

    @Override
    public void onLoadSuccess(MediaItem newMediaItem) {
        mediaItemResponseListener.onLoadSuccess(newMediaItem);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        super.onLoadingChanged(isLoading);
        // preparing follows loading, and onPreparing is sent each time loading starts until the
        // first READY sets prepared.
        preparing = isLoading;
        if (isLoading && !prepared) {
            contentChangeDispatcher.onPreparing();
        }
    }

    @Override
    public void onNetworkRequestCompleted(Uri uri, long downloadBytes, long downloadTimeMs) {
        if (qoSEventListener != null) {
            qoSEventListener.onNetworkRequestCompleted(uri, downloadBytes, downloadTimeMs);
        }
    }

    @Override
    public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters exoPlaybackParameters) {
        super.onPlaybackParametersChanged(exoPlaybackParameters);
        if (player == null) {
            return;
        }
        // Only the speed is carried into this package's PlaybackParameters.
        PlaybackParameters currentSpeed = new PlaybackParameters(exoPlaybackParameters.speed);
        contentChangeDispatcher.onPlaybackParametersChanged(currentSpeed);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Exceptions that handlePlaybackException accepts stop here; the rest become a single
        // INT_ERROR with an opcode and a message.
        if (!handlePlaybackException(error)) {
            Exception exception;
            // The opcode defaults to "2"; source errors use "1" and decoder initialization
            // failures use "4".
            String opcode = "2";
            String message = error.getMessage();
            boolean isFallbackEnabled = false;
            switch (error.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    exception = error.getSourceException();
                    String sourceOpcode = "";
                    if (exception instanceof YOkHttpDataSource.InvalidResponseCodeWithBodyException){
                        YOkHttpDataSource.InvalidResponseCodeWithBodyException e =
                                (YOkHttpDataSource.InvalidResponseCodeWithBodyException) exception;
                        sourceOpcode += "DataSource IO Error, response code: " + e.responseCode
                                + ", message: " + e.responseBody + ", uri: " + e.dataSpec.uri;
                    } else if (exception != null) {
                        sourceOpcode = exception.getMessage();
                    }
                    message = "Source Exception: "  + sourceOpcode;
                    if (isCrashManagerActive()){
                        YCrashManager.logHandledException(error.getSourceException());
                    }
                    opcode = "1";
                    break;

                case ExoPlaybackException.TYPE_RENDERER:
                    exception = error.getRendererException();
                    if (exception instanceof MediaCodecRenderer.DecoderInitializationException) {
                        // Special case for decoder initialization failures.
                        MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                                (MediaCodecRenderer.DecoderInitializationException) exception;
                        // Fallback is flagged when the failed decoder had to be secure.
                        isFallbackEnabled = decoderInitializationException.secureDecoderRequired;
                        // A null decoderName means no decoder could be chosen; the message then
                        // says whether querying failed or a secure or plain decoder is missing for
                        // the MIME type.
                        if (decoderInitializationException.decoderName == null) {
                            if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                                message = "Renderer Exception: Unable to query device decoders";
                            } else if (decoderInitializationException.secureDecoderRequired) {
                                message =
                                        "Renderer Exception: This device does not provide a secure decoder for "
                                                + decoderInitializationException.mimeType;
                            } else {
                                message =
                                        "Renderer Exception: This device does not provide a decoder for "
                                                + decoderInitializationException.mimeType;
                            }
                        } else {
                            message =
                                    "Renderer Exception: Unable to instantiate decoder " + decoderInitializationException.decoderName;
                        }
                        opcode = "4";
                    }
                    if (isCrashManagerActive()) {
                        YCrashManager.logHandledException(error.getRendererException());
                    }
                    break;

                case ExoPlaybackException.TYPE_OUT_OF_MEMORY:
                    message = "Out of memory error: " + error.getOutOfMemoryError();
                    if (isCrashManagerActive()) {
                        YCrashManager.logHandledException(error.getOutOfMemoryError());
                    }
                    break;

                case ExoPlaybackException.TYPE_UNEXPECTED:
                    exception = error.getUnexpectedException();
                    message = "Unexpected Exception: " + error.getUnexpectedException().getMessage();
                    if (isCrashManagerActive()) {
                        YCrashManager.logHandledException(error.getUnexpectedException());
                    }
                    break;
            }
            // An empty or null message is replaced so that the error always carries text.
            if(TextUtils.isEmpty(message))
                message = "unknown exception";
            engineState.setState(ExoPlayerEngineState.INT_ERROR,
                    new VDMSPlayerError(2, opcode, message, isFallbackEnabled));
        }
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        super.onPlayerStateChanged(playWhenReady, playbackState);
        // Cached for getPlayWhenReady; setPlayWhenReady does not write this field.
        this.playWhenReady = playWhenReady;
        // STATE_NAMES is indexed by ExoPlayer's state values 1 to 4; any other value is logged as
        // unexpected.
        Log.v(LOG_TAG, "onPlayerStateChanged: playWhenReady: " + playWhenReady + ", playbackHasBegun=" + playbackHasBegun +
                ", bufferedDuration=" + getBufferedDurationMs() + ", obitrate=" + getCurrentObservedBitRateBps() + ", " +
                "playbackState: " + (playbackState > 0 && playbackState < 5 ? STATE_NAMES[playbackState] :
                "**unexpected playback state <1 | > 4. found:" + playbackState) + ", " + this);

        switch (playbackState) {
            case Player.STATE_BUFFERING:
                // Only a stall after playback has begun while playing counts as rebuffering;
                // initial buffering is not reported.
                if (playWhenReady && playbackHasBegun && !bufferingStarted) {
                    bufferingStarted = true;
                    qoSEventListener.onBufferStart();
                }
                break;
            case Player.STATE_ENDED:
                // Handled only on entering ENDED; position is reported equal to duration so that
                // listeners see full progress, and the media clock stops.
                if (this.lastPlaybackState != playbackState) {
                    playTimeChangedListener.onPlayTimeChanged(getDurationMs(), getDurationMs());
                    contentChangeDispatcher.onPlayComplete();
                    mMediaClock.stop();
                }

                break;
            case Player.STATE_IDLE:
                contentChangeDispatcher.onIdle();
                break;
            case Player.STATE_READY:
                if (playbackHasBegun && bufferingStarted) {
                    bufferingStarted = false;
                    qoSEventListener.onBufferComplete();
                }

                // Each of the three completion steps below returns early when paused, saving
                // lastPlaybackState first so that later comparisons stay correct.
                if (seekPending) {
                    //fire seek complete
                    seekPending = false;
                    // Position 0 is reported when the engine is in error.
                    qoSEventListener.onSeekComplete(engineState.inErrorState() ? 0 : player.getCurrentPosition());
                    if (!playWhenReady) { //if playWhenReady still return, otherwise fall to OK event
                        lastPlaybackState = playbackState;
                        return;
                    }
                }

                // Scrub completion waits for prepared; seek() clears it, so the first READY after
                // a scrub goes to the prepared step and a later READY reports the scrub.
                if (liveScrubbingActive && prepared) {
                    liveScrubbingActive = false;
                    long position = engineState.inErrorState() ? 0 : player.getCurrentPosition();
                    qoSEventListener.onSeekComplete(position);

                    if (!playWhenReady) { //if playWhenReady still return, otherwise fall to OK event
                        lastPlaybackState = playbackState;
                        return;
                    }
                }

                // First READY after a source is built: the engine is prepared, and a paused player
                // stops here.
                if (!prepared) {
                    preparing = false;
                    prepared = true;
                    contentChangeDispatcher.onPrepared();
                    if (!playWhenReady) { //if playWhenReady still return, otherwise fall to OK event
                        lastPlaybackState = playbackState;
                        return;
                    }
                }

                // Remembers the playing item and break as the baseline for
                // maybeLogMediaItemChange.
                if (getCurrentMediaItem() != null) {
                    lastMediaItem = getCurrentMediaItem();
                }

                if (getCurrentBreakItem() != null) {
                    lastBreakItem = getCurrentBreakItem();
                }

                if (playWhenReady) {
                    // On the first playing READY, DASH event streams are reported as if for a
                    // period transition, then onPlaybackBegun fires once per source.
                    if (!playbackHasBegun) {
                        reportDashEventStreams(Player.DISCONTINUITY_REASON_PERIOD_TRANSITION);
                        playbackHasBegun = true;
                        contentChangeDispatcher.onPlaybackBegun();
                    }
                    contentChangeDispatcher.onPlaying();
                } else if (playbackHasBegun) {
                    contentChangeDispatcher.onPaused();
                }
                break;
            default:
                Log.w(LOG_TAG, "Unknown State: " + playbackState);
        }

        this.lastPlaybackState = playbackState;
    }


    @Override
    public void onPositionDiscontinuity(int reason) {
        super.onPositionDiscontinuity(reason);
        // Discontinuities are ignored until a manifest is loaded.
        if (player == null || player.getCurrentManifest() == null) {
            return;
        }
        currentMediaItemIndex = player.getCurrentWindowIndex();
        // playingAd must be refreshed before maybeLogMediaItemChange, whose logVideoStart picks ad
        // or content events through isPlayingAd.
        playingAd = player.isPlayingAd();
        // The text renderer offset follows the new period; live streams use 0.
        playlistOffsetUs = isLive() ? 0 : getPlaylistOffsetUs();
        MediaItem mediaItem = getWindowMediaItem();
        if (closedCaptionsListener != null) {
            // An empty list clears captions left from the previous position.
            closedCaptionsListener.onCaptions(new ArrayList<>());
        }
        if (playTimeChangedListener != null) {
            playTimeChangedListener.onPlayTimeChanged(getCurrentPositionMs(), getDurationMs());
        }
        contentChangeDispatcher.onContentChanged(getCurrentContentType(), mediaItem, getCurrentBreakItem());
        maybeLogMediaItemChange(mediaItem, true);
        reportDashEventStreams(reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
        if (contentChangeDispatcher != null) {
            // notifyContentChanged skips the dispatcher's duplicate check, so listeners hear the
            // current content again at the first frame even if it was already announced.
            contentChangeDispatcher.notifyContentChanged(getCurrentContentType(), getWindowMediaItem(), getCurrentBreakItem());
            contentChangeDispatcher.onRenderedFirstFrame();
        }
    }



    @Override
    public void onRenderedFrame() {
        if(contentChangeDispatcher != null) {
            contentChangeDispatcher.onFrame();
        }
    }

    @Override
    public void onSelectedTrackUpdated(AbrAnalytics abrAnalytics) {
        super.onSelectedTrackUpdated(abrAnalytics);
        if(playbackPerformanceListener != null) {
            playbackPerformanceListener.onSelectedTrackUpdated(abrAnalytics);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // Unlike the discontinuity path, this passes false to maybeLogMediaItemChange, so starts
        // are labelled "skip", and it recomputes playlistOffsetUs last.
        this.playingAd = player.isPlayingAd();
        playbackPerformanceListener.onTimelineChanged(timeline, manifest);
        playTimeChangedListener.onPlayTimeChanged(getCurrentPositionMs(), getDurationMs());
        contentChangeDispatcher.onContentChanged(getCurrentContentType(), getWindowMediaItem(), getCurrentBreakItem());
        maybeLogMediaItemChange(getCurrentMediaItem(), false);
        this.playlistOffsetUs = isLive() ? 0 : getPlaylistOffsetUs();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
        super.onTracksChanged(trackGroupArray, trackSelectionArray);

        // Builds MediaTrack lists from the mapped track info: audio tracks, caption tracks, and
        // video tracks grouped by group index.
        MappingTrackSelector.MappedTrackInfo trackInfo = getTrackSelector().getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            Log.d(LOG_TAG, "Tracks []");
            return;
        }
        List<MediaTrack> audioTrackList = new ArrayList<>();
        List<MediaTrack> tctList = new ArrayList<>();
        HashMap<Integer, List<MediaTrack>> vctList = new HashMap<>();

        for (int rendererIndex = 0; rendererIndex < trackInfo.length; rendererIndex++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            TrackSelection trackSelection = trackSelectionArray.get(rendererIndex);

            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup trackGroup = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    // Tracks with no format or no MIME type are skipped.
                    if (trackGroup.getFormat(trackIndex) == null || trackGroup.getFormat(trackIndex).sampleMimeType == null) {
                        continue;
                    }

                    String sampleMimeType = trackGroup.getFormat(trackIndex).sampleMimeType;

                    Format format = trackGroup.getFormat(trackIndex);
                    // A track counts as selected when the renderer's selection is on this same
                    // group object and contains its index.
                    MediaTrack mediaTrack = new MediaTrack(trackIndex, groupIndex, rendererIndex,
                            format.id, format.language, format.bitrate, format.width, format.height,
                            trackSelection != null && trackSelection.getTrackGroup() == trackGroup && trackSelection.indexOf(trackIndex) != C.INDEX_UNSET);

                    // Classification goes by substring of the MIME type, tested in order: audio,
                    // then text, vtt or cea-608, then video; anything else is dropped.
                    if (sampleMimeType.contains("audio")) {
                        audioTrackList.add(mediaTrack);
                    } else if (sampleMimeType.contains("text") ||
                            sampleMimeType.contains("vtt") ||
                            sampleMimeType.contains("cea-608")) {
                        // the caption track with id "1/8219" is skipped
                        if(!"1/8219".equals(mediaTrack.getid())) {
                            tctList.add(mediaTrack);
                        }
                    } else if (sampleMimeType.contains("video")) {
                        if (!vctList.containsKey(mediaTrack.getGroupIndex())) {
                            vctList.put(mediaTrack.getGroupIndex(), new ArrayList<>());

                            // A group with more than one track gets a leading AUTO entry with
                            // track index -1, whose selected flag copies the group's first track;
                            // updateWithMediaTrack treats -1 as clearing the override.
                            if (trackGroup.length > 1)
                                vctList.get(mediaTrack.getGroupIndex())
                                        .add(new MediaTrack(-1, mediaTrack.getGroupIndex(),
                                                mediaTrack.getRendererIndex(), "AUTO", null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, mediaTrack.isSelected()));
                        }

                        vctList.get(mediaTrack.getGroupIndex()).add(mediaTrack);

                    }
                }
            }
        }

        if (!audioTrackList.isEmpty() && multiAudioTrackListener != null) {
            Log.d(LOG_TAG, "video has more than one audio");

            // audioTracks is replaced only when the new list is non-empty; otherwise the previous
            // list stays.
            audioTracks = audioTrackList;
            multiAudioTrackListener.onMultiAudioTrackAvailable();
        }

        if (!tctList.isEmpty()) {
            boolean closedCaptionsEnabled = false;

            // Captions count as enabled when any text renderer is not disabled in the selector
            // parameters.
            if (player != null) {
                for (int renderer = 0; renderer < player.getRendererCount(); renderer++){
                    if (player.getRendererType(renderer) == C.TRACK_TYPE_TEXT
                            && !trackSelector.getParameters().getRendererDisabled(renderer)) {
                        closedCaptionsEnabled = true;
                        break;
                    }
                }
            }

            // The enabled path returns after announcing caption tracks and video groups, so the
            // calls below run only with no caption tracks or with text turned off.
            if(closedCaptionsEnabled) {
                MediaItem currentMediaItem = getCurrentMediaItem();
                if (null != currentMediaItem) {
                    MediaItemInteractionUtil.setClosedCaptions(currentMediaItem, true);
                }
                closedCaptionsListener.onClosedCaptionsAvailable(true);
                closedCaptionsListener.onCaptionTracksDetection(tctList);
                videoTrackListener.onGroupVideoTracksFound(vctList);
                return;
            }
        }

        MediaItem currentMediaItem = getCurrentMediaItem();
        if (null != currentMediaItem) {
            MediaItemInteractionUtil.setClosedCaptions(currentMediaItem, false);
        }
        closedCaptionsListener.onClosedCaptionsAvailable(false);
        videoTrackListener.onGroupVideoTracksFound(vctList);
    }

    @Override
    public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format) {
        super.onVideoFrameAboutToBeRendered(presentationTimeUs, releaseTimeNs, format);
        if(videoFrameMetadataListener != null) {
            videoFrameMetadataListener.onVideoFrameAboutToBeRendered(presentationTimeUs, releaseTimeNs, format);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        // The argument order here is height, then width.
        contentChangeDispatcher.onSizeAvailable(height, width);
    }

    @Override
    public void pause() {
        Log.d(LOG_TAG, "pause " + this);
        if(player == null) {
            return;
        }
        player.setPlayWhenReady(false);
        // The recovery timer is armed on every pause, VOD included; LongPauseRecovery itself acts
        // only on live streams.
        mainHandler.postDelayed(longPauseRecovery,mPlayerConfig.getLiveVideoPauseTimeout());
        mMediaClock.stop();
    }

    @Override
    public void play() {

        // If the player is idle without a source, or in error with a source, set the source again
        if ((engineState.inIdleState() && mMediaSource == null) || (engineState.inErrorState() && mMediaSource != null)) {
            // Reloading needs both a stored list and a player.
            if (mediaItemList != null && player != null) {
                setSource(mediaItemList);
            }
        }

        // If the player is in idle state and has a source, retry prepareToPlay with the source
        if (engineState.inIdleState() && mMediaSource != null) {
            if (player != null) {
                // Dynamic windows restart at position 0 of the window; any other window resumes at
                // the current position.
                if (player.isCurrentWindowDynamic()) {
                    prepareToPlay(player.getCurrentWindowIndex(), 0);
                } else {
                    prepareToPlay(player.getCurrentWindowIndex(), player.getCurrentPosition());
                }
            }
        }

        Log.d(LOG_TAG, "play " + this);
        setPlayWhenReady(true);
        contentChangeDispatcher.onPlayRequest();

        // The clock restarts and any pending long-pause recovery is cancelled before the recovery
        // flag is checked.
        mMediaClock.start(getPlaybackClockTickIntervalMs());
        mainHandler.removeCallbacks(longPauseRecovery);
        // After a long-pause stop, listeners get an error with opcode "3" describing the recovery.
        if (longPauseRecovery.stoppedForLongPause) {
            longPauseRecovery.stoppedForLongPause = false;

            VDMSPlayerError error = new VDMSPlayerError(2,
                    "3", "Recovering from long pause on live");
            contentChangeDispatcher.onPlayerErrorEncountered(error);

        }
        // A player still idle after the steps above reloads the list once more; otherwise a retry
        // left pending by a load error runs now.
        if(player != null && player.getPlaybackState()== Player.STATE_IDLE){
            if (mediaItemList != null) {
                setSource(mediaItemList);
            }
        } else if (retryPending){
            if (null != mMediaSource){
                retryPending = false;
                retry();
            }
        }
    }

    @Override
    public void prepareForViewDetach() {
        PlaybackSurface surface = getPlaybackSurface();
        if (surface != null) {
            surface.reuseOnDetach();
        }
    }

    @Override
    public void prepareToPlay(int videoIndex, long positionMs) {
        Log.d(LOG_TAG, "prepareToPlay: " + videoIndex + " pos: " + positionMs);
        if(player == null) {
            return;
        }
        // the playback clock reports play time changes to playTimeChangedListener
        mPlaybackClock.setPlaybackPlayTimeChangedListener(playTimeChangedListener);
        // The check keeps repeated prepares from registering the playback clock twice.
        if (!mMediaClock.containClockEventListener(mPlaybackClock)) {
            mMediaClock.addClockEventListener(mPlaybackClock);
        }

        // prepare(source, true, true) resets both position and state; super.prepareToPlay then
        // receives the requested index and position.
        player.prepare(mMediaSource, true, true);

        super.prepareToPlay(videoIndex, positionMs);
    }

    @Override
    public void release() {
        Log.d(LOG_TAG, "releasing " + this);
        long duration = 0;
        long position = 0;
        /*
         * Position and duration are used to report an incomplete play on release.
         */
        if (null != player) {
            player.removeTextOutput(this);
            position = player.getCurrentPosition();
            duration = player.getDuration();
        }
        super.releasePlayer();
        engineState.setState(ExoPlayerEngineState.INT_RELEASED, new Pair<>(position, duration));
        pingManager.clear();
        syncManager.clear();
        telemetryEventDecorator.onEvent(new PlayerReleasedEvent(SystemClock.elapsedRealtime()));
        contentChangeDispatcher.destroy();
        playTimeChangedListener.destroy();
        closedCaptionsListener.destroy();
        qoSEventListener.destroy();
        multiAudioTrackListener.destroy();
        MultiAudioLanguageTracker tracker = this.multiAudioLanguageTracker;
        // The language tracker removes itself from the player's audio track listeners before its
        // own listeners are destroyed.
        tracker.player.removeMultiAudioTrackListener(tracker);
        tracker.languageListener.destroy();
        videoTrackListener.destroy();
        videoApiTelemetryListener.destroy();
        videoFrameMetadataListener.destroy();
        cueManager.destroy();
        id3CueManager.destroy();
        if (mMediaClock != null) {
            mMediaClock.removeClockEventListener(mPlaybackClock);
            mMediaClock.stop();
        }
        telemetryEventDecorator.clear();
        telemetryBroadcaster.destroy();
        // The long-pause task is cancelled and the wrapper map emptied, so no wrapper stays
        // reachable from here.
        mainHandler.removeCallbacks(longPauseRecovery);
        playbackListenerMap.clear();
    }

    @Override
    public void removeClosedCaptionsEventListener(ClosedCaptionsEventListener listener) {
        closedCaptionsListener.unregisterListener(listener);
    }

    @Override
    public void removeCueListener(CueListener listener) {
        cueManager.unregisterListener(listener);
        id3CueManager.unregisterListener(listener);
    }

    @Override
    public void removeMultiAudioLanguageListener(MultiAudioLanguageListener listener) {
        multiAudioLanguageTracker.languageListener.unregisterListener(listener);
    }

    @Override
    public void removeMultiAudioTrackListener(MultiAudioTrackListener listener) {
        multiAudioTrackListener.unregisterListener(listener);
    }

    @Override
    public void removePlaybackEventListener(PlaybackEventListener listener) {
        // Wrapped listeners are found through the map; an unknown listener is still unregistered
        // directly, with a warning.
        PlaybackEventListener workingListener = playbackListenerMap.get(listener);
        if (null != workingListener) {
            contentChangeDispatcher.unregisterListener(workingListener);
            playbackListenerMap.remove(listener);
        } else {
            Log.w(LOG_TAG, "Should not be removing unwrapped PlaybackEventListener. Something is wrong");
            contentChangeDispatcher.unregisterListener(listener);
        }
    }

    @Override
    public void removePlaybackPerformanceListener(PlaybackPerformanceListener listener) {
        playbackPerformanceListener.unregisterListener(listener);
    }

    @Override
    public void removePlaybackPlayTimeChangedListener(PlaybackPlayTimeChangedListener listener) {
        playTimeChangedListener.unregisterListener(listener);
    }

    @Override
    public void removeQoSEventListener(QoSEventListener listener) {
        qoSEventListener.unregisterListener(listener);
    }

    @Override
    public void removeTelemetryListener(TelemetryListener telemetryListener) {
        telemetryBroadcaster.removeTelemetryListener(telemetryListener);
    }

    @Override
    public void removeVDMSPlayerListener(VDMSPlayerListener listener) {
        removePlaybackEventListener(listener);
        removeQoSEventListener(listener);
        removePlaybackPlayTimeChangedListener(listener);
        removePlaybackPerformanceListener(listener);
        removeClosedCaptionsEventListener(listener);
        removeCueListener(listener);
        removeMultiAudioLanguageListener(listener);
        removeMultiAudioTrackListener(listener);
        removeVideoTrackListener(listener);
        removeTelemetryListener(listener);
        removeVideoAPITelemetryListener(listener);
        removeVideoFrameMetaDataListener(listener);
    }

    @Override
    public void removeVideoAPITelemetryListener(VideoAPITelemetryListener listener) {
        videoApiTelemetryListener.unregisterListener(listener);
    }

    @Override
    public void removeVideoFrameMetaDataListener(VideoFrameMetadataListener listener) {
        videoFrameMetadataListener.unregisterListener(listener);
    }

    @Override
    public void removeVideoTrackListener(VideoTrackListener listener) {
        videoTrackListener.unregisterListener(listener);
    }

    @Override
    public boolean renderedFirstFrame() {
        return renderedFirstFrame;
    }

    @Override
    public void restorePlayerState(VDMSPlayerStateSnapshot playerStateSnapshot) {
        VDMSPlayerState state = playerStateSnapshot.getVDMSPlayerState();
        Log.d("VDMSSnap", "VDMSPlayerImpl::restorePlayerState");
        // The saved id is applied even when there is no player.
        this.playerId = state.getId();

        if (this.player == null) {
            return;
        }

        // Media items reload through setSource before telemetry is rebound.
        if (state.getMediaItems() != null) {
            this.setSource(state.getMediaItems());
        }

        TelemetryEventDecorator decorator = state.getTelemetryEventDecorator();
        // A snapshot with no decorator gets a new one on this player's broadcaster.
        if (decorator == null) {
            decorator = new TelemetryEventDecorator(telemetryBroadcaster);
        }

        // The current TelemetryManager is detached from every listener kind before initTelemetry
        // attaches a new one, so events are not counted twice.
        removePlaybackEventListener(telemetryManager);
        removeQoSEventListener(telemetryManager);
        removePlaybackPerformanceListener(telemetryManager);
        removePlaybackPlayTimeChangedListener(telemetryManager);
        removeCueListener(telemetryManager);
        removeVideoAPITelemetryListener(telemetryManager);
        removeTelemetryListener(cueManager);
        decorator.setTelemetryEventBroadcaster(telemetryBroadcaster);


        initTelemetry(decorator);
        // seekTo uses the saved window and position; for live the position is C.TIME_UNSET, which
        // ExoPlayer treats as the window's default position.
        this.player.seekTo(state.getWindowIndex(), state.getPosition());
        if (state.isPaused()) {
            // Restoring a paused state goes through pause(), so the long-pause timer is armed as
            // well.
            pause();
        }
    }

    @Override
    public void retry() {
        if(player == null) {
            return;
        }
        // Rebuilds a new playlist source from the current items and prepares it again at the same
        // window and content position, carrying the volume over.
        List<MediaItem> allMediaItems = new ArrayList<>();
        if (this.mMediaSource != null) {
            // mMediaSource is cast directly, so when it is set it must be a
            // MediaItemPlaylistMediaSource.
            allMediaItems = ((MediaItemPlaylistMediaSource) this.mMediaSource).getAllMediaItems();
        }

        MediaItemPlaylistMediaSource newPlaylistSource = new MediaItemPlaylistMediaSource(new
                MediaSourceProvider(createDataSourceFactoryProvider(), mainHandler, this),
                videoApiTelemetryListener,
                this, contentChangeDispatcher,
                liveInStreamBreakManager, player, videoAdsTelemetry);
        for (MediaItem media : allMediaItems) {
            newPlaylistSource.addMediaItem(media);
        }

        this.mMediaSource = newPlaylistSource;

        // Volume, position and window are read before stop(true) resets the player.
        float volume = player.getVolume();
        long position = player.getContentPosition();
        int windowIndex = player.getCurrentWindowIndex();

        player.stop(true);

        this.prepareToPlay(windowIndex, position);

        this.player.setVolume(volume);
    }



    @Override
    public void seek(long positionMs) {
        Log.d(LOG_TAG, "seek to " + positionMs);
        if (player == null) {
            return;
        }

        //keep the internal play clock ticking after a seek
        if (null != mMediaClock) {
            mMediaClock.start(getPlaybackClockTickIntervalMs());
        }

        // The live path runs only for a live or dynamic window whose item has a streaming URL,
        // allows scrubbing and is a user live seek; anything else falls through to an ordinary
        // seekTo.
        if (isLive() || player.isCurrentWindowDynamic()) {
            if (getCurrentMediaItem() != null && getCurrentMediaItem().getSource() != null && !TextUtils.isEmpty(getCurrentMediaItem().getSource().getStreamingUrl())) {
                if (getCurrentMediaItem().isLiveScrubbingAllowed()) {
                    if (MediaItemInteractionUtil.isUserLiveSeek(getCurrentMediaItem())) {
                        // Scrubbing is refused unless the player is READY; the call then does
                        // nothing.
                        if (player.getPlaybackState() != Player.STATE_READY) {
                            Log.w(LOG_TAG, "can't scrub in live stream until player is in STATE_READY");
                            return;
                        }

                        if (isLive() || player.isCurrentWindowDynamic()) {
                            liveScrubbingActive = true;
                        }

                        Log.d(LOG_TAG, "live scrubbing " + TimeUnit.MILLISECONDS.toSeconds(positionMs));
                        MediaItem currentLiveMediaItem = getCurrentMediaItem();
                        Source source = currentLiveMediaItem.getSource();
                        Uri newStreamUri = Uri.parse(source.getStreamingUrl());
                        // Live scrubbing restarts the stream from a ts query parameter in whole
                        // seconds, truncated: 90,500 ms gives ts=90.
                        long positionSecs = TimeUnit.MILLISECONDS.toSeconds(positionMs);
                        // Without ts the parameter is appended; with ts the query is rebuilt,
                        // keeping the other parameters and replacing ts. Only the first value of a
                        // repeated name survives the rebuild.
                        if (TextUtils.isEmpty(newStreamUri.getQueryParameter("ts"))) {
                            newStreamUri = newStreamUri.buildUpon().appendQueryParameter("ts", Long.toString(positionSecs)).build();
                        } else {
                            String ts = Long.toString(positionSecs);
                            Set<String> paramNames = newStreamUri.getQueryParameterNames();
                            Uri.Builder newUriBuilder = newStreamUri.buildUpon().clearQuery();
                            for (String paramName : paramNames) {
                                String paramValue = (paramName.equals("ts")) ? ts : newStreamUri.getQueryParameter(paramName);
                                newUriBuilder.appendQueryParameter(paramName, paramValue);
                            }
                            newStreamUri = newUriBuilder.build();
                        }
                        // The new URL is written into the media item itself, so later reloads from
                        // that item use it.
                        source = source.updateSourceUrl(newStreamUri.toString());
                        currentLiveMediaItem.setSource(source);
                        List<MediaItem> mediaItems = new ArrayList<>();
                        mediaItems.add(currentLiveMediaItem);

                        if (mMediaSource instanceof MediaItemPlaylistMediaSource) {
                            MediaItemPlaylistMediaSource mediaSource = (MediaItemPlaylistMediaSource) mMediaSource;
                            // prepared is cleared so that the next READY sends onPrepared again
                            // before the scrub completes.
                            prepared = false;
                            mediaSource.updateCurrentlyPlayingMediaSourceWithMediaItem(currentLiveMediaItem);
                        }
                        // Live scrubs return here without calling seekTo or sending onSeekStart.
                        return;
                    }
                }
            }

        }

        Log.d(LOG_TAG, "vod scrubbing " + positionMs);
        // The start position is read before seekTo so that onSeekStart reports where the seek
        // began.
        long startPosition = player.getCurrentPosition();
        player.seekTo(positionMs);
        seekPending = true;

        // a seek to 0 on an ended player does not report a seek start
        if (player.getPlaybackState() != Player.STATE_ENDED || positionMs != 0) {
            qoSEventListener.onSeekStart(startPosition, positionMs);
        }
    }



    @Override
    public void setAudioLevel(float volume) {
        if(player == null) {
            return;
        }
        float volumeBeforeChange = player.getVolume();
        player.setVolume(volume);
        // Listeners get the position together with the volume before and after the change.
        contentChangeDispatcher.onAudioChanged(player.getCurrentPosition(), volumeBeforeChange, volume);
    }

    @Override
    public void setMaxBitrate(int bitrate) {
        // Stored for getMaxBitrateBps and applied as the track selector's maximum video bitrate.
        maxBitrateBps = bitrate;
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        DefaultTrackSelector.Parameters newParameters = parameters.buildUpon().setMaxVideoBitrate(bitrate).build();
        trackSelector.setParameters(newParameters);
    }

    @Override
    public void setMediaItemResponseListener(@NonNull MediaItemResponseListener mediaItemResponseListener) {
        this.mediaItemResponseListener = mediaItemResponseListener;
    }

    public boolean playWhenReady;

    /**
     * Only forwards to the player; the cached playWhenReady changes when onPlayerStateChanged
     * reports it.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            Log.d(LOG_TAG, "setPlayWhenReady set to:" + playWhenReady + ", " + this);
            player.setPlayWhenReady(playWhenReady);
        } else {
            Log.d(LOG_TAG, "!!!!!setPlayWhenReady skipped-player == null!, parm playWhenReady:" + playWhenReady + ", " + this);
        }
    }

    @Override
    public void setPlaybackParameter(PlaybackParameters playerPlaybackParameter) {
        if (this.player != null) {
            // Only the speed is passed to ExoPlayer's PlaybackParameters.
            this.player.setPlaybackParameters(new com.google.android.exoplayer2.PlaybackParameters(playerPlaybackParameter.getPlaybackSpeed()));
        }
    }

    @Override
    public void setPlaybackSurface(PlaybackSurface surface) {
        // The old surface is unhooked and cleared from the player before the new one is stored.
        if (null != mPlaybackSurface) {
            mPlaybackSurface.removeListener(this.mPlaybackSurfaceListener);
            if (null != player) {
                //Clear the surface
                player.setVideoSurface(null);
            }
        }

        mPlaybackSurface = surface;
        // With no player, the new surface is stored but neither attached nor listened to.
        if (null != mPlaybackSurface && null != player) {
            String name = (mPlaybackSurface instanceof SurfaceViewPlaybackSurface) ? "surfaceView" : "textureView";
            Log.d(LOG_TAG, "setting playbackSurface - " + name);
            Surface[] surfaces = mPlaybackSurface.getSurfaces();
            // Only the first surface goes to the player; a null array clears video output.
            player.setVideoSurface((surfaces == null) ? null : surfaces[0]);
            mPlaybackSurfaceListener = createSurfaceListener();
            mPlaybackSurface.addListener(mPlaybackSurfaceListener);
            mPlaybackSurface.setIsValid(false); //to always force surface notifications

        }
    }

    public void setIsOmEnabledProvider(IsOMEnabledProvider omEnabledProvider) {
        this.omEnabledProvider = omEnabledProvider;
    }

    @Override
    public void setPlayerConfig(PlayerConfig playerConfig) {
        // Null or an equal config is ignored; otherwise the playback clock is reconfigured, while
        // the playerConfig field, which supplies the tick interval, keeps its constructor value.
        if (playerConfig != null && !playerConfig.equals(this.mPlayerConfig)) {
            this.mPlayerConfig = playerConfig;
            if (mPlaybackClock != null) {
                mPlaybackClock.updatePlayerConfig(playerConfig);
            }
        }
    }

    @Override
    public void setSource(MediaItem mediaItem) {
        // A null item is ignored; any other item is set as a one-item list.
        if (null == mediaItem) {
            return;
        }
        setSource(Arrays.asList(mediaItem));
    }

    @Override
    public void setVideoSurface(Surface surface) {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (this.player != null) {
            this.player.setVideoSurfaceHolder(surfaceHolder);
        }
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        if (this.player != null) {
            this.player.setVideoSurfaceView(surfaceView);
        }
    }


    @Override
    public void setVideoTextureView(TextureView textureView) {
        if (this.player != null) {
            this.player.setVideoTextureView(textureView);
        }
    }

    @Override
    public void skipAd() {
        if (player != null && player.isPlayingAd()) {
            if (mMediaSource instanceof MediaItemPlaylistMediaSource) {
                MediaItemPlaylistMediaSource mediaSource = (MediaItemPlaylistMediaSource) mMediaSource;
                // The current ad group is counted across the window's periods, so the source gets
                // one index for the whole window.
                int adInstanceCount = countAds(player);
                mediaSource.skipAd(player.getCurrentWindowIndex(), adInstanceCount);
            }
        }
    }

    /**
     * Returns the index of the current ad group, counted across the periods of the current window.
     *
     * @param player the current player
     * @return the ad group index, or {@link #INVALID_VALUE} if there is no player
     */
    private int countAds(@NonNull Player player) {
        if (null == player) {
            return INVALID_VALUE;
        }
        int offsetOfAds = 0;
        Timeline timeline = player.getCurrentTimeline();
        Timeline.Window window = timeline.getWindow(player.getCurrentWindowIndex(), new Timeline.Window());
        // Example: current period 2 of a window with periods 0 to 3, where periods 0 and 1 hold 2
        // and 1 groups, and current group 1: 2 + 1 + 1 = 4.
        for (int i = window.firstPeriodIndex; i <= window.lastPeriodIndex; i++) {
            if (i < player.getCurrentPeriodIndex()) {
                offsetOfAds = offsetOfAds + timeline.getPeriod(i, new Timeline.Period()).getAdGroupCount();
            }
        }
        offsetOfAds = offsetOfAds + player.getCurrentAdGroupIndex();
        return offsetOfAds;
    }

    @Override
    public void skipNextVideo(long adPlayTimeMs) {
        if (mMediaSource instanceof MediaItemPlaylistMediaSource) {
            MediaItemPlaylistMediaSource mediaSource = (MediaItemPlaylistMediaSource) mMediaSource;
            // adPlayTimeMs is passed to the playlist source unchanged; other sources ignore the
            // call.
            mediaSource.skipToNextVideo(adPlayTimeMs);
        }
    }

    @Override
    public void skipPreviousVideo(long adPlayTimeMs) {
        if (mMediaSource instanceof MediaItemPlaylistMediaSource) {
            MediaItemPlaylistMediaSource mediaSource = (MediaItemPlaylistMediaSource) mMediaSource;
            mediaSource.skipToPreviousVideo(adPlayTimeMs);
        }
    }

    @Override
    public void stop() {
        Log.d(LOG_TAG, "stop");
        if (player == null) {
            return;
        }
        // The source is kept, so play() can prepare it again from idle.
        player.stop();
        // -1 clears the lifecycle code without notifying anyone, so the next INITIALIZING from
        // setSource counts as a change.
        engineState.setState(-1, null);
        mainHandler.removeCallbacks(longPauseRecovery);
        if (null != mMediaClock) {
            mMediaClock.stop();
        }
    }

    @Override
    public void updatePreferredAudioLanguage(String lang) {
        // Only the preferred audio language changes; other selector parameters are kept.
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();

        DefaultTrackSelector.Parameters newParameters = parameters.buildUpon()
                .setPreferredAudioLanguage(lang)
                .build();
        trackSelector.setParameters(newParameters);
    }

    @Override
    public void updateWithMediaTrack(MediaTrack mediaTrack) {
        if (mediaTrack == null) {
            return;
        }

        if (getTrackSelector() == null) {
            return;
        }

        // The indexes come from onTracksChanged, so they refer to the mapped track info current
        // when the track list was built.
        int trackIndex = mediaTrack.getTrackIndex();
        int groupIndex = mediaTrack.getGroupIndex();
        int rendererIndex = mediaTrack.getRendererIndex();

        MappingTrackSelector.MappedTrackInfo trackInfo = getTrackSelector().getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }
        TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);


        // Track index -1, the AUTO entry, clears the renderer's override and returns to adaptive
        // selection.
        if (trackIndex == -1) {
            ((DefaultTrackSelector) getTrackSelector()).clearSelectionOverride(rendererIndex, trackGroups);
            return;
        }

        DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
        ((DefaultTrackSelector) getTrackSelector()).setSelectionOverride(rendererIndex, trackGroups, override);
    }

    @Override
    public void onLoadError(int sourceId, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        super.onLoadError(sourceId, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled);
        // The error is wrapped as a source exception, so handlePlaybackException always accepts it
        // and its side effects (error state, setSource, text disabling) happen here; retryPending
        // is then set for play().
        ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
        if(handlePlaybackException(exception)) {
            // trigger retry for a recoverable playback exception
            retryPending = true;
        }

        MediaItem currentMediaItem = getCurrentMediaItem();
        if (currentMediaItem != null) {
            List<Break> breaks = currentMediaItem.getBreaks();
            if (breaks != null && loadEventInfo != null && loadEventInfo.uri != null) {
                for (Break breakObj : breaks) {
                    List<BreakItem> breakItems = (List<BreakItem>) breakObj.getBreakItems();
                    for (BreakItem breakItem : breakItems) {
                        // A failed load whose URI equals an active break item's streaming URL
                        // while an ad plays reports an error with opcode "1", deactivates that
                        // item and sends the updated media item to the source; a deactivated item
                        // is not reported again.
                        if (breakItem.hasValidSource() && TextUtils.equals(loadEventInfo.uri.toString(), breakItem.getSource().getStreamingUrl()) && isPlayingAd()) {
                            if (!breakItem.isDeactivated()) {
                                telemetryManager.onPlayerErrorEncountered(new VDMSPlayerError(2, "1", loadEventInfo.uri.toString()));
                                if (mMediaSource instanceof MediaItemPlaylistMediaSource) {
                                    breakItem.deactivate();
                                    MediaItemPlaylistMediaSource mediaSource = (MediaItemPlaylistMediaSource) mMediaSource;
                                    mediaSource.update(currentMediaItem);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setSource(List<MediaItem> mediaItem) {
        // Stored before the checks, so a later play() can use it once a player exists.
        mediaItemList = Collections.unmodifiableList(new ArrayList<>(mediaItem));

        if (mediaItem == null || mediaItem.isEmpty() || player == null) {
            // Nothing is built for an empty list or with no player, and the item index is marked
            // invalid.
            currentMediaItemIndex = INVALID_VALUE;
            //just don't do anything, we have no valid mediaItem
            return;
        }
        if (mMediaSource instanceof MediaItemPlaylistMediaSource) {
            // An existing playlist source that accepts the new list is kept, unless the engine is
            // in error, which forces a full rebuild.
            if (((MediaItemPlaylistMediaSource) mMediaSource).updatePlaylist(mediaItem)) {
                if (!engineState.inErrorState()) {
                    return;
                }
            }
        }

        // INITIALIZING is sent before the old playback is stopped and the flags below are reset.
        engineState.setState(ExoPlayerEngineState.INT_INITIALIZING, null);

        if (null != player) {
            player.stop();
        }

        // Flags for each source are reset; playbackHasBegun false also makes isLive false until
        // playback begins again.
        playbackHasBegun = false;
        prepared = false;
        liveScrubbingActive = false;
        bufferingStarted = false;
        seekPending = false;
        released = false;
        droppedFrameCount = 0;

        // The new source shares this player's dispatcher, break manager and ads telemetry, so its
        // events reach the same listeners.
        mMediaSource = new MediaItemPlaylistMediaSource(new
                MediaSourceProvider(createDataSourceFactoryProvider(), mainHandler, this),
                videoApiTelemetryListener,
                this, contentChangeDispatcher, liveInStreamBreakManager, player, videoAdsTelemetry);

        try {
            for (MediaItem item : mediaItem) {
                Log.d(LOG_TAG, "MediaItem added to playlistMediaSource with MediaItemRef : " + item);
                ((MediaItemPlaylistMediaSource) mMediaSource).addMediaItem(item);
            }

            // Marking the surface invalid makes it send surface notifications again for the new
            // content.
            if (null != mPlaybackSurface) {
                mPlaybackSurface.setIsValid(false);
            }
            isContentProtected = false;
            engineState.setState(ExoPlayerEngineState.INT_INITIALIZED, null);
        } catch (IllegalStateException e) {
            engineState.setState(ExoPlayerEngineState.INT_ERROR, new VDMSPlayerError(
                    1, "1", "failed setSource"));
        }
        // Index 0 is set even after the failure path.
        currentMediaItemIndex = 0;
    }

    @Override
    public void clearVideoSurface(Surface surface) {
        if (this.player != null) {
            this.player.clearVideoSurface(surface);
            logEvent(new ClearVideoSurfaceEvent());
        }
    }

    public IsOMEnabledProvider omEnabledProvider;

    /**
     * Tracks the item and break last announced, so onContentChanged passes on only real changes;
     * every wrapped playback listener is registered here.
     */
    public class ContentChangeDispatcher extends PlaybackEventListener.Base {

        public MediaItem currentMediaItem = null;
        public BreakItem currentBreakItem = null;

        @Override
        public void onContentChanged(int changedContentType, MediaItem mediaItem, BreakItem breakItem) {
            // Updates without a media item are dropped and do not change the remembered pair.
            if (mediaItem == null) {
                return;
            }
            // Item and break are compared by reference, so an equal but different object counts as
            // a change.
            if (mediaItem != currentMediaItem || breakItem != currentBreakItem) {
                super.onContentChanged(changedContentType, mediaItem, breakItem);
                if (currentMediaItem != null) {
                    // Moving from one known item to another turns text renderers back on that a
                    // caption parse error may have disabled.
                    setTextRendererDisabled(false);
                }
                currentMediaItem = mediaItem;
                currentBreakItem = breakItem;
            }
        }

        /**
         * Sends the event without the duplicate check and without changing the remembered pair.
         */
        public void notifyContentChanged(int changedContentType, MediaItem mediaItem, BreakItem breakItem) {
            if (mediaItem != null) {
                super.onContentChanged(changedContentType, mediaItem, breakItem);
            }
        }


    }

    public VDMSPlayerImpl(Context context, PlaybackSurface playbackSurface, PlayerConfig playerConfig, int connectionTimeout,
                          int readTimeout, int vdmsExtensionRendererMode, VideoCacheManager cacheManager, OkHttpClient client) {
        super(context, playbackSurface, playerConfig, connectionTimeout, readTimeout, vdmsExtensionRendererMode, cacheManager, client);
        new AtomicLong(0L);
        Log.d(LOG_TAG, "Created " + this);
        this.context2 = context;
        // engineState must exist before anything below can trigger a state check or change.
        engineState = new ExoPlayerEngineState();

        // The player delivers cues to onCues; release removes this output again.
        player.addTextOutput(this);
        reusablePeriod = new Timeline.Period();
        this.playerConfig = playerConfig;
        mPlaybackClock = new PlaybackClock(this, playerConfig);
        mMediaClock = new Clock("MediaClock", getPlaybackClockTickIntervalMs());
        // The watch duration listener counts play time from the first tick.
        addPlaybackPlayTimeChangedListener(watchDurationListener);
        pingManager = new PingManager(this);
        // cueManager, telemetryBroadcaster and liveInStreamBreakManager must exist before
        // initTelemetry, which registers cueManager and sets the break manager's event listener.
        cueManager = new CueManager(this);
        id3CueManager = new Id3CueManager(player);
        telemetryBroadcaster = new TelemetryEventBroadcaster();
        liveInStreamBreakManager = new LiveInStreamBreakManager(this);
        initTelemetry(new TelemetryEventDecorator(telemetryBroadcaster));
        videoAdsTelemetry = new VideoAdsTelemetry(this);
        syncManager = new SyncManager(this.context2, this);
        // The crash manager flag is read once here; isCrashManagerActive also checks that the
        // crash manager has started.
        crashManagerEnabled = playerConfig.isYCrashManagerEnabled();
    }

    public VDMSPlayerImpl(Context context, PlaybackSurface playbackSurface, PlayerConfig playerConfig,
                          VideoCacheManager cacheManager, OkHttpClient client) {
        this(context, playbackSurface, playerConfig, -1, -1, -1, cacheManager, client);
    }

    public VDMSPlayerImpl(Context applicationContext, PlayerConfig playerConfig) {
        this(applicationContext, null, playerConfig, null, null);
    }

    public VDMSPlayerImpl(Context applicationContext) {
        this(applicationContext, PlayerConfig.DEFAULT);
    }

    @VisibleForTesting
    public VDMSPlayerImpl() {
        new AtomicLong(0L);
    }

    /**
     * Reports play time to playTimeChangedListener; prepareToPlay registers it with mMediaClock
     * and setPlayerConfig updates it.
     */
    public PlaybackClock mPlaybackClock;
    /**
     * Context kept for display metrics in the surface listener and for the sync manager.
     */
    public Context context2;
    public PingManager pingManager;
    public CueManager cueManager;
    public Id3CueManager id3CueManager;
    public TelemetryEventBroadcaster telemetryBroadcaster;
    public LiveInStreamBreakManager liveInStreamBreakManager;
    public VideoAdsTelemetry videoAdsTelemetry;
    public SyncManager syncManager;

    /**
     * A single instance, so pause, play, stop and release all post or cancel the same task.
     */
    public final LongPauseRecovery longPauseRecovery = new LongPauseRecovery();
    /**
     * Created in the main constructor; every getEngineState caller shares this instance.
     */
    public ExoPlayerEngineState engineState;
    @NonNull
    public PlayerConfig playerConfig;
    /**
     * Its ticks drive mPlaybackClock once prepareToPlay registers it; play and seek start it, and
     * pause, stop, ENDED and release stop it.
     */
    public Clock mMediaClock;


}
