package com.flurry.android.ymadlite.widget.video.manager;

/** Told by the video manager of an ad video ({@link AbstractVideoManager}). */
public interface OnVideoClickListener {
    void onClick();
}
