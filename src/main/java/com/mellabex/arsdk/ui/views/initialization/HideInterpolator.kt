package com.mellabex.arsdk.ui.views.initialization

import android.view.animation.Interpolator

/** Plays an animation backwards: it hides what it would show. */
class HideInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float = 1f - input
}
