package com.dratemex.mobile.client.android.player;

/** A player whose playing track can be switched to a given media track (a quality or an audio track). */
public interface MediaTrackUpdater {
    void updateWithMediaTrack(MediaTrack mediaTrack);
}
