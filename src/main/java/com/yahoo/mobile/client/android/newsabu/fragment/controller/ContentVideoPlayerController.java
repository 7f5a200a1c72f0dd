/*
 * Adapts ContentVideoManager to IVideoPlayerController, with a destroyed flag that turns every
 * call into a no-op once destroy has run.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.controller;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.video.AbuCastManager;
import com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager;

public class ContentVideoPlayerController implements IVideoPlayerController {
    private final ContentVideoManager videoManager;
    private boolean destroyed;

    public ContentVideoPlayerController(@NonNull ContentVideoManager videoManager) {
        this.videoManager = videoManager;
        destroyed = false;
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }

        // Playback is paused while the container is still bound, and only then is the container
        // unbound and the listener cleared.
        pause();
        videoManager.unbindVideoContainer();
        videoManager.setVideoListener(null);
        destroyed = true;
    }

    @Override
    public void pause() {
        if (destroyed) {
            return;
        }

        videoManager.pauseVideo();
    }

    @Override
    public void play() {
        if (destroyed) {
            return;
        }

        // While AbuCastManager reports casting, play is ignored and the manager is not asked to
        // start.
        boolean enableVideoPlayback = !AbuCastManager.isCasting();

        if (enableVideoPlayback) {
            videoManager.playVideo();
        }
    }
}
