package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to an activity.
 */
public class ActivityHolder {
    /**
     * Held weakly, so this reference does not keep a destroyed activity from being garbage
     * collected.
     */
    public WeakReference<Activity> activityRef;

    /**
     * @return the held activity, or null if none was set or it has been garbage collected
     */
    @Nullable
    public Activity getActivity() {
        if (activityRef == null) {
            return null;
        }

        return activityRef.get();
    }
}
