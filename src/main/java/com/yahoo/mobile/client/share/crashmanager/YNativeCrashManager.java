package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.nio.ByteBuffer;

/**
 * Native crash reporting. The native crash library is not part of this build, so native reporting
 * stays off: init answers false and no .dmp files are written.
 */
class YNativeCrashManager {

    static boolean init(Application application, YCrashManagerConfig.FrozenConfig config,
                        ByteBuffer breadcrumbsBuffer, ByteBuffer contextBuffer) {
        Log.warn("Native crash reporting is not available");
        return false;
    }

    static void induceNativeCrashForTesting() {
        Log.warn("induceNativeCrashForTesting: native crash reporting is not available");
    }
}
