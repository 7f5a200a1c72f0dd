package com.dratemex.mobile.client.android.player.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** How a video or image view sizes itself against its content: fit inside, crop to fill, or stretch. */
public final class ScalableViewUtils {
    public static final int SCALE_TYPE_FIT_CENTER = 0;
    public static final int SCALE_TYPE_CENTER_CROP = 1;
    public static final int SCALE_TYPE_FIT_XY = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SCALE_TYPE_FIT_CENTER, SCALE_TYPE_CENTER_CROP, SCALE_TYPE_FIT_XY})
    public @interface ImageViewScaleType {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SCALE_TYPE_FIT_CENTER, SCALE_TYPE_CENTER_CROP, SCALE_TYPE_FIT_XY})
    public @interface VideoScaleType {}

    private ScalableViewUtils() {}

    public static int convertImageScaleType(final ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            return SCALE_TYPE_CENTER_CROP;
        }
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            return SCALE_TYPE_FIT_XY;
        }
        return SCALE_TYPE_FIT_CENTER;
    }

    /**
     * The largest size of the content's aspect ratio within the offered size, e.g. 1600x900 for
     * 1920x1080 content in 1600x1200. Without a content size, the offered size.
     */
    public static int[] getMaxContentDimen(final int widthMeasureSpec, final int heightMeasureSpec,
                                           final int contentWidth, final int contentHeight) {
        return measure(SCALE_TYPE_FIT_CENTER, widthMeasureSpec, heightMeasureSpec, contentWidth, contentHeight);
    }

    /** The size a view of the scale type takes for its content within the offered size. */
    public static int[] measure(final int scaleType, final int widthMeasureSpec, final int heightMeasureSpec,
                                final int contentWidth, final int contentHeight) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (contentWidth <= 0 || contentHeight <= 0 || scaleType == SCALE_TYPE_FIT_XY) {
            return new int[] {width, height};
        }
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED || height == 0) {
            return new int[] {width, (int) ((long) width * contentHeight / contentWidth)};
        }
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED || width == 0) {
            return new int[] {(int) ((long) height * contentWidth / contentHeight), height};
        }
        boolean contentWider = (long) contentWidth * height > (long) width * contentHeight;
        // Fitting keeps the side along which the content is relatively larger; cropping the other.
        if (contentWider == (scaleType == SCALE_TYPE_FIT_CENTER)) {
            return new int[] {width, (int) ((long) width * contentHeight / contentWidth)};
        }
        return new int[] {(int) ((long) height * contentWidth / contentHeight), height};
    }
}
