/*
 * Declares the caption callbacks, each with an empty default so an implementer overrides only the
 * ones it needs, and a Base that forwards each call, with its arguments unchanged, to every
 * listener registered on it through ListenerBase.
 */
package com.dratemex.mobile.client.android.player.listeners;

import com.dratemex.mobile.client.android.player.MediaTrack;
import com.google.android.exoplayer2.text.Cue;
import java.util.List;

/** Captions: whether the stream has them, its caption tracks, and the captions to show now. */
public interface ClosedCaptionsEventListener {
    default void onClosedCaptionsAvailable(boolean available) {}

    default void onCaptionTracksDetection(List<MediaTrack> newTracks) {}

    /**
     * These cues are ExoPlayer text cues, not the media item cues that CueListener reports.
     */
    default void onCaptions(List<Cue> cues) {}

    class Base extends ListenerBase<ClosedCaptionsEventListener> implements ClosedCaptionsEventListener {
        @Override
        public void onClosedCaptionsAvailable(boolean available) {
            for (ClosedCaptionsEventListener l : listeners) l.onClosedCaptionsAvailable(available);
        }

        @Override
        public void onCaptionTracksDetection(List<MediaTrack> newTracks) {
            for (ClosedCaptionsEventListener l : listeners) l.onCaptionTracksDetection(newTracks);
        }

        @Override
        public void onCaptions(List<Cue> cues) {
            for (ClosedCaptionsEventListener l : listeners) l.onCaptions(cues);
        }
    }
}
