/*
 * Ties a toolbox's playback to its activity's lifecycle callbacks. A pause while playing pauses
 * the video and sets resumeOnStart, the next resume of the same activity plays it again, and
 * destruction clears the flag and destroys the toolbox. Each callback first compares the activity
 * by identity, so events of other activities are ignored.
 */
package com.yahoo.mobile.client.android.yvideosdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.yvideosdk.api.data.InputOptions;

/**
 * A toolbox bound to the activity that shows it: it pauses with the activity, resumes playback that
 * the pause interrupted, and is destroyed with it.
 */
public class YVideoToolboxWithActivity extends YVideoToolbox implements Application.ActivityLifecycleCallbacks {

    private final Activity activity;
    /**
     * True only between a pause that stopped running playback and the resume that restarts it. A
     * video the user had already paused therefore stays paused.
     */
    private boolean resumeOnStart;

    public YVideoToolboxWithActivity(@NonNull Activity activity, InputOptions inputOptions) {
        super(activity, inputOptions);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // The flag is cleared before play, so one pause yields at most one automatic resume. A
        // destroyed toolbox is never restarted.
        if (activity == this.activity && resumeOnStart && !isDestroyed()) {
            resumeOnStart = false;
            play();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (activity == this.activity && isPlaying()) {
            resumeOnStart = true;
            pause();
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (activity == this.activity) {
            resumeOnStart = false;
            destroy();
        }
    }
}
