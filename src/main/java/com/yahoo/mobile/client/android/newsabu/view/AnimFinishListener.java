package com.yahoo.mobile.client.android.newsabu.view;

/**
 * This class is used to provide a callback when an animation finishes.
 */
public abstract class AnimFinishListener {
    /**
     * Called when animation finishes.
     */
    public abstract void onAnimFinished();
}
