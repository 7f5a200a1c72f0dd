/*
 * Static helpers that build an AR ad from ad content and report whether the device can show AR.
 */
package com.quatador.mobile.ads.smadsar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.mellabex.arsdk.api.ARSupportedState;

import ar.device.support.check.ARDeviceSupportChecker;

public class ARUtils {

    public static ARAd createARAd(Context context, String adContent) {
        return new ARAd(context, adContent);
    }

    @SuppressLint("NewApi")
    public static boolean isSupported(Context context) {
        // Short-circuits, so the checker runs only on Android N or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && ARDeviceSupportChecker.getSupportedState(context) == ARSupportedState.SUPPORTED;
    }
}
