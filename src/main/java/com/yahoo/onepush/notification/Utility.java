package com.yahoo.onepush.notification;

import android.os.Handler;
import android.os.Looper;

public class Utility {

    /** Posts the task to the main thread's looper. */
    public static void invokeTaskInMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
