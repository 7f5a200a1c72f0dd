/*
 * Abstract Drawable that strokes a white, anti-aliased circle with stroke width 3, sized to fit
 * its bounds. Subclasses reach the shared Paint through getPaint to adjust or reuse it. The center
 * and radius are recomputed from the current bounds on every draw, so resizing the drawable
 * resizes the circle.
 */
package com.flurry.android.impl.ads.mraid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * A generic superclass to draw circle-shaped Drawables.
 */
public abstract class FlurryMraidCircleDrawable extends Drawable {
    private final Paint mPaint;

    public FlurryMraidCircleDrawable() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public int getCenterX() {
        return this.getBounds().width() / 2;
    }

    public int getCenterY() {
        return this.getBounds().height() / 2;
    }

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * Uses the smaller half-dimension so the circle fits the shorter side. For example, 100 by 60
     * bounds give center 50, 30 and a radius of 30.
     */
    public int getRadius() {
        return Math.min(this.getCenterX(), this.getCenterY());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(getCenterX(), getCenterY(), getRadius(), mPaint);
    }

    /**
     * Returns 0, the value of PixelFormat.UNKNOWN.
     */
    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }
}
