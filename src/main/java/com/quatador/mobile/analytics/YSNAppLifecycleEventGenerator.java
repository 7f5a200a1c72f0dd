/*
 * Counts started activities through the application's lifecycle callbacks to give a foreground or
 * background state, and maps that state to the name logged with each event, which remote config
 * may override. register must be called for the count to move; Snoopy reads the state and its name
 * for every dispatched event. The count and overrides are guarded by the object's lock, while
 * containerType is not.
 */
package com.quatador.mobile.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the app's activities to tell whether the app is in the foreground, and names that state
 * (the names can be overridden by remote config through {@link #setContainerStateOverrides}).
 */
public class YSNAppLifecycleEventGenerator implements Application.ActivityLifecycleCallbacks {

    public enum LIFECYCLE_EVENT { APP_START, APP_ACTIVE, APP_INACTIVE }

    public static final int STATE_BACKGROUND = 0;
    public static final int STATE_FOREGROUND = 1;

    private final Map<String, String> stateNameOverrides = new HashMap<>();
    /**
     * Started minus stopped activities; e.g. two starts and one stop give 1, which reads as
     * foreground.
     */
    private int startedActivities;
    private YSNContainer.ContainerType containerType = YSNContainer.ContainerType.UNKNOWN;

    public void register(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public synchronized int getContainerState() {
        return startedActivities > 0 ? STATE_FOREGROUND : STATE_BACKGROUND;
    }

    @NonNull
    public synchronized String containerStateName(int state) {
        // Override keys are the default names; e.g. with {"background":"bg"} a state of 0 logs bg
        // while foreground stays "foreground". Any state other than 1 counts as background.
        String name = state == STATE_FOREGROUND ? "foreground" : "background";
        String override = stateNameOverrides.get(name);
        return override != null ? override : name;
    }

    @NonNull
    public String getContainerType() {
        return containerType.toString();
    }

    public void setContainerType(@NonNull YSNContainer.ContainerType type) {
        containerType = type;
    }

    /** Replaces the state names: each entry maps "foreground"/"background" to the name to log. */
    public synchronized void setContainerStateOverrides(@NonNull Map<String, String> overrides) {
        // Cleared first so names from an earlier override set don't survive.
        stateNameOverrides.clear();
        stateNameOverrides.putAll(overrides);
    }

    @Override
    public synchronized void onActivityStarted(@NonNull Activity activity) {
        startedActivities++;
    }

    @Override
    public synchronized void onActivityStopped(@NonNull Activity activity) {
        // Floor at zero: a stop without a counted start, such as for an activity started before
        // register, can't drive the count negative.
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
