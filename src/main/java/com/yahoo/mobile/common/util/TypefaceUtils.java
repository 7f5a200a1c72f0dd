/*
 * Creates the sans-serif-medium typeface once and hands the same instance to every later caller.
 */
package com.yahoo.mobile.common.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Cached typefaces.
 */
public class TypefaceUtils {
    private static Typeface robotoMedium;

    /**
     * Synchronized so concurrent first calls don't each create one.
     */
    public static synchronized Typeface getRobotoMediumTypeface(Context context) {
        if (robotoMedium == null) {
            robotoMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return robotoMedium;
    }
}
