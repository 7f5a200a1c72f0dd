/*
 * Shows a seek hint made of a triangle icon and a pluralised seconds label that pulse in and out.
 * Setters push values straight into child views inflated from seconds_view, and isForward rotates
 * the triangle container by 180 degrees to point backward. start runs a fade-in animator whose
 * completion starts a fade-out animator, each lasting half of cycleDuration; stop cancels both.
 */
package com.dratemex.mobile.client.android.player.ui

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

class SecondsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Lazy so the lookups run after init has inflated the layout into this view.
     */
    private val firstTriangle by lazy { findViewById<ImageView>(R.id.triangle_icon) }
    private val secondsText by lazy { findViewById<TextView>(R.id.tv_seconds) }
    private val triangleContainer by lazy { findViewById<LinearLayout>(R.id.triangle_container) }
    val secondsTextView: TextView get() = secondsText

    var isForward: Boolean = true
        set(value) {
            triangleContainer.rotation = if (value) 0.0F else 180.0F
            field = value
        }

    @DrawableRes var icon: Int = R.drawable.ic_10_sec_forward
        set(value) {
            // A zero or negative id leaves the image unchanged but is still stored; the initial
            // value does not pass through this setter.
            if (value > 0) {
                firstTriangle.setImageResource(value)
            }

            field = value
        }

    /**
     * Read once, when the animators below are built, so each half lasts 500 ms by default and
     * later changes do not alter them.
     */
    var cycleDuration: Long = 1000

    var seconds: Int = 0
        set(value) {
            secondsText.text = context.resources.getQuantityString(
                R.plurals.quick_seek_x_second,
                value,
                value
            )
            field = value
        }

    init {
        inflate(context, R.layout.seconds_view, this)
    }

    private val fadeInAnimator: ValueAnimator = CustomValueAnimatorOfFloat(
        setup = {
            firstTriangle.alpha = 0.0F
            secondsTextView.alpha = 0.0F
        },
        {
            firstTriangle.alpha = it
            secondsTextView.alpha = it
        },
        completionAction = {
            fadeOutAnimator.start()
        },
        duration = cycleDuration/2,
        *floatArrayOf(0.0F, 1.0F)
    )

    private val fadeOutAnimator: ValueAnimator = CustomValueAnimatorOfFloat(
        setup = {
            firstTriangle.alpha = 1.0F
            secondsTextView.alpha = 1.0F
        },
        {
            firstTriangle.alpha = 1.0F - it
            secondsTextView.alpha = 1.0F - it
        },
        completionAction = {},
        duration = cycleDuration/2,
        *floatArrayOf(0.0F, 1.0F)
    )

    fun start() {
        // Stopping first makes a repeated start begin again from fade-in instead of overlapping a
        // running cycle.
        stop()
        fadeInAnimator.start()
    }

    fun stop() {
        fadeInAnimator.cancel()
        fadeOutAnimator.cancel()
        firstTriangle.alpha = 0.0F
    }
}
