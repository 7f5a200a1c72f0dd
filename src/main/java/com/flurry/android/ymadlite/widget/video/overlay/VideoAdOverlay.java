package com.flurry.android.ymadlite.widget.video.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view laid over an ad video (before play, paused, after play, on error). A subclass fills the
 * overlay's frame in {@link #inflateIn}; a clone has no view yet, so it can be shown in another
 * player at the same time.
 */
public abstract class VideoAdOverlay implements Cloneable {
    private View mView;

    /** Adds the overlay's views to the container. */
    public abstract void inflateIn(FrameLayout container);

    /** Makes the overlay's view in the given context. */
    public void inflate(Context context) {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        inflateIn(container);
        mView = container;
    }

    /** The inflated view, or null before {@link #inflate}. */
    public View getView() {
        return mView;
    }

    @Override
    public VideoAdOverlay clone() throws CloneNotSupportedException {
        VideoAdOverlay copy = (VideoAdOverlay) super.clone();
        copy.mView = null;
        return copy;
    }
}
