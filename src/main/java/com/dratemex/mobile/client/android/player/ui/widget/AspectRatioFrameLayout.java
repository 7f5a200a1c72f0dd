/*
 * Resizes a FrameLayout so its width divided by its height equals aspectRatio, which comes from an
 * XML attribute and defaults to 16:9. onMeasure lets FrameLayout measure normally, then derives
 * the free side from the constrained one and measures again with both sides exact. setAspectRatio
 * triggers a new layout only on a real change, and animateToAspectRatio drives it once per frame
 * over 800 ms.
 */
package com.dratemex.mobile.client.android.player.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dratemex.mobile.client.android.SafeRunnable;
import com.dratemex.mobile.client.android.player.ui.R;

public class AspectRatioFrameLayout extends FrameLayout {

    public float aspectRatio;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AspectRatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
        try {
            // defaults to 16:9
            setAspectRatio(typedArray.getFloat(R.styleable.AspectRatioFrameLayout_aspectRatio, 1.7777778F));
        } finally {
            // A TypedArray must be recycled after use, and the finally block recycles it even if
            // reading the attribute throws.
            typedArray.recycle();
        }
    }

    public void animateToAspectRatio(float aspectRatio) {
        // The animator changes no view property; it serves as an 800 ms frame clock whose listener
        // moves the ratio each frame.
        animate()
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        // Each frame closes the given fraction of the remaining gap, so steps
                        // compound: from 1.0 toward 2.0, fraction 0.5 gives 1.5, then fraction 0.6
                        // gives 1.5 + 0.5 * 0.6 = 1.8.
                        setAspectRatio(getAspectRatio() + (aspectRatio - getAspectRatio()) * fraction);
                    }
                })
                .withEndAction(new SafeRunnable() {
                    @Override public void safeRun() {
                        // animate() returns the same animator each time, so the listener is
                        // cleared to keep it off later animations, and the exact target is then
                        // set because compounding may not land on it.
                        animate().setUpdateListener(null);
                        setAspectRatio(aspectRatio);
                    }
                })
                .setDuration(800L)
                .start();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring first means the children and the measured size are valid even when the method
        // returns early.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // early bailout
        if (aspectRatio == 0) {
            return;
        }

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpanSize;
        int heightSpanSize;

        if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
            if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
                // With both sides unconstrained there is nothing to derive from, so the first
                // measurement stands.
                return;
            }
            heightSpanSize = MeasureSpec.getSize(heightMeasureSpec);
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                widthSpanSize = MeasureSpec.getSize(widthMeasureSpec);
            } else {
                // Example: height 360 at 16:9 gives width (int) (360 * 1.7777778) = 640.
                widthSpanSize = (int) (heightSpanSize * aspectRatio);
            }
        } else {
            widthSpanSize = MeasureSpec.getSize(widthMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                heightSpanSize = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                // Example: width 1080 at 16:9 gives 607.5, which the int cast truncates to 607; an
                // exact height is kept as given.
                heightSpanSize = (int) (widthSpanSize / aspectRatio);
            }
        }

        // The second pass forces both sizes as EXACTLY, so the children are laid out within the
        // derived box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSpanSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSpanSize, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float aspectRatio) {
        // Each animation frame calls this method, so skipping equal values avoids needless layout
        // passes.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
