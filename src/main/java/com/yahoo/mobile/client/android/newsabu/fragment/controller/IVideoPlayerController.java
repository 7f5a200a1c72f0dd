/*
 * Minimal pause, play and destroy lifecycle for a video player, plus a generic builder.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.controller;

public interface IVideoPlayerController {
    void pause();
    void play();
    void destroy();

    interface Builder<VideoPlayerController extends IVideoPlayerController> {
        VideoPlayerController build();
    }
}
