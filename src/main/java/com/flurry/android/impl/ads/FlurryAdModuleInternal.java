/*
 * Keeps one process-wide instance holding the application context, a handler on the main looper
 * and a handler on its own background thread. init creates it only when none exists, destroy stops
 * the thread and clears it, and getInstance returns null before init or after destroy, so callers
 * must check. The three static methods synchronize on the class, so they do not interleave with
 * each other.
 */
package com.flurry.android.impl.ads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The ads core, made when the agent starts the ads add-on: the application context and the main
 * and background handlers that ad work is posted on. Null until then.
 */
public final class FlurryAdModuleInternal {
    private static FlurryAdModuleInternal sInstance;

    private final Context applicationContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HandlerThread backgroundThread;
    private final Handler backgroundHandler;

    private FlurryAdModuleInternal(Context context) {
        Context app = context.getApplicationContext();
        // getApplicationContext can return null for some contexts; the given context is kept in
        // that case.
        this.applicationContext = app != null ? app : context;
        backgroundThread = new HandlerThread("FlurryAdModule");
        // The thread has to be running before getLooper is asked for its looper, which is why
        // start comes first.
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public static synchronized void init(Context context) {
        // A second init keeps the existing instance and ignores the new context.
        if (sInstance == null) {
            sInstance = new FlurryAdModuleInternal(context);
        }
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            // quitSafely lets messages already due run and then stops the loop; delayed messages
            // not yet due are dropped.
            sInstance.backgroundThread.quitSafely();
            sInstance = null;
        }
    }

    public static synchronized FlurryAdModuleInternal getInstance() {
        return sInstance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void postOnMainHandler(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postOnMainHandlerDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void postOnBackgroundHandler(Runnable runnable) {
        backgroundHandler.post(runnable);
    }
}
