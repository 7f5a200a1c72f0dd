/*
 * Derives pixel sizes from the system display metrics and falls back to 1920 when none are
 * available. It also turns the screen width into heights for a given aspect ratio.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.utils;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenDimensionUtils {
    public static Resources systemResources = Resources.getSystem();

    /**
     * A ratio of zero or less returns 0 instead of being divided by. For a 1080 px width and a
     * ratio of 2.0 the result is 540.
     */
    public static int getDeviceScreenHeightIfAspectRatioIsPresent(float aspectRatio) {
        if (aspectRatio > 0.0f) {
            float width = getDeviceScreenWidth();
            return (int) (width / aspectRatio);
        }
        return 0;
    }


    public static int getDeviceScreenWidth() {
        DisplayMetrics displayMetrics = systemResources != null ? systemResources.getDisplayMetrics() : null;
        return displayMetrics != null ? displayMetrics.widthPixels : 1920;
    }

    /**
     * Height for a 16:9 landscape frame: 1080 / 1.777... = 607.5, truncated to 607.
     */
    public static int getDeviceScreenHeightWithAspectRatio() {
        float width = getDeviceScreenWidth();
        return (int) (width / (16.0f / 9.0f));
    }

    /**
     * Converts both sides to dp with rounding and returns the larger one. For example, 1080x2340
     * px at density 2.625 gives 411 and 891, so the result is 891.
     */
    public static int getMaxScreenWidth() {
        Resources systemResources = Resources.getSystem();
        DisplayMetrics displayMetrics = systemResources != null ? systemResources.getDisplayMetrics() : null;
        return displayMetrics != null ? Math.max((int) (displayMetrics.widthPixels/ displayMetrics.density + 0.5), (int) (displayMetrics.heightPixels/ displayMetrics.density + 0.5)) : 1920;
    }

    public static Point getScreenSize (WindowManager manager) {
        Point point = new Point();
        manager.getDefaultDisplay().getRealSize(point);

        return point;
    }

    /**
     * Height for a 9:16 portrait frame: 1080 / 0.5625 = 1920.
     */
    public static int getDeviceScreenHeightWithAspectRatioForVerticalVideo() {
        float width = getDeviceScreenWidth();
        return (int) (width / (9.0f / 16.0f));
    }

}
