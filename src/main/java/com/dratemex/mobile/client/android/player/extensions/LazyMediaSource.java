package com.dratemex.mobile.client.android.player.extensions;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.DynamicConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps a DynamicConcatenatingMediaSource and registers itself as that source's refresh listener.
 * Empty and placeholder timelines are dropped before they reach the player. Once setEmptySource
 * has been called, an EmptyWindowSkipper seeks the player away from the window of the first child.
 */
public class LazyMediaSource implements MediaSource, MediaSource.SourceInfoRefreshListener {
    public final DynamicConcatenatingMediaSource dynamicConcatenatingMediaSource = new DynamicConcatenatingMediaSource();
    public MediaSource.SourceInfoRefreshListener listener;
    public ExoPlayer exoPlayer;
    public boolean skipEmptyWindows;
    public EmptyWindowSkipper emptyWindowSkipper;

    public LazyMediaSource(ExoPlayer exoPlayer, boolean skipEmptyWindows) {
        this.exoPlayer = exoPlayer;
        this.skipEmptyWindows = skipEmptyWindows;
    }

    /**
     * A window counts as a placeholder only when all three times are unset, it is not seekable and
     * it is dynamic. A single set time, or the seekable flag, makes it a real window.
     */
    public final boolean isPlaceholderWindow(Timeline.Window window) {
        return window.durationUs == C.TIME_UNSET &&
                window.presentationStartTimeMs == C.TIME_UNSET &&
                window.windowStartTimeMs == C.TIME_UNSET &&
                !window.isSeekable &&
                window.isDynamic;
    }
    @Override
    public void addEventListener(Handler eventHandler, MediaSourceEventListener eventListener){
        dynamicConcatenatingMediaSource.addEventListener(eventHandler, eventListener);
    }

    public void addMediaSource(MediaSource mediaSource) {
        dynamicConcatenatingMediaSource.addMediaSource(mediaSource);
    }

    /**
     * Callers pass a non-empty timeline; onSourceInfoRefreshed filters out empty ones first. With
     * skipping on and a player attached, the window at the player's current index decides. If that
     * index is unset or past the end of the new timeline, window 0 of the new timeline decides.
     */
    public final boolean isPlaceholderTimeline(Timeline timeline) {
        Timeline.Window currentWindow;
        Timeline.Window window;
        if (skipEmptyWindows && exoPlayer != null) {
            int windowIndex = exoPlayer.getCurrentWindowIndex();
            if(windowIndex != C.INDEX_UNSET){
                Timeline currentTimeline = exoPlayer.getCurrentTimeline();
                // The index comes from the player, so it is bounds-checked against each timeline
                // separately.
                if(currentTimeline != null &&
                        windowIndex < currentTimeline.getWindowCount()) {
                    currentWindow = new Timeline.Window();
                    window = currentTimeline.getWindow(windowIndex, currentWindow);
                    // the current window must itself be a placeholder.
                    if (!isPlaceholderWindow(window)) {
                        return false;
                    }
                }
                if (windowIndex < timeline.getWindowCount()) {
                    currentWindow = new Timeline.Window();
                    window = timeline.getWindow(windowIndex, currentWindow);
                    return isPlaceholderWindow(window);
                }
            }
        }
        window = new Timeline.Window();
        timeline.getWindow(0, window);
        return isPlaceholderWindow(window);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return dynamicConcatenatingMediaSource.createPeriod(id, allocator, startPositionUs);
    }

    @Nullable
    @Override
    public Object getTag() {
        return MediaSource.super.getTag();
    }

    public MediaSource getMediaSource(int index) {
        return dynamicConcatenatingMediaSource.getMediaSource(index);
    }

    public List<MediaSource> getMediaSources(){
        List<MediaSource> mediaSources = new ArrayList<>();
        // Children are listed in playlist order.
        for (int windowIndex = 0; windowIndex < dynamicConcatenatingMediaSource.getSize(); windowIndex ++) {
            mediaSources.add(dynamicConcatenatingMediaSource.getMediaSource(windowIndex));
        }
        return mediaSources;
    }

    public int getSize() {
        return dynamicConcatenatingMediaSource.getSize();
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        dynamicConcatenatingMediaSource.maybeThrowSourceInfoRefreshError();
    }

    @Override
    public synchronized void onSourceInfoRefreshed(MediaSource source, Timeline timeline, @Nullable Object manifest) {
        // Refreshes that arrive before prepareSource sets a listener are dropped. Placeholder
        // timelines are withheld too, so the player keeps its previous timeline until real
        // information arrives.
        if(timeline.isEmpty() || listener == null){
            return;
        }

        if(!isPlaceholderTimeline(timeline)) {
            listener.onSourceInfoRefreshed(this, timeline, manifest);
        }
    }

    @Override
    public synchronized void prepareSource(MediaSource.SourceInfoRefreshListener listener, @Nullable TransferListener transferListener) {
        this.listener = listener;
        // When the first child is already an empty source, the skipper is re-registered.
        // lastWindowIndex is seeded with the current index so the first discontinuity has a
        // direction to compare against.
        if (emptyWindowSkipper != null && getMediaSource(0) instanceof EmptyMediaSource) {
            emptyWindowSkipper.lastWindowIndex = exoPlayer.getCurrentWindowIndex();
            exoPlayer.addListener(emptyWindowSkipper);
        }
        // Passes this, not the caller's listener, so every refresh goes through the filtering in
        // onSourceInfoRefreshed.
        dynamicConcatenatingMediaSource.prepareSource(this, transferListener);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        dynamicConcatenatingMediaSource.releasePeriod(mediaPeriod);
    }

    @Override
    public void releaseSource(MediaSource.SourceInfoRefreshListener listener) {
        if (exoPlayer != null) {
            exoPlayer.removeListener(emptyWindowSkipper);
        }
        // Only the listener that prepared this source releases the inner source. Any caller still
        // detaches the skipper and clears the player.
        if (listener == this.listener)
            dynamicConcatenatingMediaSource.releaseSource(this);
        this.emptyWindowSkipper = null;
        // With exoPlayer null, later skipper callbacks return early.
        this.exoPlayer = null;
    }

    @Override
    public void removeEventListener(MediaSourceEventListener eventListener){
        dynamicConcatenatingMediaSource.removeEventListener(eventListener);
    }

    /**
     * Matches by identity and removes only the first occurrence. Returns false when the source is
     * not present.
     */
    public boolean removeMediaSource(MediaSource mediaSource) {
        for (int index = 0; index < dynamicConcatenatingMediaSource.getSize(); index++) {
            if (dynamicConcatenatingMediaSource.getMediaSource(index) == mediaSource) {
                dynamicConcatenatingMediaSource.removeMediaSource(index);
                return true;
            }
        }
        return false;
    }

    public void setEmptySource() {
        if (emptyWindowSkipper == null) { //avoid double registration.
            this.emptyWindowSkipper = new EmptyWindowSkipper();
            if (exoPlayer != null) {
                emptyWindowSkipper.lastWindowIndex = exoPlayer.getCurrentWindowIndex();
                exoPlayer.addListener(emptyWindowSkipper);
            }
        }
        // Each call still appends another EmptyMediaSource, even though the skipper is registered
        // once.
        addMediaSource(new EmptyMediaSource());
    }

    /*
      Sort the indexes and remove them from the back, so that a removal does not shift the indexes still to be removed
     */
    public void unloadEmptyIndexes(List<Integer> windowsIndexes) {
        // Sorts the caller's list in place. Example: [4, 1] becomes [1, 4]; child 4 is removed
        // first, so child 1 is still at index 1. A duplicate index removes two different children.
        Collections.sort(windowsIndexes);
        int index = windowsIndexes.size()-1;
        while(index >= 0) {
            dynamicConcatenatingMediaSource.removeMediaSource(windowsIndexes.get(index));
            index--;
        }
    }

    /**
     * Listener to detect empty segment in ExoPlayer timeline and seek it out
     */
    public class EmptyWindowSkipper extends AbstractEventListener {
        /**
         * Window index after the last discontinuity. Comparing it with the current index gives the
         * playback direction.
         */
        public int lastWindowIndex;

        /**
         * utility method to seek to next non-empty window.
         *
         * @param exoPlayer module which need to evaluated
         */
        public final void skipEmptyWindow(ExoPlayer exoPlayer) {
            Timeline currentTimeline = exoPlayer.getCurrentTimeline();
            int currentWindow = exoPlayer.getCurrentWindowIndex();
            int previousWindow = exoPlayer.getPreviousWindowIndex();
            // Example: last 3, current 2 means playback moved backward, so the previous window is
            // tried first, then the next one. When last equals current, the next window is tried
            // first, then the previous one.
            int nextWindow = exoPlayer.getNextWindowIndex();

            // search in forward or backward direction, based on last played direction
            int searchWindow = lastWindowIndex > currentWindow ? previousWindow : nextWindow;
            if (searchWindow == C.INDEX_UNSET) { // search in opposite direction, if first search fails
                searchWindow = lastWindowIndex > currentWindow ? nextWindow : previousWindow;
            }
            if (searchWindow == C.INDEX_UNSET) { // exit if none of the windows are available.
                return;
            }
            // The player's timeline must be a MediaPlaylistTimeline here; the cast is unchecked.
            MediaItemPlaylistMediaSource.MediaPlaylistTimeline timeline = (MediaItemPlaylistMediaSource.MediaPlaylistTimeline)currentTimeline;
            // Seeks only while the current window belongs to the first child. The getSize check
            // keeps getMediaSource(0) from running on an empty list.
            if (getSize() > 0 && timeline.isWindowMediaSource(currentWindow, getMediaSource(0))) {
                exoPlayer.seekToDefaultPosition(searchWindow);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            super.onPositionDiscontinuity(reason);
            ExoPlayer exoPlayer = LazyMediaSource.this.exoPlayer;
            if(exoPlayer == null){
                return;
            }
            skipEmptyWindow(exoPlayer);
            // Read after skipEmptyWindow has had its chance to seek.
            lastWindowIndex = exoPlayer.getCurrentWindowIndex();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            super.onTimelineChanged(timeline, manifest, reason);

            ExoPlayer exoPlayer = LazyMediaSource.this.exoPlayer;
            if(exoPlayer == null){
                return;
            }
            // Timeline changes do not update lastWindowIndex, so the direction from the last
            // discontinuity is kept.
            skipEmptyWindow(exoPlayer);
        }
    }
}
