/*
 * Wraps one media item as a lazily filled media source that either plays content at once or first
 * asks an ads delegate for an ad break. The content source and its ad manager listener are built
 * in addSourceIfNeeded, which the sourceAdded flag lets run only once. prepareSource takes the
 * direct path when there is no delegate or the item already has breaks; otherwise one of the
 * delegate's callbacks (break available, resolution, timeout) or an exception during the request
 * triggers it. addAdBreak and the synchronized methods lock on this instance, so delegate
 * callbacks and prepare/release do not interleave. releaseSource cancels the ad request, forwards
 * any playback error to the ad manager and detaches it.
 */
package com.dratemex.mobile.client.android.player.extensions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.dratemex.mobile.client.android.analytics.events.player.AdPlayTelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.AdRequestTimeOutEvent;
import com.dratemex.mobile.client.android.analytics.events.player.AdResolutionTelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.AdSourceSubmittedInfoTelemetryEvent;
import com.dratemex.mobile.client.android.commondatautils.AdPosition;
import com.dratemex.mobile.client.android.log.TinyLoggerBase;
import com.dratemex.mobile.client.android.mediaitemprovider.api.AdBreakResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.AdsDelegate;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Break;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.VDMSPlayerImpl;
import com.dratemex.mobile.client.android.player.VideoAdsTelemetry;

import java.util.Collections;

/**
 * Wrapper {@link LazyMediaSource} used to support ads.
 *
 * This is a {@link MediaSource} implementation and a {@link LazyMediaSource}. Content the MediaSource has
 * associated can get added later through a call to {@link #addSourceIfNeeded()}
 *
 * MediaItems that might produce a break from ad provider can get added too through the
 * {@link #addAdBreak(AdMediaItemMediaSource, Break)} call.
 */
public class AdMediaItemMediaSource extends LazyMediaSource {
    public final MediaItem mediaItem;
    @Nullable
    public final AdsDelegate adsDelegate;
    /**
     * Stays null until addSourceIfNeeded runs; the offset and HLS getters fall back to 0 or false
     * until then.
     */
    public MediaItemMediaSource mediaItemSource;
    public final MediaSourceProvider mediaSourceProvider;
    public MediaSource.SourceInfoRefreshListener sourceInfoRefreshListener;
    public final VideoAdsTelemetry telemetry;
    /**
     * Registered as a player listener; releaseSource reads it to forward errors and unregister.
     */
    public MediaItemAdManager adManager;
    /**
     * Once true, later calls to addSourceIfNeeded return at once.
     */
    public boolean sourceAdded;

    public AdMediaItemMediaSource(MediaSourceProvider mediaSourceProvider, MediaItem mediaItem,
                           MediaSource.SourceInfoRefreshListener sourceInfoRefreshListener, ExoPlayer exoPlayer,
                           VideoAdsTelemetry telemetry) {
        super(exoPlayer, false);
        this.mediaItem = mediaItem;
        // May be null; prepareSource then adds the content without any ad request.
        this.adsDelegate = mediaItem.getAdsDelegate();
        this.mediaSourceProvider = mediaSourceProvider;
        this.sourceInfoRefreshListener = sourceInfoRefreshListener;
        this.telemetry = telemetry;
    }

    /**
     * Static entry point used by the delegate callbacks; it locks on the source so it cannot
     * interleave with prepare or release. Without a player nothing happens, not even adding the
     * break. A null break skips the break step and just adds the content source.
     */
    public static void addAdBreak(AdMediaItemMediaSource adMediaItemMediaSource, Break breakItem) {
        synchronized (adMediaItemMediaSource) {
            if (adMediaItemMediaSource.exoPlayer != null) {
                if (breakItem != null) {
                    adMediaItemMediaSource.mediaItem.addBreaks(Collections.singletonList(breakItem));
                }
                adMediaItemMediaSource.addSourceIfNeeded();
            }
        }
    }

    /**
     * Telemetry logging in the callbacks is skipped unless this is true, so a missing telemetry or
     * player never causes a log call on null.
     */
    public static boolean hasVdmsPlayer(AdMediaItemMediaSource adMediaItemMediaSource) {
        return adMediaItemMediaSource.telemetry != null
                && adMediaItemMediaSource.telemetry.getVdmsPlayer() != null;
    }

    /**
     * After the first call, a break added through addAdBreak only changes the media item's break
     * list and does not rebuild the content source.
     */
    public final void addSourceIfNeeded() {
        if (sourceAdded) {
            return;
        }
        // Set before building, so a repeat call made while building still returns early.
        sourceAdded = true;

        mediaItemSource = new MediaItemMediaSource(mediaSourceProvider, mediaItem,
            sourceInfoRefreshListener, telemetry);
        addMediaSource(mediaItemSource);

        // Detaches any previous manager so only one listens to the player.
        if (adManager != null) {
            exoPlayer.removeListener(adManager);
        }
        // The manager gets the item, the new content source and the player it listens to.
        adManager = new MediaItemAdManager(mediaItem, mediaItemSource, exoPlayer);
        exoPlayer.addListener(adManager);
    }

    /**
     * @param period  The period number.
     * @param adGroup The adGroup number.
     * @param ad      The ad number.
     * @return start offset in microseconds of the ad, or 0 if there is no source yet.
     */
    public long getAdPeriodOffsetUs(int period, int adGroup, int ad) {
        return (mediaItemSource == null) ? 0 : mediaItemSource.getPeriodAdStartOffsetUs(period, adGroup, ad);
    }

    /**
     * @return underlying {@link MediaItemMediaSource}.
     */
    public MediaItemMediaSource getMediaItemSource() {
        return mediaItemSource;
    }

    /**
     * @param period  The period number.
     * @return start offset in microseconds of the period, or 0 if there is no source yet.
     */
    public long getPeriodStartOffsetUs(int period) {
        return mediaItemSource == null ? 0 : mediaItemSource.getPeriodStartOffsetUs(period);
    }

    /**
     *  Checks if the current media item is of type HLS.
     * @return true if the current media item is type HLS, false otherwise or if there is no source yet.
     */
    public boolean isCurrentSourceHls() {
        return (mediaItemSource == null) ? false : mediaItemSource.isCurrentSourceHls();
    }

    public synchronized void maybeNotifyTimeline() {
        if (mediaItemSource != null) {
            mediaItemSource.maybeNotifyTimeline();
        }
    }

    @Override
    public synchronized void prepareSource(MediaSource.SourceInfoRefreshListener listener, @Nullable TransferListener mediaTransferListener) {
        super.prepareSource(listener, mediaTransferListener);

        // Example: an item whose delegate is null, or whose break list already holds one break,
        // skips the request and adds content at once.
        if (adsDelegate == null || !mediaItem.getBreaks().isEmpty()) {
            addSourceIfNeeded();
        } else {
            // request for ad
            try {
                adsDelegate.setAdBreakEventListener(telemetry);
                // pass autoplay and mute state of the player to the ads delegate
                VDMSPlayer playerState = telemetry.getVdmsPlayer();
                // When the player is not a VDMSPlayerImpl, or is null, both autoplay and mute are
                // reported as false.
                adsDelegate.updatePlayerInfo(playerState instanceof VDMSPlayerImpl
                                ? ((VDMSPlayerImpl) playerState).isAutoPlay() : false,
                        playerState instanceof VDMSPlayerImpl ? ((VDMSPlayerImpl) playerState).isMuted()
                                : false);
                // The answer may come later; onAdBreakAvailable, onAdResolution and onTimeOut each
                // end by calling addAdBreak, which adds the content source.
                adsDelegate.getAdBreak(mediaItem, new AdBreakResponseListener() {

                    @Override
                    public void onAdBreakAvailable(Break breakItem) {
                        addAdBreak(AdMediaItemMediaSource.this, breakItem);

                        // The log uses the first break item, so a break with an empty item list
                        // would make get(0) fail.
                        if (breakItem != null && hasVdmsPlayer(AdMediaItemMediaSource.this)) {
                            telemetry.getVdmsPlayer()
                                    .logEvent(new AdSourceSubmittedInfoTelemetryEvent(
                                            mediaItem,
                                            breakItem.getBreakItems().get(0),
                                            "receivedAdBreakFromThunderball"));
                        }
                    }

                    @Override
                    public void onAdBreakUpdate(Break adBreak) {
                        try {
                            // Updates are applied only once a content source exists; before that
                            // they are dropped.
                            if (mediaItemSource != null) {
                                mediaItemSource.updateAdBreak(adBreak);
                            }
                        } catch (IllegalArgumentException e) {
                            TinyLoggerBase.Companion.logE("AdMediaItemMediaSource",
                                    "IllegalArgumentException while updating adBreak", e);
                        }
                    }

                    @Override
                    public void onAdResolution(BreakItem breakItem, int resultCode, String resultMessage) {
                        // The event is logged only with a player; the source is added either way.
                        if (hasVdmsPlayer(AdMediaItemMediaSource.this)) {
                            telemetry.getVdmsPlayer()
                                    .logEvent(new AdResolutionTelemetryEvent(mediaItem, breakItem, resultCode, resultMessage));
                        }

                        // Passing null adds the content source without adding a break.
                        addAdBreak(AdMediaItemMediaSource.this, null);
                    }

                    @Override
                    public void onAdRequest(@NonNull BreakItem breakItem, @NonNull AdPosition adPosition) {
                        // Only logs; unlike the other callbacks it does not add the content
                        // source.
                        if (hasVdmsPlayer(AdMediaItemMediaSource.this)) {
                            telemetry.getVdmsPlayer().logEvent(new AdPlayTelemetryEvent(mediaItem, breakItem, adPosition));
                        }
                    }

                    @Override
                    public void onTimeOut(BreakItem breakItem) {
                        // The timeout adds content without ads; events are logged only when a player is present.
                        if (hasVdmsPlayer(AdMediaItemMediaSource.this)) {
                            telemetry.getVdmsPlayer().logEvent(new AdRequestTimeOutEvent(mediaItem, breakItem));
                            telemetry.getVdmsPlayer().logEvent(new AdSourceSubmittedInfoTelemetryEvent(mediaItem,
                                    breakItem, "adBreakReceivedFromThunderballTimeout"));
                        }

                        // Content is added without ads after a timeout whether or not the events
                        // were logged.
                        addAdBreak(AdMediaItemMediaSource.this, null);
                    }
                });
            } catch (Exception e) {
                // Any failure while setting up the request falls back to content without ads.
                TinyLoggerBase.Companion.logE("AdMediaItemMediaSource", "handled exception", e);
                addSourceIfNeeded();
            }
        }
    }

    @Override
    public synchronized void releaseSource(MediaSource.SourceInfoRefreshListener listener) {
        // handle errors
        Player exoPlayer = this.exoPlayer;
        // Local copies keep the checks below on the same references throughout the method.
        MediaItemAdManager adManager = this.adManager;

        if (adsDelegate != null) {
            adsDelegate.cancel(); //cancel pending ad request
        }

        if (exoPlayer != null) {
            // The error is handed to the ad manager before it is removed as a listener, so it can
            // still react.
            ExoPlaybackException error = exoPlayer.getPlaybackError();
            if (error != null) {
                if (adManager != null) {
                    adManager.onPlayerError(error);
                } else {
                    TinyLoggerBase.Companion.logE("AdMediaItemMediaSource",
                            "Cannot propagate exoPlaybackException as mediaItemAdManager is null", error);
                }
            }

            if (adManager != null) {
                exoPlayer.removeListener(adManager);
            }
        }

        // The superclass release runs last, after the ad request is cancelled and the manager
        // detached.
        super.releaseSource(listener);
    }
}
