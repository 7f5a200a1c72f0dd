package com.quatador.mobile.ads.sponsoredmoments.manager;

import android.content.Context;
import android.util.Log;

import com.quatador.mobile.ads.smadsar.ARUtils;

/**
 * Use SMAdCaps to check if a capability/feature is supported in current runtime context
 */
public class SMAdCaps {

    /**
     * Determine if AR (Augmented Reality) is supported on the current OS and device
     * Note that this checks both runtime and supported-device requirements.
     * @param context application or activity context.
     * @return true if AR is supported on the current run-time context else false.
     */
    public static boolean isARSupported(Context context) {
        try {
            // Each probe throws ClassNotFoundException if an optional AR library is absent.
            // Checking first turns a missing library into a false result before ARUtils is ever
            // called.
            Class.forName("com.quatador.mobile.ads.smadsar.ARUtils");
            Class.forName("com.mellabex.arsdk.api.RYOTARExperienceProvider");
            Class.forName("com.mellabex.arsdkadintegration.ARAdManager");
            return ARUtils.isSupported(context);
        } catch (Exception ex) {
            Log.e("SMAdCaps", "AR not supported as AR mobile and provider libs were not found: " + ex);
        }
        return false;
    }
}
