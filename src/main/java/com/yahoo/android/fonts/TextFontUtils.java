/*
 * Maps each Font to a platform family name and a style, and sets the matching Typeface on a
 * TextView. The three-argument setFont uses the font's own style, and the four-argument one lets
 * the caller choose the style.
 */
package com.yahoo.android.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies one of the Roboto faces, which the platform ships as its sans-serif families.
 */
public class TextFontUtils {

    public enum Font {
        ROBOTO_LIGHT("sans-serif-light", Typeface.NORMAL),
        ROBOTO_REGULAR("sans-serif", Typeface.NORMAL),
        ROBOTO_MEDIUM("sans-serif-medium", Typeface.NORMAL),
        /**
         * Bold has no family of its own here: it is the regular family with the BOLD style.
         */
        ROBOTO_BOLD("sans-serif", Typeface.BOLD);

        final String family;
        final int style;

        Font(String family, int style) {
            this.family = family;
            this.style = style;
        }
    }

    public static void setFont(Context context, TextView textView, Font font) {
        setFont(context, textView, font, font.style);
    }

    public static void setFont(Context context, TextView textView, Font font, int style) {
        // A null view is skipped, so nothing is set.
        if (textView != null) {
            textView.setTypeface(Typeface.create(font.family, style));
        }
    }
}
