/*
 * Turns activity lifecycle callbacks and memory trim levels into LifeCycleData states, storing
 * each one in mData and calling notifyObservers on the provider's queue. Nothing is reported until
 * forceRefresh runs for the first time. That call checks whether the app's process is already in
 * the foreground, reports ACTIVITY_STARTED if it is, and registers activity and component
 * callbacks with the Application. Later callbacks from any activity go to the handle methods, and
 * each of those posts its update with runAsync, so mData is written in queue order.
 */
package com.yahoo.uda.yi13n.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;

import analytics.uploader.LifecycleCallbacks;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.LifeCycleData;

import java.util.List;
import java.util.Properties;

public class LifeCycleDataProvider extends ProviderBase {

    public Application mApplication;
    /**
     * Guards the one-time registration in forceRefresh; checked and set inside the queued task, so
     * repeated forceRefresh calls register the callbacks once.
     */
    public boolean mIsInitialized = false;

    public LifeCycleDataProvider(
            String name, QueueBase q, Properties properties, Application application) {
        // The base class receives the application context, while the Application itself is kept
        // for registering callbacks.
        super(name, q, properties, application.getApplicationContext());

        mApplication = application;
    }

    @Override
    public void forceRefresh(final Callback.ForceRefreshCallback refreshCallback) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                if (!mIsInitialized) {
                    ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
                    String packageName = mContext.getPackageName();
                    // getRunningAppProcesses may return null, in which case no initial state is
                    // reported.
                    List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
                    if (runningProcesses != null) {
                        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                            // Matches the process by package name, ignoring case. A foreground
                            // match reports ACTIVITY_STARTED, because an activity that started
                            // before registration would otherwise never produce that state.
                            if (processInfo.processName.equalsIgnoreCase(packageName)) {
                                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                    mData = new LifeCycleData(LifeCycleData.ActivityState.ACTIVITY_STARTED);
                                    notifyObservers();
                                }
                            }
                        }
                    }

                    // Registered after the initial check; the component callbacks receive this
                    // provider, and the activity callbacks forward to the handle methods below.
                    mApplication.registerActivityLifecycleCallbacks(new ActivityCallbacks());
                    mApplication.registerComponentCallbacks(new LifecycleCallbacks(LifeCycleDataProvider.this));
                    mIsInitialized = true;
                }
                // Reports 0 on every call, including those made after initialization.
                if (refreshCallback != null) {
                    refreshCallback.onCompleted(0);
                }
            }
        });
    }

    /**
     * Activity lifecycle callbacks need API 14. Each callback ignores which activity fired and its
     * Bundle, so the reported state reflects the latest event from any activity.
     */
    @TargetApi(14)
    public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            handleActivityCreated();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            handleActivityStarted();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            handleActivityResumed();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            handleActivityPaused();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            handleActivityStopped();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            handleActivitySaveInstance();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            handleActivityDestroyed();
        }
    }

    /**
     * Saving instance state produces no LifeCycleData and no notification.
     */
    public void handleActivitySaveInstance() {
    }

    /**
     * Each handle method replaces mData on the provider's queue and then notifies observers, so
     * observers see states in the order the callbacks were queued.
     */
    public void handleActivityCreated() {

        runAsync(new Runnable() {
            @Override
            public void run() {
                mData = new LifeCycleData(LifeCycleData.ActivityState.ACTIVITY_CREATED);
                notifyObservers();
            }
        });
    }

    public void handleActivityDestroyed() {

        runAsync(new Runnable() {
            @Override
            public void run() {
                mData = new LifeCycleData(LifeCycleData.ActivityState.ACTIVITY_DESTROYED);
                notifyObservers();
            }
        });
    }

    public void handleActivityPaused() {

        runAsync(new Runnable() {
            @Override
            public void run() {
                mData = new LifeCycleData(LifeCycleData.ActivityState.ACTIVITY_PAUSED);
                notifyObservers();
            }
        });
    }

    public void handleActivityResumed() {

        runAsync(new Runnable() {
            @Override
            public void run() {
                mData = new LifeCycleData(LifeCycleData.ActivityState.ACTIVITY_RESUMED);
                notifyObservers();
            }
        });
    }

    public void handleActivityStarted() {

        runAsync(new Runnable() {
            @Override
            public void run() {
                mData = new LifeCycleData(LifeCycleData.ActivityState.ACTIVITY_STARTED);
                notifyObservers();
            }
        });
    }

    public void handleActivityStopped() {

        runAsync(new Runnable() {
            @Override
            public void run() {
                mData = new LifeCycleData(LifeCycleData.ActivityState.ACTIVITY_STOPPED);
                notifyObservers();
            }
        });
    }

    /**
     * Maps the seven listed ComponentCallbacks2 trim levels to states of the same name, and any
     * other level becomes UNKNOWN; observers are notified for every level, unknown ones included.
     */
    public void handleOnTrimMemoryCallback(final int level) {

        runAsync(new Runnable() {
            @Override
            public void run() {
                switch (level) {
                    case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                        mData = new LifeCycleData(LifeCycleData.ActivityState.TRIM_MEMORY_RUNNING_LOW);
                        break;
                    case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                        mData = new LifeCycleData(LifeCycleData.ActivityState.TRIM_MEMORY_COMPLETE);
                        break;
                    case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                        mData = new LifeCycleData(LifeCycleData.ActivityState.TRIM_MEMORY_BACKGROUND);
                        break;
                    case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                        mData = new LifeCycleData(LifeCycleData.ActivityState.TRIM_MEMORY_MODERATE);
                        break;
                    case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                        mData = new LifeCycleData(LifeCycleData.ActivityState.TRIM_MEMORY_RUNNING_CRITICAL);
                        break;
                    case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                        mData = new LifeCycleData(LifeCycleData.ActivityState.TRIM_MEMORY_RUNNING_MODERATE);
                        break;
                    case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                        mData = new LifeCycleData(LifeCycleData.ActivityState.TRIM_MEMORY_UI_HIDDEN);
                        break;
                    default:
                        mData = new LifeCycleData(LifeCycleData.ActivityState.UNKNOWN);
                }
                notifyObservers();
            }
        });
    }
}
