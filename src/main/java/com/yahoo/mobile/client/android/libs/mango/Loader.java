/*
 * Shows a spinner icon that rotates continuously whenever the view is attached and visible. Every
 * constructor chains to the three-argument one, which loads the icon. The attach and visibility
 * callbacks start or cancel a single ObjectAnimator, which is created lazily and then reused. Each
 * one-second cycle rotates to 360 degrees and restarts, and LoaderInterpolator adds a slight
 * wobble to the otherwise linear speed.
 */
package com.yahoo.mobile.client.android.libs.mango;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.libs.mango.loader.R;

/**
 * The ImageView for showing loader spinner. Auto rotating while attached and visible
 */
public class Loader extends AppCompatImageView {

    private static final int LOADER_DURATION = 1000;
    private static final int LOADER_ROTATE_DEGREE = 360;

    private ObjectAnimator mAnimator;

    public Loader(Context context) {
        this(context, null);
    }

    private void init() {
        final Drawable loaderDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_loader);
        setImageDrawable(loaderDrawable);
    }

    private void startAnimation() {
        if (mAnimator == null) {
            // With one target value, the animator takes its start value from the view's current
            // rotation.
            mAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, LOADER_ROTATE_DEGREE);
            mAnimator.setDuration(LOADER_DURATION);
            mAnimator.setInterpolator(mLoaderInterpolator);
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling before the superclass detach keeps the infinite animation from running after
        // the view leaves the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    /**
     * Field initializers run right after the superclass constructor, so the interpolator exists
     * before init() and any later startAnimation().
     */
    private LoaderInterpolator mLoaderInterpolator = new LoaderInterpolator();

    public Loader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Loader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public static class LoaderInterpolator implements Interpolator {
        private final static double ACCELERATION = 0.0238732414637843; /* VARIABLE / FOUR_PI */
        private final static double FOUR_PI = Math.PI * 4;
        private final static double VARIABLE = 0.3;

        private LoaderInterpolator() {}

        @Override
        public float getInterpolation(float input) {
            // The sine term is zero at inputs 0 and 1, so each cycle still spans exactly 0 to 360
            // degrees; at input 0.125 it adds 0.0239, giving 0.1489.
            return (float)(input +  ACCELERATION * Math.sin(FOUR_PI * input));
        }

    }
}
