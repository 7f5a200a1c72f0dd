/*
 * Shows and hides a view in one of two modes, fixed by the constructor used: a pair of property
 * animators, or a single view animation reused in both directions. show and hide choose the mode
 * by whether an animation is set. Without one they fall back to fadeIn and fadeOut, which cancel
 * whatever is running and then start the matching animator through run. In animation mode,
 * playAnimation swaps in a mirrored interpolator for hiding and puts the forward one back when the
 * animation ends.
 */
package com.mellabex.arsdk.core

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator

/**
 * Shows and hides a view with animations: either a pair of property animators (fade in, fade
 * out) with what to do after each, or one view animation that is played forward to show the
 * view and backward to hide it.
 */
class AnimationController private constructor(
    private val view: View?,
    private val animatorIn: Animator?,
    private val animatorOut: Animator?,
    private val animation: Animation?,
    private val onFadeIn: () -> Unit,
    private val onFadeOut: () -> Unit
) {

    /**
     * Both animators are inflated from resources and aimed at the view; fadeIn and fadeOut then
     * call onFadeIn or onFadeOut after any run that was not cancelled.
     */
    constructor(
        context: Context,
        view: View,
        animatorInRes: Int,
        animatorOutRes: Int,
        onFadeIn: () -> Unit,
        onFadeOut: () -> Unit
    ) : this(
        view,
        AnimatorInflater.loadAnimator(context, animatorInRes).apply { setTarget(view) },
        AnimatorInflater.loadAnimator(context, animatorOutRes).apply { setTarget(view) },
        null, onFadeIn, onFadeOut
    )

    /**
     * Animation mode: there are no animators, so fadeIn and fadeOut only cancel and clear, with
     * fadeIn also making the view visible; the completion callbacks are empty.
     */
    constructor(view: View, animationRes: Int) :
        this(view, null, null, AnimationUtils.loadAnimation(view.context, animationRes), {}, {})

    /**
     * There is no view, so only the animators run; stopAllAnimations just cancels them, and the
     * fade callbacks are empty.
     */
    constructor(animatorIn: Animator, animatorOut: Animator) : this(null, animatorIn, animatorOut, null, {}, {})

    fun fadeIn() {
        // Cancelling first stops an earlier fadeOut from finishing after this call, because its
        // listener sees the cancel and skips onFadeOut.
        stopAllAnimations()
        // The view is made visible before the animator starts, so the fade can be seen from its
        // first frame.
        view?.visibility = View.VISIBLE
        animatorIn?.let { run(it, onFadeIn) }
    }

    fun fadeOut() {
        stopAllAnimations()
        animatorOut?.let { run(it, onFadeOut) }
    }

    /** Plays the show animation; [onEnd] runs when it is over. */
    fun show(onEnd: () -> Unit = {}) {
        // Without a view animation, onEnd runs as soon as fadeIn has started the animator, not
        // when the animator ends.
        if (animation == null) {
            fadeIn()
            onEnd()
            return
        }
        playAnimation(reverse = false) {
            onEnd()
        }
    }

    /** Plays the show animation backwards and leaves the view gone; [onEnd] runs when it is over. */
    fun hide(onEnd: () -> Unit = {}) {
        // As in show, onEnd runs right after fadeOut starts; the view's visibility is left to the
        // out animator.
        if (animation == null) {
            fadeOut()
            onEnd()
            return
        }
        playAnimation(reverse = true) {
            // GONE is set only after the reversed pass, because playAnimation makes the view
            // visible so the animation can be seen.
            view?.visibility = View.GONE
            onEnd()
        }
    }

    fun grow() = show()

    fun shrink() = hide()

    /** Plays the fade-in animator. */
    fun play() {
        // In animation mode this shows the view. Otherwise it starts the in animator directly,
        // without cancelling the out animator and with whatever listener an earlier run left on
        // it.
        if (animation != null) show() else animatorIn?.start()
    }

    fun stopAllAnimations() {
        animatorIn?.cancel()
        animatorOut?.cancel()
        view?.clearAnimation()
    }

    private fun run(animator: Animator, after: () -> Unit) {
        // Dropping the old listeners stops earlier runs' callbacks from firing again; each run
        // gets a new listener with its own cancelled flag.
        animator.removeAllListeners()
        animator.addListener(object : AnimatorListenerAdapter() {
            private var cancelled = false
            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // An Animator reports end after cancel as well, so this flag is what keeps a
                // cancelled run from calling after.
                if (!cancelled) after()
            }
        })
        animator.start()
    }

    private fun playAnimation(reverse: Boolean, onEnd: () -> Unit) {
        val anim = animation ?: return
        val target = view ?: return
        // Clearing stops a pass that is still running before its interpolator is swapped.
        target.clearAnimation()
        val forward = anim.interpolator
        // The reverse case mirrors progress: with a linear forward interpolator, an input of 0.25
        // gives 0.75, so the animation plays from its end state back to its start.
        anim.interpolator = if (reverse) Interpolator { 1f - forward.getInterpolation(it) } else forward
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // The forward interpolator is put back so the next show plays forwards, even after
                // a hide.
                anim.interpolator = forward
                onEnd()
            }
        })
        target.visibility = View.VISIBLE
        target.startAnimation(anim)
    }
}
