/*
 * Wraps another PlaybackEventListener and forwards callbacks to it unchanged, except for two.
 * onContentChanged is passed on only when the media item is non-null and either it or the break
 * item differs by reference from the last pair forwarded, which filters repeated notifications.
 * onPlayIncomplete also sends the delegate the last forwarded media and break items, then clears
 * them, so the two methods share lastMediaItem and lastBreakItem.
 */
package com.dratemex.mobile.client.android.player;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.data.StreamSyncData;
import com.dratemex.mobile.client.android.player.error.VDMSPlayerError;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;

public class PlayerEventListenerOnContentChangedDeDuperAndIncompleteEnricher implements PlaybackEventListener {

    /**
     * Receives every forwarded callback and must be non-null.
     */
    public final PlaybackEventListener delegate;
    /**
     * Last media item and break item passed to the delegate. Both are reset to null after an
     * incomplete play.
     */
    public MediaItem lastMediaItem = null;
    public BreakItem lastBreakItem = null;

    public PlayerEventListenerOnContentChangedDeDuperAndIncompleteEnricher(@NonNull final PlaybackEventListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAudioChanged(long trackId, float leftVolume, float rightVolume) {
        delegate.onAudioChanged(trackId, leftVolume, rightVolume);
    }

    @Override
    public void onCachedPlaylistAvailable(boolean isReday) {
        delegate.onCachedPlaylistAvailable(isReday);
    }

    @Override
    public void onContentChanged(int index, MediaItem mediaItem, BreakItem breakItem) {
        // Reference identity, not equals, decides a change. (A, null) followed by (A, null)
        // forwards once, and (A, b) then forwards again. (null, b) is always dropped and leaves
        // the remembered pair untouched.
        if (mediaItem != null && (mediaItem != this.lastMediaItem || breakItem != this.lastBreakItem)) {
            this.lastBreakItem = breakItem;
            this.lastMediaItem = mediaItem;
            delegate.onContentChanged(index, mediaItem, breakItem);
        }
    }

    @Override
    public void onContentSkipped(MediaItem from, MediaItem to) {
        delegate.onContentSkipped(from, to);
    }

    @Override
    public void onFatalErrorRetry() {
        delegate.onFatalErrorRetry();
    }

    @Override
    public void onFrame() {
        delegate.onFrame();
    }

    @Override
    public void onIdle() {
        delegate.onIdle();
    }

    @Override
    public void onInitialized() {
        delegate.onInitialized();
    }

    @Override
    public void onInitializing() {
        delegate.onInitializing();
    }

    @Override
    public void onPaused() {
        delegate.onPaused();
    }

    @Override
    public void onPlayComplete() {
        delegate.onPlayComplete();
    }

    @Override
    public void onPlayIncomplete() {
        // The enriched call goes before the plain one. If no content change has been forwarded
        // since the last reset, both values sent are null.
        delegate.onPlayIncomplete(lastMediaItem, lastBreakItem);
        delegate.onPlayIncomplete();
        // Clearing the pair means the next onContentChanged for the same item is forwarded again
        // rather than filtered.
        this.lastMediaItem = null;
        this.lastBreakItem = null;
    }

    @Override
    public void onPlayInterrupted() {
        delegate.onPlayInterrupted();
    }

    @Override
    public void onPlayRequest() {
        delegate.onPlayRequest();
    }

    @Override
    public void onPlaybackBegun() {
        delegate.onPlaybackBegun();
    }

    @Override
    public void onPlaybackFatalErrorEncountered(String errorCode, String errorDetailText) {
        delegate.onPlaybackFatalErrorEncountered(errorCode, errorDetailText);
    }

    @Override
    public void onPlaybackNonFatalErrorEncountered(String errorCode, String errorDetailText) {
        delegate.onPlaybackNonFatalErrorEncountered(errorCode, errorDetailText);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        delegate.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlayerErrorEncountered(VDMSPlayerError error) {
        delegate.onPlayerErrorEncountered(error);
    }

    @Override
    public void onPlayerSizeAvailable(long width, long height) {
        delegate.onPlayerSizeAvailable(width, height);
    }

    @Override
    public void onPlaying() {
        delegate.onPlaying();
    }

    @Override
    public void onPrepared() {
        delegate.onPrepared();
    }

    @Override
    public void onPreparing() {
        delegate.onPreparing();
    }

    @Override
    public void onRenderedFirstFrame() {
        delegate.onRenderedFirstFrame();
    }

    @Override
    public void onSizeAvailable(long width, long height) {
        delegate.onSizeAvailable(width, height);
    }

    @Override
    public void onStreamSyncDataLoaded(StreamSyncData streamSyncData){
        delegate.onStreamSyncDataLoaded(streamSyncData);
    }

    @Override
    public void onStreamSyncDataRendered(StreamSyncData streamSyncData){
        delegate.onStreamSyncDataRendered(streamSyncData);
    }
}
