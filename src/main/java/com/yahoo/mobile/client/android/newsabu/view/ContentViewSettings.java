package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;

import com.yahoo.mobile.client.android.newsabu.R;

/**
 * Simple class to hold various view settings, selected by text size.
 * Provides a single point to manage the content CSS files and font sizes.
 */

public class ContentViewSettings {

    /**
     * Every lookup table below is index-aligned: 0 is small, 1 medium, 2 large. A new size must be
     * added at the same index in all four arrays.
     */
    private static final String CSS_IMPORT_STATEMENT =
            "<link rel='stylesheet' type='text/css' href='%s' />";

    private static final String[] CONTENT_CSS_FILES = {
            "content-detail.css",
            "content-detail-medium.css",
            "content-detail-large.css"};

    private static final int[] BODY_FONT_SIZE_DIMENS = { R.dimen.small_text_body,
                R.dimen.medium_text_body,
                R.dimen.large_text_body };

    private static final int[] HEADER_FONT_SIZE_DIMENS = { R.dimen.small_text_header,
            R.dimen.medium_text_header,
            R.dimen.large_text_header };

    private static final int[] MEDIUM_FONT_SIZE_DIMENS = { R.dimen.small_text_title,
            R.dimen.medium_text_title,
            R.dimen.large_text_title };

    /**
     * Get the content css file based on the text size.
     */
    public static String getCssFile(final int textSize) {
        // textSize is reduced modulo the table length, so 3 maps back to 0 (small). A negative
        // textSize gives a negative index and throws ArrayIndexOutOfBoundsException.
        return String.format(CSS_IMPORT_STATEMENT, CONTENT_CSS_FILES[textSize % CONTENT_CSS_FILES.length]);
    }

    /**
     * Get the content css file name based on the text size.
     */
    public static String getCssFileName(final int position) {
        return CONTENT_CSS_FILES[position % CONTENT_CSS_FILES.length];
    }

    /**
     * Get body font size based on the input text size.
     */
    public static float getBodyFontSize(final Context context, final int textSize) {
        return getFontSize(context, textSize, BODY_FONT_SIZE_DIMENS);
    }

    /**
     * Get header font size based on the input text size.
     */
    public static float getHeaderFontSize(final Context context, final int textSize) {
        return getFontSize(context, textSize, HEADER_FONT_SIZE_DIMENS);
    }

    /**
     * Get medium font size based on the input text size.
     */
    public static float getSubHeaderFontSize(final Context context, final int textSize) {
        return getFontSize(context, textSize, MEDIUM_FONT_SIZE_DIMENS);
    }

    private static float getFontSize(final Context context, final int textSize, final int[] size) {
        // Same modulo wrap as the CSS lookup. getDimension returns the value already scaled to
        // pixels for the current display.
        final int fontSize = size[textSize % size.length];
        return context.getResources().getDimension(fontSize);
    }
}
