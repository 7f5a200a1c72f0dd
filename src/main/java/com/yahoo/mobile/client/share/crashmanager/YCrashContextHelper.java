/*
 * Gathers device and app context for crash reports and pushes each reading to one Callback. The
 * constructor starts three kinds of source on different threads. A HandlerThread sets up the
 * connectivity, optional telephony and configuration listeners. Activity lifecycle callbacks are
 * registered directly with the Application. A single-thread scheduler samples memory, VM status
 * and disk usage. Each delivery goes through a small send method that catches RuntimeException
 * from the callback, so a failing callback is logged and its source keeps running; since the
 * sources run on different threads, Callback methods can be called concurrently.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.yahoo.mobile.client.crashmanager.collectors.ProcFileCollector;
import com.yahoo.mobile.client.crashmanager.collectors.UsageCollector;
import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class YCrashContextHelper {
    /**
     * Receives every reading; the connectivity, telephony and configuration sources send an
     * initial value when they start and then again on each change, while memory, VM and disk
     * arrive as periodic samples.
     */
    public interface Callback {
        void connectivityUpdated(NetworkInfo networkInfo);
        void operatorNameUpdated(String networkOperatorName);
        void configurationUpdated(Configuration configuration);
        void activityLifecycleUpdated(LifecycleEvent lifecycleEvent);
        void memoryUsageUpdated(long bytesUsed, long bytesTotal);
        void diskUsageUpdated(long bytesFree, long bytesTotal);
        void vmStatusUpdated(ProcFileCollector.VmStatus vmStatus);
    }

    /**
     * The holder class for constant value list to determine network type.
     * Maps the ConnectivityManager TYPE_ constants to their names, found by reflection.
     */
    public static class NetworkTypesHolder {
        /**
         * Keyed by the int value of each TYPE_ constant and valued by the name with the prefix
         * removed, so TYPE_WIFI becomes "WIFI"; filled once, the first time the holder class is
         * used.
         */
        public static final SparseArray<String> typeNames;
        static {
            final SparseArray<String> types = new SparseArray<>();
            // getFields returns only public fields, inherited ones included, so non-public
            // constants are never seen.
            for (Field field : ConnectivityManager.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) &&
                        Modifier.isFinal(field.getModifiers())) {
                    final String name = field.getName();
                    try {
                        if (name.startsWith("TYPE_")) {
                            // getInt(null) reads the static value, and a TYPE_ field whose type
                            // cannot widen to int throws IllegalArgumentException and is skipped;
                            // if two fields share a value, put keeps the one seen last.
                            types.put(field.getInt(null), name.substring("TYPE_".length()));
                        }
                    } catch (IllegalArgumentException ex) {
                        // Ignore invalid field types.
                    } catch (IllegalAccessException ex) {
                        // Ignore invalid fields.
                    }
                }
            }
            typeNames = types;
        }
    }

    public final Application application;
    public final Callback callback;
    /**
     * One thread runs the periodic sampling task, so updateCount is only read and written from
     * that thread.
     */
    public final ScheduledExecutorService periodicExecutor =
            Executors.newSingleThreadScheduledExecutor();
    /**
     * Counts periodic runs to decide which runs also sample disk usage.
     */
    public int updateCount = 0;

    public YCrashContextHelper(final Application application, final Callback callback,
                        final boolean listenTelephony) {
        this.application = application;
        this.callback = callback;

        // Set up the listeners on a new thread. Each setup function is wrapped with its own
        // try/catch so that one failing (including NoSuchMethodError) does not stop the others.
        new HandlerThread("YCrashContextHelperThread") {
            // Runs on the new thread once its looper exists, so the Handler created in
            // startConnectivityUpdates binds to this thread and the PhoneStateListener is built on
            // a thread that has a looper.
            @Override public void onLooperPrepared() {
                try {
                    startConnectivityUpdates(YCrashContextHelper.this);
                } catch (RuntimeException | NoSuchMethodError ex) {
                    Log.exception(ex, "in YCrashContextHelper.startConnectivityUpdates");
                }
                // When the constructor flag is false, no operator name is ever reported.
                if (listenTelephony) {
                    try {
                        startTelephonyUpdates(YCrashContextHelper.this);
                    } catch (RuntimeException | NoSuchMethodError ex) {
                        Log.exception(ex, "in YCrashContextHelper.startTelephonyUpdates");
                    }
                }
                try {
                    startConfigurationUpdates(YCrashContextHelper.this);
                } catch (RuntimeException | NoSuchMethodError ex) {
                    Log.exception(ex, "in YCrashContextHelper.startConfigurationUpdates");
                }
            }
        }.start();

        try {
            // Forwards only the event kind for every activity of the application, not the activity
            // itself; these calls arrive on the main thread.
            application.registerActivityLifecycleCallbacks(
                    new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityPaused(Activity activity) {
                            sendActivityLifecycleUpdate(
                                    YCrashContextHelper.this, LifecycleEvent.PAUSED);
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            sendActivityLifecycleUpdate(
                                    YCrashContextHelper.this, LifecycleEvent.RESUMED);
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            sendActivityLifecycleUpdate(
                                    YCrashContextHelper.this, LifecycleEvent.STARTED);
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            sendActivityLifecycleUpdate(
                                    YCrashContextHelper.this, LifecycleEvent.STOPPED);
                        }

                        @Override
                        public void onActivityCreated(Activity activity, Bundle bundle) {
                            // nothing
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                            // nothing
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            // nothing
                        }
                    });
        } catch (RuntimeException ex) {
            Log.exception(ex, "in YCrashContextHelper.startActivityLifecycleUpdates");
        }

        try {
            // An exception escaping the task would stop a fixed-rate schedule, so each send method
            // catches RuntimeException itself; the first run starts at once (delay 0), then
            // repeats every 10 seconds.
            periodicExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    sendMemoryUsageUpdate(YCrashContextHelper.this);
                    sendVmStatusUpdate(YCrashContextHelper.this);
                    // Only sample disk usage on every third run (once every 30s).
                    if (updateCount % (30 / 10) == 0) {
                        sendDiskUsageUpdate(YCrashContextHelper.this);
                    }
                    updateCount++;
                    // After Integer.MAX_VALUE runs the increment wraps to a negative number; the
                    // reset keeps the counter non-negative.
                    if (updateCount < 0) updateCount = 0;
                }
            }, 0, 10, TimeUnit.SECONDS);
        } catch (RuntimeException ex) {
            Log.exception(ex, "in YCrashContextHelper.startPeriodicUpdates");
        }
    }

    /**
     * Sends updates about network activity.
     * @param helper  source helper for SDK provided context.
     */
    public static void startConnectivityUpdates(final YCrashContextHelper helper) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) helper.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Send the initial value.
        try {
            // This is null when there is no active network, and it is passed to the callback as
            // is.
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            sendConnectivityUpdate(helper, netInfo);
        } catch (SecurityException ex) {
            // If we don't have the ACCESS_NETWORK_STATE permission...
            Log.debug("Missing permission (getActiveNetworkInfo): %s", ex);
            // Without the permission, no receiver is registered and no connectivity update is sent
            // at all, not even the initial one.
            return;
        }
        // Register a handler for updates.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits the action; this check discards any other intent that
                // reaches the receiver.
                if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    return;
                }
                try {
                    // Each broadcast queries the manager again instead of reading the intent
                    // extras, so the callback gets the network that is active now.
                    NetworkInfo newNetInfo = connectivityManager.getActiveNetworkInfo();
                    sendConnectivityUpdate(helper, newNetInfo);
                } catch (RuntimeException ex) {
                    Log.exception(ex, "in YCrashContextHelper.onReceive");
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // new Handler() binds to the calling thread's looper, so this method must run on a thread
        // that has one; the constructor calls it from the HandlerThread.
        Handler handler = new Handler();
        // Passing the handler makes onReceive run on the helper thread instead of the main thread.
        helper.application.registerReceiver(receiver, filter, null, handler);
    }

    private static void sendConnectivityUpdate(YCrashContextHelper helper, NetworkInfo netInfo) {
        try {
            helper.callback.connectivityUpdated(netInfo);
        } catch (RuntimeException ex) {
            Log.exception(ex, "in YCrashContextHelper.sendConnectivityUpdate");
        }
    }

    public static void startTelephonyUpdates(final YCrashContextHelper helper) {
        final TelephonyManager telManager = (TelephonyManager) helper.application.getSystemService(Context.TELEPHONY_SERVICE);
        // Send the initial value.
        try {
            String operatorName = telManager.getNetworkOperatorName();
            sendOperatorNameUpdate(helper, operatorName);
        } catch (SecurityException ex) {
            Log.debug("Missing permission (getNetworkOperatorName): %s", ex);
            // A SecurityException also skips registering the listener, so no later operator
            // updates are sent.
            return;
        }
        // The listener ignores its ServiceState argument and reads the operator name from the
        // manager again.
        telManager.listen(new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                try {
                    String newOperatorName = telManager.getNetworkOperatorName();
                    sendOperatorNameUpdate(helper, newOperatorName);
                } catch (RuntimeException ex) {
                    Log.exception(ex, "in YCrashContextHelper.onServiceStateChanged");
                }
            }
        }, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    private static void sendOperatorNameUpdate(final YCrashContextHelper helper,
                                               String operatorName) {
        try {
            helper.callback.operatorNameUpdated(operatorName);
        } catch (RuntimeException ex) {
            Log.exception(ex, "in YCrashContextHelper.sendOperatorNameUpdate");
        }
    }

    public static void startConfigurationUpdates(final YCrashContextHelper helper) {
        ComponentCallbacks componentCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration configuration) {
                sendConfigurationUpdate(helper, configuration);
            }

            @Override
            public void onLowMemory() {
                // nothing
            }
        };
        // Because the callbacks are registered before the initial configuration is read, a change
        // in between is reported, at worst twice, rather than missed.
        helper.application.registerComponentCallbacks(componentCallbacks);
        // Send the initial reading.
        Resources res = helper.application.getResources();
        Configuration configuration = res.getConfiguration();
        // Unlike the other start methods, reading the configuration has no try/catch of its own;
        // an exception here reaches the constructor's catch around this call.
        sendConfigurationUpdate(helper, configuration);
    }

    private static void sendConfigurationUpdate(final YCrashContextHelper helper,
                                                Configuration configuration) {
        try {
            helper.callback.configurationUpdated(configuration);
        } catch (RuntimeException ex) {
            Log.exception(ex, "in YCrashContextHelper.sendConfigurationUpdate");
        }
    }

    /**
     * Only these four activity callbacks are forwarded; create, save-state and destroy are
     * dropped.
     */
    public enum LifecycleEvent {
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
    }

    public static void sendActivityLifecycleUpdate(final YCrashContextHelper helper,
                                                    LifecycleEvent lifecycleEvent) {
        try {
            helper.callback.activityLifecycleUpdated(lifecycleEvent);
        } catch (RuntimeException ex) {
            Log.exception(ex, "in YCrashContextHelper.sendActivityLifecycleUpdate");
        }
    }

    /**
     * Both readings come from UsageCollector at the moment of the call; an exception from either
     * collector is caught here, as is one from the callback.
     */
    private static void sendMemoryUsageUpdate(final YCrashContextHelper helper) {
        try {
            helper.callback.memoryUsageUpdated(UsageCollector.getMemoryBytesUsed(), UsageCollector.getMemoryBytesTotal());
        } catch (RuntimeException ex) {
            Log.exception(ex, "in YCrashContextHelper.sendMemoryUsageUpdate");
        }
    }

    private static void sendDiskUsageUpdate(final YCrashContextHelper helper) {
        try {
            helper.callback.diskUsageUpdated(UsageCollector.getDiskBytesFree(), UsageCollector.getDiskBytesTotal());
        } catch (RuntimeException ex) {
            Log.exception(ex, "in YCrashContextHelper.sendDiskUsageUpdate");
        }
    }

    private static void sendVmStatusUpdate(final YCrashContextHelper helper) {
        try {
            helper.callback.vmStatusUpdated(ProcFileCollector.collectVmStatus());
        } catch (RuntimeException ex) {
            Log.exception(ex, "in YCrashContextHelper.sendVmStatusUpdate");
        }
    }
}
