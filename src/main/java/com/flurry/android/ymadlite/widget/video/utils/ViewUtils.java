package com.flurry.android.ymadlite.widget.video.utils;

import android.graphics.Rect;
import android.view.View;

/** View measurements for the video viewability rules. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** The percent (0-100) of the view's area that is on screen; 0 for a null or hidden view. */
    public static int getVisiblePercent(View view) {
        if (view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return 0;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return 0;
        }
        long visibleArea = (long) visible.width() * visible.height();
        long area = (long) view.getWidth() * view.getHeight();
        return (int) (visibleArea * 100 / area);
    }

    public static boolean hasWindowFocus(View view) {
        return view.hasWindowFocus();
    }
}
