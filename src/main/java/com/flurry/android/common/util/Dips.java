/*
 * Converts density-independent lengths to screen pixels using the context's display metrics; the
 * int form rounds the float result to the nearest whole pixel.
 */
package com.flurry.android.common.util;

import android.content.Context;
import android.util.TypedValue;

/** Density-independent pixels to screen pixels. */
public final class Dips {
    private Dips() {
    }

    public static float dipsToFloatPixels(float dips, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }

    public static int dipsToIntPixels(float dips, Context context) {
        // Math.round sends halves up, so a result of 1.5 pixels becomes 2 and 1.49 becomes 1.
        return Math.round(dipsToFloatPixels(dips, context));
    }
}
