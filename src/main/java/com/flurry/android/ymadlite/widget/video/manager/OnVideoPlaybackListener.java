package com.flurry.android.ymadlite.widget.video.manager;

/** Told by the video manager of an ad video ({@link AbstractVideoManager}). */
public interface OnVideoPlaybackListener {
    void onVideoPlayback(long position, long duration);
}
