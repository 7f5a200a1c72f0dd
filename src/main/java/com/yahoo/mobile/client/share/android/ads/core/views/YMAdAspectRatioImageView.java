/*
 * Image view whose height is its measured width times aspectRatio, e.g. 300 px wide at 0.5 gives
 * 150 px. The ratio comes from an XML attribute defaulting to 1.0; the Context-only constructor
 * leaves it at 0 until setAspectRatio is called.
 */
package com.yahoo.mobile.client.share.android.ads.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.flurry.android.ymadlite.widget.gif.GifImageView;
import com.yahoo.mobile.client.share.android.ads.ui.R;

public class YMAdAspectRatioImageView extends GifImageView {

    public float aspectRatio;
    public float defaultAspectRatio = 1.0f;

    public YMAdAspectRatioImageView(Context context) {
        super(context);
    }

    public YMAdAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YMAdAspectRatioImageView);
        aspectRatio = a.getFloat(R.styleable.YMAdAspectRatioImageView_aspectRatio, defaultAspectRatio);
        a.recycle();
    }

    public YMAdAspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YMAdAspectRatioImageView);
        aspectRatio = a.getFloat(R.styleable.YMAdAspectRatioImageView_aspectRatio, defaultAspectRatio);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent measure; only the height is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, Math.round(aspectRatio * width));
    }

    public void setAspectRatio(float ratio) {
        // Takes effect on the next measure pass.
        aspectRatio = ratio;
    }

}
