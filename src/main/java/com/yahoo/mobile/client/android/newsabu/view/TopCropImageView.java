package com.yahoo.mobile.client.android.newsabu.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that scales the image to fill its bounds, showing the top part of the image
 * and centring it horizontally.
 */
public class TopCropImageView extends ImageView {

    private final String TAG = "TopCropImageView";

    public TopCropImageView(Context context) {
        super(context);
        // Every constructor forces MATRIX, since recomputeImgMatrix does nothing under any other
        // scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @TargetApi(21)
    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setScaleType(ScaleType.MATRIX);
    }

    private boolean needRecomputeMatrix;
    
    /**
     * Fits the drawable so it fills the padded area, keeping the top edge and centring
     * horizontally. Does nothing unless a new drawable or frame is pending, the scale type is MATRIX and a
     * drawable is set.
     */
    private void recomputeImgMatrix() {
        if (!needRecomputeMatrix) {
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            return;
        }

        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        final Matrix matrix = getImageMatrix();

        int parentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int parentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        float scale;
        // Compares aspect ratios by cross-multiplying. The wider side is scaled to fill and the
        // other overflows. For example, a 200x100 image in a 100x100 area scales by 1, and the 200
        // width is shifted left by 50. A 100x200 image scales by 1 and its extra height falls off
        // the bottom.
        if (drawableWidth * parentHeight > drawableHeight * parentWidth) {
            scale = (float) parentHeight / (float) drawableHeight;
        } else {
            scale = (float) parentWidth / (float) drawableWidth;
        }
        matrix.setScale(scale, scale);
        
        if (drawableWidth * scale > parentWidth) {
            float translateX = drawableWidth * scale - parentWidth;
            matrix.postTranslate(-Math.abs(translateX / 2), 0);
        }
        setImageMatrix(matrix);
        // keep recomputing until a positive scale has been applied
        if (!(scale > 0)) {
            return;
        }
        needRecomputeMatrix = false;
        invalidate();
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the new frame is applied, so the sizes here are current.
        recomputeImgMatrix();
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            needRecomputeMatrix = true;
        }
        recomputeImgMatrix();
        return changed;
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Set after super, so getDrawable already returns the new drawable.
        needRecomputeMatrix = true;
        recomputeImgMatrix();
    }

}
