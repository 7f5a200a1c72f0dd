/*
 * Runs Runnables on two Android message queues: the main thread's looper and one background
 * HandlerThread started in the constructor. A lazily created shared instance comes from
 * getInstance. Each post method drops a null Runnable and otherwise queues it, with the delayed
 * forms waiting the given milliseconds.
 */
package com.yahoo.mobile.client.share.android.ads.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class YmadThreadManager {
    public static YmadThreadManager instance;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler backgroundHandler;

    public YmadThreadManager() {
        HandlerThread backgroundHandlerThread = new HandlerThread("YmadThreadManager");
        // The thread must be started before getLooper, or getLooper returns null.
        backgroundHandlerThread.start();
        backgroundHandler = new Handler(backgroundHandlerThread.getLooper());
    }

    /**
     * Synchronized so concurrent first calls create only one background thread.
     */
    public static synchronized YmadThreadManager getInstance() {
        if (YmadThreadManager.instance == null) {
            YmadThreadManager.instance = new YmadThreadManager();
        }
        return instance;
    }

    public void postOnBackgroundHandler(Runnable r) {
        if (r == null)
            return;
        backgroundHandler.post(r);
    }

    public void postOnBackgroundHandlerDelayed(Runnable r, long delay) {
        if (r == null)
            return;
        backgroundHandler.postDelayed(r, delay);
    }

    public void postOnMainHandler(Runnable r) {
        if (r == null)
            return;
        mainHandler.post(r);
    }

    public void postOnMainHandlerDelayed(Runnable r, long delay) {
        if (r == null)
            return;
        mainHandler.postDelayed(r, delay);
    }
}
