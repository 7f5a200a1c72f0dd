/*
 * Holds four overlay slots that are filled once in the constructor, and the getters return them as
 * stored. clone makes a deep copy: each non-null overlay is cloned through VideoAdOverlay.clone,
 * which leaves the copy without an inflated view, so the copy can be inflated in another player.
 * Null slots stay null in the copy.
 */
package com.flurry.android.ymadlite.widget.video.overlay;

/**
 * The overlays of one ad video: before play, paused, after play and on error (each may be null).
 * A clone holds clones of the overlays.
 */
public class VideoOverlayProvider implements Cloneable {
    /**
     * These fields are not final so that clone can replace the copied references with the cloned
     * overlays.
     */
    private VideoAdOverlay mPrePlayOverlay;
    private VideoAdOverlay mPauseOverlay;
    private VideoAdOverlay mPostPlayOverlay;
    private VideoAdOverlay mErrorOverlay;

    public VideoOverlayProvider(VideoAdOverlay prePlayOverlay, VideoAdOverlay pauseOverlay,
                                VideoAdOverlay postPlayOverlay, VideoAdOverlay errorOverlay) {
        mPrePlayOverlay = prePlayOverlay;
        mPauseOverlay = pauseOverlay;
        mPostPlayOverlay = postPlayOverlay;
        mErrorOverlay = errorOverlay;
    }

    public VideoAdOverlay getPrePlayOverlay() {
        return mPrePlayOverlay;
    }

    public VideoAdOverlay getPauseOverlay() {
        return mPauseOverlay;
    }

    public VideoAdOverlay getPostPlayOverlay() {
        return mPostPlayOverlay;
    }

    public VideoAdOverlay getErrorOverlay() {
        return mErrorOverlay;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        VideoOverlayProvider copy = (VideoOverlayProvider) super.clone();
        // cloneOf lets empty slots pass through, because calling clone on null would throw.
        copy.mPrePlayOverlay = cloneOf(mPrePlayOverlay);
        copy.mPauseOverlay = cloneOf(mPauseOverlay);
        copy.mPostPlayOverlay = cloneOf(mPostPlayOverlay);
        copy.mErrorOverlay = cloneOf(mErrorOverlay);
        return copy;
    }

    private static VideoAdOverlay cloneOf(VideoAdOverlay overlay) throws CloneNotSupportedException {
        // A CloneNotSupportedException from any single overlay propagates, and the whole provider
        // copy then fails.
        return overlay == null ? null : overlay.clone();
    }
}
