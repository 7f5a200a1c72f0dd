/*
 * Draws a bitmap that may arrive later: draw paints nothing until updateBitmap supplies one, and
 * updateBitmap invalidates the drawable so its host redraws. Alpha and color filter are set on the
 * paint used for drawing.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A hotspot's icon: draws its bitmap, once loaded, into its bounds; nothing before.
 */
public class HotpsotIconDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;

    public void updateBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (mBitmap != null) {
            // A null source rect takes the whole bitmap and scales it to fill the bounds.
            canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent is reported in every state, including before any bitmap is set.
        return PixelFormat.TRANSLUCENT;
    }
}
