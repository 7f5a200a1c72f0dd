package com.dratemex.mobile.client.android.player.listeners;

import com.dratemex.mobile.client.android.player.MediaTrack;
import java.util.List;
import java.util.Map;

/** Told of the video tracks of each track group. */
public interface VideoTrackListener {
    default void onGroupVideoTracksFound(Map<Integer, List<MediaTrack>> groupTracks) {}

    class Base extends ListenerBase<VideoTrackListener> implements VideoTrackListener {
        @Override
        public void onGroupVideoTracksFound(Map<Integer, List<MediaTrack>> groupTracks) {
            for (VideoTrackListener l : listeners) l.onGroupVideoTracksFound(groupTracks);
        }
    }
}
