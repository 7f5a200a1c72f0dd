package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.yahoo.mobile.client.android.newsabu.R;

public class DisplayUtils {

    public static int DEFAULT_ACTIONBAR_HEIGHT_IN_DP = 48;

    public static float getDisplayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts a DP (density-independent pixel) number to a screen pixel number.
     *
     * @param context
     * @param dps
     * @return converted number of pixels
     */
    public static int toPixels(Context context, final float dps) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // applyDimension returns a float and the cast truncates: 10 dp at density 1.33 is 13.3,
        // giving 13 px.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, metrics);

        return pixels;
    }

    /**
     * Converts a screen pixel dimension to a density-independent pixel dimension.
     *
     * @param context
     * @param pixels A dimension in screen pixels
     * @return result The converted DP
     */
    public static float toDp(Context context, final float pixels) {

        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // 160 dpi is the baseline where 1 dp equals 1 px. For example, 480 px at 320 dpi is 240
        // dp.
        float result = pixels / ((float) densityDpi / 160f);

        return result;
    }

    /**
     * Computes the distance between two points, expressed in DP.
     *
     * @param context
     * @param screenPixelsDeltaX Horizontal screen pixel position of the first point.
     * @param screenPixelsDeltaY Vertical screen pixel position of the first point.
     * @param screenPixelsStraightX Horizontal screen pixel position of the second point.
     * @param screenPixelsStraightY Vertical screen pixel position of the second point.
     * @return The distance between the points in DP
     */
    public static float distanceInDp(Context context,
                float screenPixelsDeltaX,
                float screenPixelsDeltaY,
                float screenPixelsStraightX,
                float screenPixelsStraightY) {

        // Normalizing the x-axis
        screenPixelsDeltaX = screenPixelsDeltaX - screenPixelsStraightX;

        // Normalizing the y-axis
        screenPixelsDeltaY = screenPixelsDeltaY - screenPixelsStraightY;

        // The Euclidean pixel distance is converted to dp: offsets (3, 4) give 5 px, which is 2.5
        // dp at 320 dpi.
        float dpDistance = DisplayUtils.toDp(context,
                (float) Math.sqrt((screenPixelsDeltaX * screenPixelsDeltaX) + (screenPixelsDeltaY * screenPixelsDeltaY)));
        return dpDistance;
    }

    /**
     * Gets the height (in pixels) of the status bar.
     *
     * @param context
     * @return status bar height in pixels
     */
    public static int getStatusBarHeightPixels(Context context) {
        // getIdentifier returns 0 when the platform lacks the resource, and the height then stays
        // 0.
        final int statusBarIdentifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (statusBarIdentifier > 0) {
             statusBarHeight = context.getResources().getDimensionPixelSize(statusBarIdentifier);
        }
        return statusBarHeight;
    }

    /**
     * Gets the height (in pixels) of the navigation bar if it's visible
     *
     * @param context
     * @return navigation bar height in pixels
     */
    public static int getNavigationBarHeightPixels(Context context) {
        Resources res = context.getResources();

        // Check if the bottom nav bar is present
        int navBarOverlayId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // The height is returned only when the platform config reports a shown navigation bar.
        // Otherwise the result is 0.
        if (navBarOverlayId > 0 && res.getBoolean(navBarOverlayId)) {

            int navigationBarHeightIdentifier = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (navigationBarHeightIdentifier > 0) {
                return context.getResources().getDimensionPixelSize(navigationBarHeightIdentifier);
            }
        }

        return 0;
    }

    public static int getBigTopHeight(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Height is a fixed fraction of the screen width, truncated: 1000 px width gives 633 px.
        return (int) (metrics.widthPixels * 0.6333333333333333);
    }

    public static int getStaticActionBarHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.actionbar_height);
    }

    public static int getDisplayHeightPixels(Context context) {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        int statusBarHeight = getStatusBarHeightPixels(context);
        // Only the status bar is subtracted; navigation bar height is still included.
        height -= statusBarHeight;
        return height;
    }

    public static int getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


}
