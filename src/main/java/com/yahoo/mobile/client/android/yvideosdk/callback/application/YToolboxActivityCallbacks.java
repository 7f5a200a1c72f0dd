/*
 * Application-wide lifecycle dispatcher over three maps owned by the caller: container views to
 * weakly held toolboxes, and toolboxes to their loaders and to their players. For resume, pause
 * and destroy it finds the toolboxes whose activity is the given one and forwards the call to
 * each. On destroy it also removes those toolboxes from all three maps and drops container entries
 * whose toolbox has been collected.
 */
package com.yahoo.mobile.client.android.yvideosdk.callback.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayerBuilder;
import com.yahoo.mobile.client.android.yvideosdk.YVideoToolboxWithActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands each activity's lifecycle to the toolboxes shown in it, and forgets the toolboxes (with
 * their loaders and players) of a destroyed activity.
 */
public class YToolboxActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    private final Map<ViewGroup, WeakReference<YVideoToolboxWithActivity>> toolboxInstances;
    private final Map<YVideoToolboxWithActivity, YVideoPlayerBuilder> toolboxLoaders;
    private final Map<YVideoToolboxWithActivity, YVideoPlayer> toolboxPlayers;

    public YToolboxActivityCallbacks(Map<ViewGroup, WeakReference<YVideoToolboxWithActivity>> toolboxInstances,
                                     Map<YVideoToolboxWithActivity, YVideoPlayerBuilder> toolboxLoaders,
                                     Map<YVideoToolboxWithActivity, YVideoPlayer> toolboxPlayers) {
        this.toolboxInstances = toolboxInstances;
        this.toolboxLoaders = toolboxLoaders;
        this.toolboxPlayers = toolboxPlayers;
    }

    private List<YVideoToolboxWithActivity> toolboxesOf(Activity activity) {
        List<YVideoToolboxWithActivity> result = new ArrayList<>();
        // Iterates over a copy, so a forwarded callback that changes the map cannot break this
        // loop. Null and cleared references are skipped, and activities match by identity.
        for (WeakReference<YVideoToolboxWithActivity> ref : new ArrayList<>(toolboxInstances.values())) {
            YVideoToolboxWithActivity toolbox = ref == null ? null : ref.get();
            if (toolbox != null && toolbox.getActivity() == activity) {
                result.add(toolbox);
            }
        }
        return result;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        for (YVideoToolboxWithActivity toolbox : toolboxesOf(activity)) {
            toolbox.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        for (YVideoToolboxWithActivity toolbox : toolboxesOf(activity)) {
            toolbox.onActivityPaused(activity);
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
        // The toolbox list is gathered before any map entry is removed. Removing the container
        // entries first would leave nothing to find here, and the loader and player entries would
        // stay.
        for (YVideoToolboxWithActivity toolbox : toolboxesOf(activity)) {
            toolbox.onActivityDestroyed(activity);
            toolboxLoaders.remove(toolbox);
            toolboxPlayers.remove(toolbox);
        }
        for (Map.Entry<ViewGroup, WeakReference<YVideoToolboxWithActivity>> entry : new ArrayList<>(toolboxInstances.entrySet())) {
            YVideoToolboxWithActivity toolbox = entry.getValue() == null ? null : entry.getValue().get();
            // A cleared weak reference is removed too, whatever activity it belonged to, so dead
            // entries are swept on every destroy. Looping over a copy of the entry set allows
            // removing from the map during the loop.
            if (toolbox == null || toolbox.getActivity() == activity) {
                toolboxInstances.remove(entry.getKey());
            }
        }
    }
}
