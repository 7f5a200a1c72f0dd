/*
 * Shows a plane-finding hint: a MaskedGridView animation inflated from a layout, plus a separately
 * supplied bottom gradient view that fades and slides with it. setBottomGradientView must run
 * before show or hide, because both use the lateinit gradient view; it also hands the grid view
 * the colour where the two gradients meet. show fades both views in and starts an endless scan
 * animator that drives the grid's progress. hide cancels that animator, fades both views out and,
 * when the fade ends, reset makes them invisible. A fadingOut flag, cleared by show and by the end
 * of the fade-out, keeps repeated hide calls from restarting the fade.
 */
package com.mellabex.arsdk.ui.views.scanning

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.ScanOverlay

/**
 * When [show] is called, the view fades in and the scanning animation starts.
 * When [hide] is called, the view fades out and the animation stops.
 */
@TargetApi(Build.VERSION_CODES.N)
class FindPlaneTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), ScanOverlay {
    /**
     * True from the start of a fade-out until it ends or show is called; hide returns early while
     * it is set.
     */
    private var fadingOut = false
    private lateinit var bottomGradientView: View

    /**
     * Shared by show and hide, and each clears its listeners first, so only the latest direction
     * drives alpha and translation over 300 ms.
     */
    private val fadeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 300L
        interpolator = AccelerateInterpolator()
    }

    /**
     * Loops from 0 to 1 every 2.5 s until cancelled; show maps each value into a back-and-forth
     * progress for the grid.
     */
    private val scanAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        repeatCount = ValueAnimator.INFINITE
        duration = 2500L
        interpolator = LinearInterpolator()
    }

    init {
        // Starts hidden until show runs.
        visibility = View.INVISIBLE
        isClickable = false
        inflate(
            context,
            R.layout.scanning_animation_view,
            this
        )
    }

    fun setBottomGradientView(view: View) {
        this.bottomGradientView = view
        val startColor = ContextCompat.getColor(context, R.color.scanning_view_background_gradient_start_color)
        val alpha = Color.alpha(startColor)
        val bottomGradientHeight = resources.getDimensionPixelSize(R.dimen.bottom_gradient_height)
        // The alpha is the start alpha scaled by the tip view's share of the combined height. For
        // example, a 100 px gradient, a 300 px tip and alpha 200 give (1 - 100/400) * 200 = 150,
        // the same shade the grid view's own gradient reaches at its bottom edge.
        val middleColor = Color.argb(
            ((1 - bottomGradientHeight.toFloat() /
                    (bottomGradientHeight + resources.getDimensionPixelSize(
                R.dimen.find_plane_tip_view_height
            ))) * alpha).toInt(),
            0,
            0,
            0
        )
        // BOTTOM_TOP puts startColor at the bottom edge and middleColor at the top.
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(startColor, middleColor)
        )
        findViewById<MaskedGridView>(R.id.masked_grid_view)!!.startColor = middleColor

        this.bottomGradientView.background = gradientDrawable
    }

    /**
     * Fade in and start the animation.
     */
    override fun show() {
        visibility = View.VISIBLE
        bottomGradientView.visibility = View.VISIBLE
        // Clearing first drops any fade-out listener, including the one that calls reset, so
        // showing during a fade-out leaves the views visible.
        fadeAnimator.removeAllUpdateListeners()
        fadeAnimator.removeAllListeners()
        fadeAnimator.addUpdateListener {
            val fraction = fadeAnimator.animatedValue as Float
            alpha = fraction
            bottomGradientView.alpha = fraction
            // Slides up from 20 px below its place to 0 as the fade completes.
            translationY = 20F + (fraction * -20F)
            bottomGradientView.translationY = 20F + (fraction * -20F)
        }
        fadeAnimator.start()

        scanAnimator.addUpdateListener {
            if (visibility == View.VISIBLE) {
                val maskedGridView = this@FindPlaneTipView.findViewById<MaskedGridView>(R.id.masked_grid_view)!!
                // Doubling and then mirroring values above 1 turns each 0..1 cycle into 0..1..0.
                // For example, 0.75 becomes 1.5 and then 0.5, which is then eased at both ends.
                maskedGridView.progress = (it.animatedValue as Float) * 2
                if (maskedGridView.progress > 1) {
                    maskedGridView.progress = 2 - maskedGridView.progress
                }
                maskedGridView.progress = AccelerateDecelerateInterpolator().getInterpolation(maskedGridView.progress)
                maskedGridView.invalidate()
            }
        }
        scanAnimator.start()
        fadingOut = false
    }

    /**
     * Fades this view out and stops the animation.
     */
    override fun hide() {
        // Ignores repeat calls while a fade-out is already running.
        if (fadingOut) return

        scanAnimator.removeAllUpdateListeners()
        scanAnimator.cancel()
        fadeAnimator.removeAllUpdateListeners()
        fadeAnimator.removeAllListeners()
        fadeAnimator.addUpdateListener {
            // Runs the shared animator backwards: alpha goes from 1 to 0 and the offset from 0 to
            // 20 px.
            val fraction = 1f - (fadeAnimator.animatedValue as Float)
            alpha = fraction
            bottomGradientView.alpha = fraction
            translationY = 20F + (fraction * -20F)
            bottomGradientView.translationY = 20F + (fraction * -20F)
        }
        fadeAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            // Hides both views and clears the flag, so the next hide can proceed.
            override fun onAnimationEnd(animator: Animator) {
                reset()
                fadingOut = false
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {

            }

        })
        fadingOut = true
        fadeAnimator.start()
    }

    /**
     * Stops animation and makes this view invisible.
     */
    private fun reset() {
        // Repeats hide's cancellation so that no scan listener or loop survives; clearAnimation
        // affects only View animations, not these animators.
        this.scanAnimator.removeAllUpdateListeners()
        this.scanAnimator.cancel()
        this.clearAnimation()
        this.bottomGradientView.clearAnimation()
        visibility = View.INVISIBLE
        this.bottomGradientView.visibility = View.INVISIBLE
    }
}
