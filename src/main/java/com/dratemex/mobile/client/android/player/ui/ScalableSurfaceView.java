package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.view.SurfaceView;

/** A SurfaceView that sizes itself to its content by its scale type (see {@link ScalableViewUtils}). */
public class ScalableSurfaceView extends SurfaceView {
    private int scaleType = ScalableViewUtils.SCALE_TYPE_FIT_CENTER;
    private int contentWidth;
    private int contentHeight;

    public ScalableSurfaceView(Context context) {
        super(context);
    }

    public void setScaleType(@ScalableViewUtils.VideoScaleType final int scaleType) {
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            requestLayout();
        }
    }

    public void setContentDimensions(final int width, final int height) {
        if (contentWidth != width || contentHeight != height) {
            contentWidth = width;
            contentHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int[] size = ScalableViewUtils.measure(scaleType, widthMeasureSpec, heightMeasureSpec, contentWidth, contentHeight);
        setMeasuredDimension(size[0], size[1]);
    }
}
