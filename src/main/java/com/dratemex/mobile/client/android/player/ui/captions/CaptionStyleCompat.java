/*
 * Carries three packed colour ints, built either directly or from a platform caption style, where
 * each colour the user has not set falls back to the matching DEFAULT colour.
 */
package com.dratemex.mobile.client.android.player.ui.captions;

import android.graphics.Color;
import android.view.accessibility.CaptioningManager;

/** The colours captions are drawn in, as the user's system caption style sets them. */
public final class CaptionStyleCompat {
    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(Color.WHITE, Color.BLACK, Color.TRANSPARENT);

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
    }

    /**
     * Picks each colour separately: a style that sets only a foreground colour gives that
     * foreground with DEFAULT's black background and transparent window.
     */
    public static CaptionStyleCompat createFromCaptionStyle(CaptioningManager.CaptionStyle style) {
        return new CaptionStyleCompat(
                style.hasForegroundColor() ? style.foregroundColor : DEFAULT.foregroundColor,
                style.hasBackgroundColor() ? style.backgroundColor : DEFAULT.backgroundColor,
                style.hasWindowColor() ? style.windowColor : DEFAULT.windowColor);
    }
}
