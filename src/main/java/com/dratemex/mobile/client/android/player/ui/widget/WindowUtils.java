/*
 * Static helpers for views and windows. Depth-first searches collect the views of a given class
 * from a hierarchy. Other helpers give the window-relative bounds of a view or of the activity's
 * content view, convert dp to pixels with the system display metrics, and read the status bar
 * height, a theme dimension and the default display size. The three search methods share
 * collectChildViews, which appends matches to a list the caller supplies. The bounds methods
 * likewise fill a Rect the caller supplies.
 */
package com.dratemex.mobile.client.android.player.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class WindowUtils {

    public static <T extends View> List<T> collectChildViews(ViewGroup parent, Class<T> viewClass, List<T> list) {
        for (int index = 0; index < parent.getChildCount(); index++) {
            final View view = parent.getChildAt(index);

            // A matching view is added and not searched further, so views nested inside a matching
            // ViewGroup are left out. A group that does not match is searched in child order,
            // which gives depth-first order.
            if (viewClass.isInstance(view)) {
                list.add((T) view);
            } else if (view instanceof ViewGroup) {
                collectChildViews((ViewGroup) view, viewClass, list);
            }
        }
        // Returns the same list it was given, with any matches appended after its existing
        // contents.
        return list;
    }

    public static <T extends View> List<T> findChildViews(Class<T> tClass, ViewGroup parent) {
        return collectChildViews(parent, tClass, new ArrayList<T>());
    }

    @Nullable
    public static <T extends View> T findFirstChildViewOrNull(Class<T> tClass, ViewGroup parent) {
        final List<T> childViews = findChildViews(tClass, parent);
        // Returns the first match in depth-first order, or null when no view matches.
        return childViews.isEmpty() ? null : childViews.get(0);
    }

    public static void getAbsoluteContentGlobalRect(Activity activity, Rect rect) {
        final View contentView = activity.findViewById(android.R.id.content);

        // If the activity has no content view, rect is left unchanged.
        if (contentView != null) {
            getAbsoluteGlobalRect(contentView, rect);
        }
    }

    public static void getAbsoluteGlobalRect(@NonNull View view, @NonNull Rect rect) {
        int[] location = new int[2];
        // The coordinates are relative to the window, not the screen. For example, a 200x100 view
        // at window position (10, 50) gives left 10, top 50, right 210 and bottom 150.
        view.getLocationInWindow(location);

        rect.left = location[0];
        rect.right = location[0] + view.getWidth();
        rect.top = location[1];
        rect.bottom = location[1] + view.getHeight();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Measures utils
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static int getPxFromDp(int dp) {
        // Uses the system display metrics rather than a Context's, and the cast truncates, so 3 dp
        // at density 1.5 gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Activity host) {
        // Stays 0 when the activity, window or decor view is null.
        int result = 0;
        final Window window = (host != null) ? host.getWindow() : null;
        if (window != null) {
            final View view = window.getDecorView();
            if (view != null) {
                final Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                // Takes the top edge of the window's visible display frame as the status bar
                // height.
                result = rect.top;
            }
        }
        return result;
    }

    public static int getThemeAttributeDimensionSize(final Context context, final int attr) {
        TypedArray arr = null;

        try {
            arr = context.getTheme().obtainStyledAttributes(new int[]{attr});
            // Falls back to 0 when the theme does not define the attribute.
            return arr.getDimensionPixelSize(0, 0);
        } finally {
            if (arr != null) {
                // Recycled in finally, so the TypedArray is released even if the lookup throws.
                arr.recycle();
            }
        }
    }

    public static Point getWindowSize(Activity activity) {
        if (activity == null) {
            // Returns (-1, -1) for a null activity, so callers can tell it apart from a real size.
            return new Point(-1, -1);
        }
        final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point displaySize = new Point();
        // Fills displaySize with the size of the default display reported by the window manager.
        display.getSize(displaySize);
        return displaySize;
    }
}
