package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.content.pm.FeatureInfo;

/**
 * The system features the device declares, one a line.
 */
public final class DeviceFeaturesCollector {

    private DeviceFeaturesCollector() {}

    public static String getFeatures(Context context) {
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        StringBuilder sb = new StringBuilder();
        if (features != null) {
            for (FeatureInfo feature : features) {
                // A feature without a name is the OpenGL ES version
                sb.append(feature.name != null ? feature.name : "glEsVersion=" + feature.getGlEsVersion()).append('\n');
            }
        }
        return sb.toString();
    }
}
