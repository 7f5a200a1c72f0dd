package com.dratemex.mobile.client.android.om;

import android.os.Looper;

/**
 * Fails when open measurement work runs off the main thread.
 */
public class MainThreadAsserter {

    public void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("not on the main thread: " + Thread.currentThread().getName());
        }
    }
}
