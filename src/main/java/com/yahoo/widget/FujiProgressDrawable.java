/*
 * Draws a spinner as two stroked arcs kept half a turn apart, with their start angles and sweep
 * driven by value animators. A linear animator turns baseAngle through full circles without
 * stopping. Alongside it, an animator set with 625 ms steps changes sweep and then rotation. When
 * the set ends, rotation is folded into the two offsets and the set is queued again 100 ms later,
 * on the host view or the main handler. draw reads these fields on every frame and then
 * invalidates itself. start and stop both post to the main looper, and stop must set stopped
 * before ending the set so the end listener does not queue another cycle.
 */
package com.yahoo.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;

import com.yahoo.mobile.client.android.fuji.R;

/**
 * Progress drawable drawing two rotating arcs whose sweep and rotation are animated.
 */
public class FujiProgressDrawable extends Drawable implements Animatable {
    public static final Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    public static final Interpolator linearInterpolator = new LinearInterpolator();

    public Resources resources;
    public int minStrokeWidth;
    public int maxStrokeWidth;
    public Paint paint;
    public RectF arcBounds = new RectF();
    public float sweep;
    public float baseAngle = 0.0f;
    public float rotation;
    /**
     * arcOffset starts at -180 while accumulatedRotation starts at 0, and both always receive the
     * same increments, so the two arcs stay 180 degrees apart.
     */
    public float arcOffset = -180.0f;
    public float accumulatedRotation = 0.0f;

    public AnimatorSet animatorSet;
    public ValueAnimator rotationAnimator;

    public View view;
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean stopped;

    /**
     * Posted with a 100 ms delay after each cycle ends; it is kept as a field so stop can remove
     * this same instance from the view's or the handler's queue.
     */
    public Runnable animationStarter = new Runnable() {
        @Override
        public void run() {
            animatorSet.start();
        }
    };

    /** A spinner drawn without a host view; its cycles are timed on the main looper. */
    public FujiProgressDrawable(Context context) {
        this(context, null);
    }

    /**
     * With a non-null view, cycle restarts are posted to that view, otherwise to the main-looper
     * handler; the stroke widths read here are the unscaled dimension values until onBoundsChange
     * rescales them.
     */
    public FujiProgressDrawable(Context context, View view) {
        this.resources = context.getResources();
        this.view = view;
        minStrokeWidth = resources.getDimensionPixelOffset(R.dimen.fuji_spinner_min_stroke_width);
        maxStrokeWidth = resources.getDimensionPixelOffset(R.dimen.fuji_spinner_max_stroke_width);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resources.getColor(R.color.fuji_grey4));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(minStrokeWidth);

        // This animator and resettingStrokeWidth both write sweep, and inside the set they start
        // at the same moment.
        ValueAnimator contractingStrokeWidth = ValueAnimator.ofFloat(160.0f, 1.0f);
        contractingStrokeWidth.setInterpolator(accelerateDecelerateInterpolator);
        contractingStrokeWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = ((Float) animation.getAnimatedValue()).floatValue();
            }
        });

        ValueAnimator expandingStrokeWidth = ValueAnimator.ofFloat(1.0f, 160.0f);
        expandingStrokeWidth.setInterpolator(accelerateDecelerateInterpolator);
        expandingStrokeWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = ((Float) animation.getAnimatedValue()).floatValue();
            }
        });

        ValueAnimator resettingStrokeWidth = ValueAnimator.ofFloat(0.0f, 160.0f);
        resettingStrokeWidth.setInterpolator(accelerateDecelerateInterpolator);
        resettingStrokeWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = ((Float) animation.getAnimatedValue()).floatValue();
            }
        });

        // baseAngle makes one full turn every 3500 ms, independent of the set and of the pauses
        // between its cycles.
        rotationAnimator = ValueAnimator.ofFloat(0, 360.0f);
        rotationAnimator.setInterpolator(linearInterpolator);
        rotationAnimator.setDuration(3500L);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                baseAngle = ((Float) animation.getAnimatedValue()).floatValue();
            }
        });

        animatorSet = new AnimatorSet();
        // These two lines make expandingStrokeWidth wait for both contractingStrokeWidth and
        // resettingStrokeWidth; with 625 ms applied to every child, one cycle runs 1250 ms before
        // the 100 ms gap.
        animatorSet.play(expandingStrokeWidth).after(contractingStrokeWidth);
        animatorSet.play(expandingStrokeWidth).after(resettingStrokeWidth);
        animatorSet.setDuration(625);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Folding rotation into both offsets and zeroing it leaves every drawn start angle
                // unchanged: with arcOffset -180 and rotation 160, arcOffset becomes -20 and
                // rotation 0, so baseAngle + arcOffset + rotation has the same sum before and
                // after.
                FujiProgressDrawable.this.arcOffset += FujiProgressDrawable.this.rotation;
                FujiProgressDrawable.this.accumulatedRotation += FujiProgressDrawable.this.rotation;
                FujiProgressDrawable.this.rotation = 0;
                if (!stopped) {
                    if (view != null) {
                        FujiProgressDrawable.this.view.postDelayed(animationStarter, 100);
                    } else {
                        handler.postDelayed(animationStarter, 100);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawArc(arcBounds, baseAngle + arcOffset + rotation, sweep, false, paint);
        canvas.drawArc(arcBounds, baseAngle + accumulatedRotation + rotation, sweep, false, paint);
        // Requesting another draw from inside draw keeps frames coming while the drawable is
        // shown, including during the pause between cycles when only baseAngle moves.
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    public int getColor() {
        return paint.getColor();
    }

    @Override
    public int getIntrinsicHeight() {
        return resources.getDimensionPixelOffset(R.dimen.fuji_spinner_default_size);
    }

    @Override
    public int getIntrinsicWidth() {
        return resources.getDimensionPixelOffset(R.dimen.fuji_spinner_default_size);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        // Reports only the animator set, so it returns false during the 100 ms pause between
        // cycles even though stop has not been called.
        return animatorSet.isRunning();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        float strokeWidth;
        strokeWidth = resources.getDimensionPixelOffset(R.dimen.fuji_spinner_min_stroke_width);
        // Scales the dimension by the ratio of actual to intrinsic width; for example, an
        // intrinsic width of 48 px, bounds 96 px wide and a 3 px dimension give a stroke width of
        // 6.
        minStrokeWidth = (int) ((bounds.width() / (float)getIntrinsicWidth()) * strokeWidth);

        strokeWidth = resources.getDimensionPixelOffset(R.dimen.fuji_spinner_max_stroke_width);
        maxStrokeWidth = (int) ((bounds.width() / (float)getIntrinsicWidth()) * strokeWidth);

        // Half the widest stroke, rounded up, keeps the stroke inside the bounds; a 7 px maximum
        // stroke gives an inset of 4 on every side.
        int inset = (maxStrokeWidth + 1) / 2;

        arcBounds = new RectF(bounds.left + inset,
                              bounds.top + inset,
                              bounds.right - inset,
                              bounds.bottom - inset);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColor(@ColorInt int color) {
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter colorfilter) {
        paint.setColorFilter(colorfilter);
    }

    public void setInitialRotation(float initialRotation) {
        // Maps a 0 to 1 fraction through the same easing curve the animators use, then scales it
        // to their 160-degree range; an input of 0.5 eases to 0.5, giving 80 degrees.
        rotation = ((AccelerateDecelerateInterpolator)accelerateDecelerateInterpolator).getInterpolation(initialRotation) * 160.0f;
    }

    public void setInitialSweep(float initialSweep) {
        // Uses the same eased mapping as setInitialRotation, applied to sweep instead.
        sweep = ((AccelerateDecelerateInterpolator)accelerateDecelerateInterpolator).getInterpolation(initialSweep) * 160.0f;
    }

    @Override
    public void start() {
        // Posting to the main looper lets start be called from any thread, and the isStarted check
        // makes repeated calls do nothing while the set is running; rotation is folded into the
        // offsets before the set begins again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!animatorSet.isStarted()) {
                    stopped = false;
                    arcOffset += rotation;
                    accumulatedRotation += rotation;
                    rotation = 0;
                    animatorSet.start();
                    rotationAnimator.start();
                }
            }
        });
    }

    @Override
    public void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // stopped is set before end() because ending the set fires onAnimationEnd, which
                // would otherwise queue another cycle; the starter is removed from both queues
                // since either one may hold a pending restart.
                stopped = true;
                if (view != null) {
                    view.removeCallbacks(animationStarter);
                }
                handler.removeCallbacks(animationStarter);
                animatorSet.end();
                rotationAnimator.end();
            }
        });
    }
}
