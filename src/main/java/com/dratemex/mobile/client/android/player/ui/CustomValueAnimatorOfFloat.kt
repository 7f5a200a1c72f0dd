package com.dratemex.mobile.client.android.player.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

/**
 * A float animation over [duration] ms through [values] (0 to 1 when none are given): [setup] runs
 * as it starts, [update] with each value, and [completionAction] when it ends (not when cancelled).
 */
class CustomValueAnimatorOfFloat(
    setup: () -> Unit,
    update: (Float) -> Unit,
    completionAction: () -> Unit,
    duration: Long,
    vararg values: Float
) : ValueAnimator() {
    private var cancelled = false

    init {
        if (values.isEmpty()) setFloatValues(0f, 1f) else setFloatValues(*values)
        setDuration(duration)
        addUpdateListener { update(it.animatedValue as Float) }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                cancelled = false
                setup()
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled) {
                    completionAction()
                }
            }
        })
    }
}
