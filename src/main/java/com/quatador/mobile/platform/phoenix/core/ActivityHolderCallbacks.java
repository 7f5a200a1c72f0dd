/*
 * Registered as activity lifecycle callbacks, this class replaces the holder's weak reference on
 * each resume. It clears the reference on pause only when the paused activity is the one held.
 * That way, a pause of an older activity arriving after a newer activity resumed leaves the newer
 * one in place. The weak reference does not keep a finished activity from being collected.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Keeps {@link ActivityHolder} pointed at the app's resumed activity, the one prompts and the
 * lock screen start from.
 */
public class ActivityHolderCallbacks implements Application.ActivityLifecycleCallbacks {

    public final ActivityHolder holder;

    public ActivityHolderCallbacks(ActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        holder.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (holder.getActivity() == activity) {
            holder.activityRef = null;
        }
    }

    /**
     * The remaining callbacks have no part in tracking the resumed activity and do nothing.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
