package com.dratemex.mobile.client.android.player.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;

import com.dratemex.mobile.client.android.SafeRunnable;

/**
 * A ProgressBar that is not shown if the content finishes loading before a certain amount of
 * time (200 milliseconds). However, if it is shown, then it remains for a minimum amount of time
 * (100 milliseconds) to avoid a brief flashing of the ProgressBar.
 */

public class ContentLoadingProgressBar extends ProgressBar {

    // Minimum time the progress bar stays visible once shown.
    private static final int MIN_SHOW_TIME = 100;

    // Delay before the progress bar is shown.
    private static final int MIN_DELAY = 200;

    /**
     * -1 means the bar has not become visible since the last show() or hide.
     */
    public long startTime = -1;

    public boolean hidePosted = false;
    public boolean showPosted = false;
    public boolean hideRequested = false;

    public final SafeRunnable hideRunnable = new SafeRunnable() {
        @Override
        public void safeRun() {
            hidePosted = false;
            startTime = -1;
            setVisibility(GONE);
        }
    };

    public final SafeRunnable showRunnable = new SafeRunnable() {
        @Override
        public void safeRun() {
            showPosted = false;
            // Guards against showing the bar after hide() was requested.
            if (!hideRequested) {
                startTime = System.currentTimeMillis();
                setVisibility(VISIBLE);
            }
        }
    };

    public ContentLoadingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public ContentLoadingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ContentLoadingProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ContentLoadingProgressBar(Context context) {
        this(context, null);
    }

    @UiThread
    public void hide() {
        hideRequested = true;
        removeCallbacks(showRunnable);
        showPosted = false;

        long currentTime = System.currentTimeMillis();
        long timeSinceShow = currentTime - startTime;

        // startTime of -1 means the bar never became visible, so it hides at once. For example,
        // shown at 1000 and hidden at 1040 gives a 60 ms delayed hide.
        if (timeSinceShow >= MIN_SHOW_TIME || startTime == -1) {
            // the progress bar has already been shown for the minimum amount of time needed to
            // avoid appearing as a flash.
            post(hideRunnable);
            hidePosted = true;
        } else {
            // the progress bar has not been shown for the minimum amount of time needed to
            // avoid appearing as a flash.  So, the hide needs to be delayed until the
            // minimum time has elapsed.
            if (!hidePosted) {
                long seenInterval = MIN_SHOW_TIME - timeSinceShow;
                postDelayed(hideRunnable, seenInterval);
                hidePosted = true;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending runnables must not run after detachment. Resetting the flags lets show() post
        // again after reattach.
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
        hidePosted = false;
        showPosted = false;
    }

    @UiThread
    public void show() {
        // Resetting startTime makes a hide() that arrives before the delayed show hide
        // immediately.
        startTime = -1;
        hideRequested = false;
        removeCallbacks(hideRunnable);
        hidePosted = false;
        if (!showPosted) {
            // If loading ends within 200 ms, hide() removes this runnable and the bar never
            // appears.
            postDelayed(showRunnable, MIN_DELAY);
            showPosted = true;
        }
    }
}
