package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Whether the app runs as an instant app, and which Google Play services the device has.
 */
public final class GooglePlayServicesCollector {

    private GooglePlayServicesCollector() {}

    /** 1 for an instant app, 0 for an installed one, -1 when the system can't tell. */
    public static int collectInstantAppStatus(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return -1;
        }
        return context.getPackageManager().isInstantApp() ? 1 : 0;
    }

    /** The installed Google Play services version, or "not installed". */
    public static String collectAvailability(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "not installed";
        }
    }
}
