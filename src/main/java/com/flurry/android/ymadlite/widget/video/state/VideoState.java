package com.flurry.android.ymadlite.widget.video.state;

import com.flurry.android.internal.IVideoState;

/**
 * The playback state of an ad video that its ad unit keeps between views: started, paused,
 * completed, the quartiles reported and the video player's own snapshot.
 */
public final class VideoState implements IVideoState {
    private final QuartileHistory mQuartileHistory = new QuartileHistory();
    private boolean mPlaybackStarted;
    private boolean mPlaybackPaused;
    private boolean mPlaybackCompleted;
    private Object mCustomVideoState;

    @Override
    public boolean playbackStarted() {
        return mPlaybackStarted;
    }

    public void setPlaybackStarted(boolean started) {
        mPlaybackStarted = started;
    }

    public boolean playbackPaused() {
        return mPlaybackPaused;
    }

    public void setPlaybackPaused(boolean paused) {
        mPlaybackPaused = paused;
    }

    @Override
    public boolean playbackCompleted() {
        return mPlaybackCompleted;
    }

    public void setPlaybackCompleted(boolean completed) {
        mPlaybackCompleted = completed;
    }

    public QuartileHistory getQuartileHistory() {
        return mQuartileHistory;
    }

    public Object getCustomVideoState() {
        return mCustomVideoState;
    }

    public void setCustomVideoState(Object customVideoState) {
        mCustomVideoState = customVideoState;
    }
}
