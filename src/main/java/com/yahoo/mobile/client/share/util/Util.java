package com.yahoo.mobile.client.share.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;

import java.util.Collection;
import java.util.Map;

/**
 * Small null-safe helpers shared by the libraries.
 */
public class Util {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isEmpty(org.json.JSONArray a) {
        return a == null || a.length() == 0;
    }

    public static boolean isEmpty(android.net.Uri uri) {
        return uri == null || uri.toString().isEmpty();
    }

    public static boolean isEmpty(android.os.Bundle b) {
        return b == null || b.isEmpty();
    }

    /** True when both are null or equal. */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The index of value in array, or -1 when it is not there. */
    public static int contains(String[] array, String value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (isEqual(array[i], value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** True when the cursor is open and has at least one row. */
    public static boolean hasData(Cursor cursor) {
        return cursor != null && !cursor.isClosed() && cursor.getCount() > 0;
    }

    /** True when there is no activity or it is finishing or destroyed. */
    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static float convertDipsToPixels(float dips, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics());
    }

    /**
     * A runnable that widens the touch area of child inside parent by the given dimensions
     * (resource ids) on each side; post it to the parent so it runs after layout.
     */
    public static Runnable getTouchDelegateAction(final Context context, final View parent, final View child,
                                                  final int topDimen, final int bottomDimen,
                                                  final int leftDimen, final int rightDimen) {
        return new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                child.getHitRect(bounds);
                bounds.top -= context.getResources().getDimensionPixelSize(topDimen);
                bounds.bottom += context.getResources().getDimensionPixelSize(bottomDimen);
                bounds.left -= context.getResources().getDimensionPixelSize(leftDimen);
                bounds.right += context.getResources().getDimensionPixelSize(rightDimen);
                parent.setTouchDelegate(new TouchDelegate(bounds, child));
            }
        };
    }
}
