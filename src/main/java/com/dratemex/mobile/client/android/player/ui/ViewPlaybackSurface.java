package com.dratemex.mobile.client.android.player.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * A playback surface which renders video to a view.
 */
public abstract class ViewPlaybackSurface extends PlaybackSurface {
    public View view;

    public ViewPlaybackSurface(Context context) {
        // This calls the subclass before its constructor body or field initializers have run.
        view = createVideoView(context);
    }

    /**
     * Creates a view for rendering video onto a {@link android.view.Surface}.
     *
     * @param context the context for creating the view.
     * @return a view for rendering video onto a Surface.
     */
    public abstract View createVideoView(Context context);

    /**
     * Returns the view for rendering video onto a {@link android.view.Surface}.
     *
     * @return the view for rendering video onto a Surface.
     */
    public View getView() {
        return view;
    }

    @Override
    public void detach() {
        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    @Override
    public void setIsValid(boolean val) {
        super.setIsValid(val);
        // Hides the video through alpha, not removal or visibility, so the view stays attached.
        view.setAlpha(val ? 1 : 0);
    }

    @Override
    public void addToFrame(FrameLayout mVideoFrame) {
        // A view can have only one parent, so it is removed from any previous one first.
        detach();
        // Index 0 draws the video behind the frame's other children.
        mVideoFrame.addView(view, 0);
    }

    /**
     * False when there is no parent or the parent's context is not an Activity.
     */
    public boolean isAttachedActivityFinishing() {
        if (view.getParent() instanceof View) {
            View parentView = (View) view.getParent();
            if (parentView.getContext() instanceof Activity) {
                if (((Activity)parentView.getContext()).isFinishing()) {
                    return true;
                }
            }
        }
        return false;
    }

}
