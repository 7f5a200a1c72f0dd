/*
 * Keeps a shared foreground flag and pauses or resumes each registration's comet service to match
 * the app's activities. NotificationService.initialize registers one instance with the
 * Application. Resuming an activity sets the flag and resumes the services of every registration
 * of every NotificationService instance. Pausing clears the flag and pauses them.
 */
package com.yahoo.onepush.notification;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.yahoo.onepush.notification.registration.Registration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Stays false until an activity is first resumed.
     */
    public static boolean foreground;

    public static boolean inForeground() {
        return foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        foreground = true;
        // resume the comet service of every registration
        synchronized (NotificationService.class) {
            for (Map.Entry<String, NotificationService> entry : NotificationService.instances.entrySet()) {
                // Copying the synchronized list takes a snapshot under its lock, so a concurrent
                // register adding a registration cannot break this loop.
                final List<Registration> registrations = new ArrayList<>(entry.getValue().registrations);
                for (Registration registration : registrations) {
                    registration.getPrivateCometSerivce().resume();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        foreground = false;
        // pause the comet service of every registration
        synchronized (NotificationService.class) {
            for (Map.Entry<String, NotificationService> entry : NotificationService.instances.entrySet()) {
                // The snapshot serves the same purpose as in onActivityResumed.
                final List<Registration> registrations = new ArrayList<>(entry.getValue().registrations);
                for (Registration registration : registrations) {
                    registration.getPrivateCometSerivce().pause();
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
