/*
 * Draws a white outlined square centred over the camera preview, its side 60% of the view's
 * shorter dimension. The paint is set up once in the constructor, while onDraw works out the
 * square from the view's current size each time it draws, so a resize moves the frame with no
 * extra state.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The QR scanner's view finder: a square frame in the middle of the camera preview.
 */
public class QRViewFinderView extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QRViewFinderView(Context context) {
        this(context, null);
    }

    public QRViewFinderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        // The 4 dp stroke is converted to pixels: a density of 2 gives an 8 px line.
        framePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 1000 by 600 view the side is 360, so left is 320 and top is 120.
        float side = Math.min(getWidth(), getHeight()) * 0.6f;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }
}
