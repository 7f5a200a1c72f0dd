/*
 * Lazily starts one background HandlerThread and shares a Handler bound to its Looper. Because
 * getInstance is synchronized, concurrent first calls create only one thread and one Handler.
 */
package com.yahoo.mobile.client.android.newsabu.provider;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Handler thread for content provider operations.
 */
public class ProviderQueryHandler {

    private static final String TAG = "ProviderQueryHandler";

    private static Handler sHandler;

    private ProviderQueryHandler() {
    }

    public static synchronized Handler getInstance() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();

            sHandler = new Handler(thread.getLooper());
        }

        return sHandler;
    }
}
