package com.dratemex.mobile.client.android.player.listeners;

import com.google.android.exoplayer2.Format;

/** Told of each video frame just before it is shown. */
public interface VideoFrameMetadataListener {
    default void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format) {}

    class Base extends ListenerBase<VideoFrameMetadataListener> implements VideoFrameMetadataListener {
        @Override
        public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format) {
            for (VideoFrameMetadataListener l : listeners) l.onVideoFrameAboutToBeRendered(presentationTimeUs, releaseTimeNs, format);
        }
    }
}
