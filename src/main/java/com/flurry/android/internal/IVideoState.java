package com.flurry.android.internal;

/** The playback state of an ad's video that the ad keeps between views. */
public interface IVideoState {
    boolean playbackStarted();

    boolean playbackCompleted();
}
