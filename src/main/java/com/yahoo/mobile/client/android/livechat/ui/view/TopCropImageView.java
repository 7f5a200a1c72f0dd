/*
 * Draws its drawable scaled to cover the whole view, pinned to the top edge and centered
 * horizontally, by setting the image matrix itself. Every constructor forces the MATRIX scale
 * type. setImageDrawable and a changed setFrame mark the matrix stale. recomputeImgMatrix runs
 * from those calls and from onLayout, and does work only while the matrix is stale.
 */
package com.yahoo.mobile.client.android.livechat.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that scales its drawable to fill the view, keeping the top edge
 * and centering it horizontally.
 */
public class TopCropImageView extends ImageView {
    private final String TAG = "TopCropImageView";

    /**
     * Set for each new drawable or frame and cleared only after a positive scale has been applied.
     */
    private boolean needRecomputeMatrix;

    public TopCropImageView(Context context) {
        super(context);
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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopCropImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Skips the work when the matrix is not stale, the scale type is no longer MATRIX, or there is
     * no drawable. It picks the larger of the two fit scales: a view of 300x200 with a 600x300
     * drawable gives 120000 > 90000, so it scales by height to 0.667, the drawable becomes 400
     * wide, and the matrix shifts it 50 left. A 300x600 drawable scales by width to 1.0, and its
     * extra height falls below the bottom because there is no vertical shift. Before layout both
     * sizes are 0, the scale comes out 0, and the flag stays set for the next try.
     */
    private void recomputeImgMatrix() {
        if (!needRecomputeMatrix) {
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            return;
        }
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        final Matrix matrix = getImageMatrix();
        float scale;
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();

        // Fit drawable to view
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
        }
        matrix.setScale(scale, scale);

        float difference = drawableWidth * scale - viewWidth;
        //Assign width remainder symmetrically on left and right
        if (difference > 0) {
            matrix.postTranslate(-difference / 2, 0);
        }

        setImageMatrix(matrix);
        if (scale > 0) {
            // only reset need to recompute matrix when a scale has been successfully applied
            needRecomputeMatrix = false;
            invalidate();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        // The matrix is marked stale only when the frame actually changed; the recompute then runs
        // whether or not it did.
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
        needRecomputeMatrix = true;
        recomputeImgMatrix();
    }
}
