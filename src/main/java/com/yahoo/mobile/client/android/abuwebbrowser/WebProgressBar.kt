/*
 * A page-load progress bar that animates toward each reported value instead of jumping.
 * setLoadProgress clamps the value and restarts one shared ObjectAnimator from the current
 * progress. When an animation ends at maxProgress on a visible bar, the bar fades out and is then
 * hidden.
 */
package com.yahoo.mobile.client.android.abuwebbrowser

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar

import com.seven.news.R

class WebProgressBar : ProgressBar {

    private val progressAnimator: ObjectAnimator

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Declared before the init block, so Kotlin's in-order initialization gives maxProgress its
     * resource value before the animator is built with it.
     */
    val maxProgress: Int = context.resources.getInteger(R.integer.web_progress_bar_max)

    init {
        progressAnimator = ObjectAnimator.ofInt(this, "progress", 0, maxProgress).setDuration(1000)
        progressAnimator.interpolator = DecelerateInterpolator()
        progressAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (progress == maxProgress && visibility == View.VISIBLE) {
                    val alpha = AlphaAnimation(1.0f, 0.0f)
                    alpha.duration = 500
                    alpha.interpolator = AccelerateInterpolator()
                    alpha.fillAfter = true
                    // The 600 ms delay lets the 500 ms fade finish before the bar is hidden and
                    // its animation cleared. Without a handler, only the fade runs.
                    handler?.postDelayed({
                        clearAnimation()
                        visibility = View.INVISIBLE
                    }, 600)
                    this@WebProgressBar.startAnimation(alpha)
                }
            }
        })
    }

    fun disableLoading() {
        visibility = View.INVISIBLE
    }

    fun enableLoading() {
        visibility = View.VISIBLE
    }

    fun setLoadProgress(progress: Int) {
        val finalProgress = if (progress < 0) {
            0
        } else if (progress > maxProgress) {
            maxProgress
        } else {
            progress
        }
        // A full bar that receives a lower value starts a new load from that value. A repeated
        // full value returns early, so the fade is not restarted.
        if (getProgress() == maxProgress) {
            if (progress == maxProgress)
                return
            setProgress(progress)
        }
        // Only forward moves animate: at 40, a call with 70 animates from 40 to 70 over one
        // second, while a call with 30 is ignored.
        if (getProgress() < finalProgress) {
            if (progressAnimator.isRunning) {
                progressAnimator.cancel()
            }
            progressAnimator.setIntValues(getProgress(), finalProgress)
            progressAnimator.start()
        }
    }
}
