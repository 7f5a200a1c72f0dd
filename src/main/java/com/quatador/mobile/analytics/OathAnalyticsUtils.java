/*
 * Static helpers that forward to other SDK classes: flush hands off to the FlurryAgentWrapper
 * singleton, and both network-type methods hand off to TelemetryReporter.getNetworkType, so that
 * class decides every name returned.
 */
package com.quatador.mobile.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

@SuppressWarnings({"unused"})
public class OathAnalyticsUtils {
    /**
     * Network type names.
     */
    public static class NetworkTypes {
        public static final String UNKNOWN = "unknown";
        public static final String WIFI = "wifi";
        public static final String WWAN = "wwan";
        public static final String ETHERNET = "ethernet";
        public static final String BLUETOOTH = "bluetooth";
    }

    public static void flush(){
        FlurryAgentWrapper.getInstance().flush();
    }

    @SuppressLint({"MissingPermission"})
    @NonNull
    public static String getNetworkType(Context context) {
        String networkType;
        if (context == null) {
            // A null context returns UNKNOWN at once, without asking for any system service.
            networkType = NetworkTypes.UNKNOWN;
        } else {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService("connectivity");
            // If the connectivity service is unavailable, null is passed on and TelemetryReporter
            // picks the name.
            networkType = TelemetryReporter.getNetworkType(
                    connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null);
        }
        return networkType;
    }

    @NonNull
    public static String networkTypeName(NetworkInfo networkInfo) {
        // Uses the same mapping as getNetworkType, for callers that already hold a NetworkInfo.
        return TelemetryReporter.getNetworkType(networkInfo);
    }
}
