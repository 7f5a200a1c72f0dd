package com.dratemex.mobile.client.android.player.ui;

import android.graphics.Color;

/** Colours with a changed opacity. */
public final class ColorWithAlphaUtil {
    private ColorWithAlphaUtil() {
    }

    /** The colour with the given opacity (0 transparent to 1 opaque) in place of its own. */
    public static int getColorWithAlpha(int color, float ratio) {
        int alpha = Math.round(255 * Math.max(0f, Math.min(1f, ratio)));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
