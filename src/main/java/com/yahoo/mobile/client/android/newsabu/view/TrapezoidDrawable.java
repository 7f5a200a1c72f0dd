/*
 * Paints a gradient-filled quadrilateral over its bounds with one corner pulled in, giving a
 * trapezoid. The type chosen at construction picks which corner moves, and the padding rectangle
 * sets how far it moves. The two colours from setColors feed the gradient, so setColors must be
 * called before the first draw.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.yahoo.mobile.common.util.FujiUiUtils;

public class TrapezoidDrawable extends Drawable {
    private static final String TAG = "TrapezoidDrawable";

    private Rect mPadding;
    private int[] mColor;

    public static final int SHORTER_BOTTOM_RIGHT = 1;
    public static final int SHORTER_TOP_LEFT = 2;

    private int mType = SHORTER_BOTTOM_RIGHT;
    
    /**
     * Type should be one of the two constants. Any other value makes draw return without painting.
     */
    public TrapezoidDrawable(int type) {
        mType = type;
        mPadding = new Rect(0, 0, 0, 0);
    }

    public void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        Rect bounds = getBounds();

        Path path = new Path();
        if (mType == SHORTER_BOTTOM_RIGHT) {
            // Top-left
            float right = bounds.right - mPadding.right;
            // With bounds 0 to 100 wide and a right padding of 20, the top edge spans 0 to 100
            // while the bottom edge ends at 80. Zero padding gives a plain rectangle.
            path.moveTo(bounds.left, bounds.top);
            // Top-right
            path.lineTo(bounds.right, bounds.top);
            // Bottom-right
            path.lineTo(right, bounds.bottom);
            // Bottom-left
            path.lineTo(bounds.left, bounds.bottom);
        } else if (mType == SHORTER_TOP_LEFT) {
            // Top-left
            path.moveTo(bounds.left + mPadding.left, bounds.top);
            // Top-right
            path.lineTo(bounds.right, bounds.top);
            // Bottom-right
            path.lineTo(bounds.right, bounds.bottom);
            // Bottom-left
            path.lineTo(bounds.left, bounds.bottom);
        } else {
            return;
        }
        path.close();

        Paint p = new Paint();
        p.setShader(FujiUiUtils.getGradientShader(mColor[0], mColor[1], bounds.width(), bounds.height()));
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);

        canvas.drawPath(path, p);
    }

    public void setColors(int color1, int color2) {
        mColor = new int[] { color1, color2 };
    }

    public void setAlpha(int alpha) {
    }

    public void setPadding(Rect rect) {
        // The rectangle is held as passed rather than copied. Only its right value is read for one
        // type and only its left value for the other.
        mPadding = rect;
    }

    public void setColorFilter(ColorFilter cf) {
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
