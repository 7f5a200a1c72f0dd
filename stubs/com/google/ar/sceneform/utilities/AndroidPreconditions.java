// Stand-in for com.google.ar.sceneform.utilities.AndroidPreconditions (Sceneform, not served by the
// registry): the main-thread check that the SDK's entry points make.
package com.google.ar.sceneform.utilities;

import android.os.Looper;

public final class AndroidPreconditions {
    private AndroidPreconditions() {}

    public static void checkUiThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Must be called from the UI thread.");
        }
    }
}
