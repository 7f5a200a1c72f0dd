/*
 * Draws a dotted ring that spins while progress is below 1.0f, plus a clockwise arc whose sweep
 * follows progress. The init block first subscribes to the finish and relaunch sagas from the app
 * state store, then builds the spin and fade animators and both paints. The saga handlers touch
 * the animators only when they fire. Assigning progress starts or stops the spin and, at 1.0f,
 * fades or hides the view. onSizeChanged fills the geometry that onDraw reads.
 */
package com.mellabex.arsdk.ui.views.carousel

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi

import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.DimenUtils
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.FinishTriggerAction
import com.mellabex.arsdk.core.RelaunchTriggerAction
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.TriggerHandler
import com.mellabex.arsdk.core.subscribe

import java.util.concurrent.CompletableFuture

/**
 * A circular progress widget. It's composed of a dotted circle which spins indefinitely,
 * plus a progress bar that fills up clockwise as [progress] goes to 1.0f.
 */
@RequiresApi(Build.VERSION_CODES.N)
class CarouselCircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Converted from dp to pixels once; arcStrokeWidth also sets how far the circles are inset in
     * onSizeChanged.
     */
    private val dotStrokeWidth = DimenUtils.densityConverter.dpToPx(2f)
    private val arcStrokeWidth = DimenUtils.densityConverter.dpToPx(3f)

    // Inject appStateStore
    private val dependencyContainer = DebugLog.instance.serviceLocator()

    /**
     * Each read asks the service locator again; only the init block reads it.
     */
    private val appStateStore by AppStateStoreDelegate(dependencyContainer)

    /**
     * After init this holds the finish subscription combined with the relaunch one.
     */
    private lateinit var sagaHandle: Subscription

    private lateinit var dotCircleAnimator: ValueAnimator
    private lateinit var fadeOutAnimator: ValueAnimator

    /**
     * Latest value of the spin animator, from 0 to 1; onDraw turns it into degrees.
     */
    private var spinFraction = 0f
    /**
     * Null until progress is first assigned; after that it holds the value progress had before its
     * latest assignment.
     */
    var previousValue: Float? = null

    // Progress bar between 0.0f and 1.0f.
    var progress = 0f
        set(value) {
            // While the fade is pending or running, every assignment is dropped, so progress and
            // previousValue keep their old values.
            if (fadeOutAnimator.isStarted || fadeOutAnimator.isRunning) return
            // At this point field holds the value from before this assignment. A first
            // value of 1.0f, or a repeat of 1.0f, hides the view at once instead of fading.
            if (previousValue != null && field != 1.0f && value >= 1.0f) {
                // Example: after an earlier set of 0.2f, setting 1.0f finds previousValue at 0f
                // and field at 0.2f, so the 400 ms fade runs and its end listener hides the view.
                fadeOutAnimator.start()
            } else if (value >= 1.0f) visibility = GONE
            previousValue = field
            field = value
            // Any value under 1.0f brings the view back, resetting the alpha a finished fade left
            // at 0, and starts the spin only if it is not already running.
            if (field < 1.0f) {
                if (!dotCircleAnimator.isRunning) {
                    visibility = VISIBLE
                    alpha = 1.0f
                    dotCircleAnimator.start()
                }
            } else {
                // Cancelling leaves spinFraction at its last value, so the ring stays where it
                // stopped.
                dotCircleAnimator.cancel()
            }
            postInvalidateOnAnimation()
        }

    private val dotPaint: Paint
    private val arcPaint: Paint
    private val arcBounds: RectF
    private var centerX: Float = 0f
    private var centerY: Float = 0f
    private var radius: Float = 0f

    init {
        // Detach animator listeners once the experience finishes
        val finishRegistry = appStateStore.sagaRegistry()
        val finishSagaFound = finishRegistry.sagas.containsKey(ExperienceFinishSaga::class.java)
        val finishMessage = "Can't find saga " + ExperienceFinishSaga::class.java.simpleName
        // The error is logged only when DebugLog is enabled; the non-null cast below still needs
        // the saga to be registered.
        if (!finishSagaFound && DebugLog.enabled) {
            DebugLog.instance.logError(finishMessage)
        }
        sagaHandle = (finishRegistry.sagas[ExperienceFinishSaga::class.java] as ExperienceFinishSaga).subscribe(
            object : TriggerHandler<FinishTriggerAction> {
                override fun requested(
                    triggerAction: FinishTriggerAction,
                    future: CompletableFuture<Unit>
                ) {
                    // Dropping the listeners stops the animators from invalidating or hiding this
                    // view after the experience ends. This reads sagaHandle when the trigger fires,
                    // so it releases the combined handle.
                    dotCircleAnimator.removeAllUpdateListeners()
                    fadeOutAnimator.removeAllUpdateListeners()
                    fadeOutAnimator.removeAllListeners()
                    sagaHandle.unsubscribe()
                    // Completes the future handed in by the saga once the listeners are detached.
                    future.complete(Unit)
                }
            }
        )

        // Detach animator listeners once the experience relaunches
        val relaunchRegistry = appStateStore.sagaRegistry()
        val relaunchSagaFound = relaunchRegistry.sagas.containsKey(ExperienceRelaunchSaga::class.java)
        val relaunchMessage = "Can't find saga " + ExperienceRelaunchSaga::class.java.simpleName
        if (!relaunchSagaFound && DebugLog.enabled) {
            DebugLog.instance.logError(relaunchMessage)
        }
        // sagaHandle becomes the combined handle, which both handlers read when they fire.
        sagaHandle = sagaHandle.combine(
            (relaunchRegistry.sagas[ExperienceRelaunchSaga::class.java] as ExperienceRelaunchSaga).subscribe(
                object : TriggerHandler<RelaunchTriggerAction> {
                    override fun requested(
                        triggerAction: RelaunchTriggerAction,
                        future: CompletableFuture<Unit>
                    ) {
                        // Same cleanup as the finish handler, so either trigger detaches the
                        // listeners.
                        dotCircleAnimator.removeAllUpdateListeners()
                        fadeOutAnimator.removeAllUpdateListeners()
                        fadeOutAnimator.removeAllListeners()
                        sagaHandle.unsubscribe()
                        future.complete(Unit)
                    }
                }
            )
        )

        // One full turn every 15 seconds at constant speed, repeating until the progress setter
        // cancels it.
        dotCircleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            duration = 15 * 1000 // 15 sec
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                spinFraction = it.animatedValue as Float
                postInvalidateOnAnimation()
            }
        }

        // Fades alpha from 1 to 0 over 400 ms; only a completed run hides the view, since
        // onAnimationCancel does nothing.
        fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).apply {
            duration = 400 // ms
            interpolator = LinearInterpolator()
            addUpdateListener {
                alpha = it.animatedValue as Float
                postInvalidateOnAnimation()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    visibility = GONE
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
        }

        dotPaint = Paint().apply {
            color = context.getColor(R.color.default_accent_color)
            style = Paint.Style.STROKE
            strokeWidth = dotStrokeWidth
            strokeCap = Paint.Cap.ROUND
            // Dashes 3 dp long with 4 dp gaps, shifted by a 1.5 dp phase; the round cap adds half
            // the 2 dp stroke at each end, so each dash looks about 5 dp long.
            pathEffect = DashPathEffect(
                arrayOf(
                    DimenUtils.densityConverter.dpToPx(3f),
                    DimenUtils.densityConverter.dpToPx(4f)
                ).toFloatArray(),
                DimenUtils.densityConverter.dpToPx(1.5f)
            )
            isAntiAlias = true
        }

        arcPaint = Paint().apply {
            color = context.getColor(R.color.default_accent_color)
            style = Paint.Style.STROKE
            strokeWidth = arcStrokeWidth
            isAntiAlias = true
        }

        arcBounds = RectF()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Rotating by spinFraction times 360 around the center spins the ring, 90 degrees at
        // spinFraction 0.25; rotating back keeps the arc fixed.
        canvas?.rotate(spinFraction * 360.0f, centerX, centerY)
        canvas?.drawCircle(centerX, centerY, radius, dotPaint)
        canvas?.rotate(-spinFraction * 360.0f, centerX, centerY)
        // Start angle 270 is 12 o'clock, since angles run clockwise from 3 o'clock; progress 0.5f
        // sweeps 180 degrees down to 6 o'clock, stroked without the center.
        canvas?.drawArc(arcBounds, 270.0f, progress * 360, false, arcPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        centerX = w / 2f
        centerY = h / 2f
        // Radius comes from the width alone, inset by half the arc stroke so the stroke stays
        // inside; with a 100 px width and a 9 px stroke, radius is 45.5 px around a center at 50.
        radius = w / 2f - arcStrokeWidth / 2f
        arcBounds.set(
            centerX - radius,
            centerY - radius,
            centerX + radius,
            centerY + radius
        )
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Sets accent color for this widget (both for static and animated part).
     */
    fun setAccentColor(@ColorInt color: Int) {
        // Both paints take the color so ring and arc match; invalidate redraws with it.
        arcPaint.color = color
        dotPaint.color = color
        invalidate()
    }
}
