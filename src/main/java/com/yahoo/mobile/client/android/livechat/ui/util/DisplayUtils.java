package com.yahoo.mobile.client.android.livechat.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Commonly reused display utils.
 */
public class DisplayUtils {
    // Default action bar size.
    public static int DEFAULT_ACTIONBAR_HEIGHT_IN_DP = 48;

    /**
     * Get the height of the status bar
     */
    public static int getStatusBarHeightPixels(Context context) {
        int result = 0;
        // Framework dimension looked up by name. When it is not found the id is 0 and the result
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns the height (if available) of the navigation bar,
     * if the navigation bar is visible.
     *
     * @return The height of the navigation bar (if available), or 0 if it has
     * been hidden or doesn't exist.
     */
    public static int getNavigationBarHeightPixels(Context context) {
        int resourceId;
        int navBarHeight = 0;
        Resources rs = context.getResources();
        resourceId = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing or false config_showNavigationBar gives 0.
        if (resourceId > 0 && rs.getBoolean(resourceId)) {
            resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return navBarHeight;
    }

    public static int getDisplayHeightPixels(Context context) {
        int statusBarPixels = getStatusBarHeightPixels(context);

        return context.getResources().getDisplayMetrics().heightPixels - statusBarPixels;
    }

    public static int getDisplayHeightPixels(Activity activity) {
        int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
        // A fullscreen or translucent status bar means content extends under it, so it is not
        // subtracted.
        if (((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0) ||
                ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) > 0)) {
            return heightPixels;
        }
        return heightPixels - getStatusBarHeightPixels(activity);
    }

    public static int getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @param rs          Resources used to fetch the display metrics
     * @return            the desired height of a view in its big form
     */
    public static int getBigTopHeight(Resources rs) {
        DisplayMetrics metrics = rs.getDisplayMetrics();

        // The width is scaled by 0.6333… and truncated. 1000 px wide gives 633.
        return (int) (metrics.widthPixels * 0.6333333333333333);
    }

    public static int toPixels(Context context, float desiredDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The value is truncated, not rounded: 33dp at density 1.5 is 49.5, which gives 49.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredDp, metrics);
    }

    /**
     * @param context
     * @return           the density of the Resources that the context use to create
     */
    public static float getDisplayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    /**
     * Converts px units to dp
     * @param context used to fetch the display metrics
     * @param pixels the number of pixels to convert
     * @return the number of DP corresponding to the pixel
     */
    public static float toDp(Context context, float pixels) {
        // densityDpi / 160 is the scale factor. At 480 dpi, 300 px is 100 dp.
        return pixels / (context.getResources().getDisplayMetrics().densityDpi
                                  / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Calculates distance in DP represented by the diagonals of two frames projected on
     * a Cartesian plane
     */
    public static float distanceInDp(Context context,
                                     float topLeftX,
                                     float topLeftY,
                                     float botRightX,
                                     float botRightY) {
        // Euclidean distance between the two points. A 30 px by 40 px offset at 160 dpi is 50 dp.
        float x = topLeftX - botRightX;
        float y = topLeftY - botRightY;

        return toDp(context, (float) Math.sqrt((x * x) + (y * y)));
    }

    public static boolean isInGestureNavigation(Activity activity) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // getRootWindowInsets is null until the decor view is attached, so call this only
            // after attachment. Below Q the result is always false.
            Insets insets = activity.getWindow().getDecorView().getRootWindowInsets().getSystemGestureInsets();
            // Nonzero left or right gesture insets mean edge back gestures are active.
            if (insets.left > 0 || insets.right > 0) {
                ret = true;
            }
        }
        return ret;
    }
}
