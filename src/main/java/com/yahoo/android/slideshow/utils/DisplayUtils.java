/*
 * Reads sizes from the context's display metrics: it converts dp to pixels and gives the display's
 * height and width in pixels.
 */
package com.yahoo.android.slideshow.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    /** Converts density-independent pixels to pixels. */
    public static int toPixels(Context context, int dp) {
        // The cast truncates: at density 1.5, 5 dp gives 7.5 and returns 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getDisplayHeightPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getDisplayWidthPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
