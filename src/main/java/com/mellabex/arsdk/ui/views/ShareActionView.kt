/*
 * Shows a share button and a done button once the store's capture has a file, and hides them when
 * it has none. The constructor subscribes to the capture and at once replays the current one
 * through handleCaptureChanged. A new file makes the view visible and starts a short pulse, and
 * when the pulse ends revealButtons scales both buttons in. findCachedView memoizes the
 * findViewById lookups. onDetachedFromWindow drops the listeners and the subscription, and nothing
 * subscribes again on reattach.
 */
package com.mellabex.arsdk.ui.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.FrameLayout
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.DoneClickListener
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.ShareAction
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription

@TargetApi(Build.VERSION_CODES.N)
class ShareActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Created on the first findCachedView call and maps view ids to their found views.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private val container = ServiceLocator.instance
    /**
     * Fetched from the service locator on first use with an unchecked cast, and every read below
     * assumes experience is non-null.
     */
    private val appStateStore: Store<AppState>
            by lazy { container.services[Store::class.java] as Store<AppState> }
    private val animationDuration = 250L
    /**
     * Scales from 0 to 1 about the centre, at half of the view's own width and height, and the
     * overshoot tension of 2 passes full size before settling.
     */
    private val shareAnimation = ScaleAnimation(
        0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
        0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = animationDuration
        interpolator = OvershootInterpolator(2f)
    }
    private val doneAnimation = ScaleAnimation(
        0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
        0.5f, Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = animationDuration
        interpolator = OvershootInterpolator(2f)
    }

    init {
        // Configured like the animations above but never kept.
        ScaleAnimation(
            0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = animationDuration
            interpolator = OvershootInterpolator(2f)
        }
    }

    /**
     * Shrinks the whole view from 1.1 back to 1.0 over 250 ms.
     */
    private val pulseAnimator = ValueAnimator.ofFloat(1.1f, 1.0f).apply {
        duration = animationDuration
        interpolator = AccelerateDecelerateInterpolator()
    }
    private lateinit var captureSubscription: Subscription

    init {
        View.inflate(context, R.layout.share_action_view_content, this)

        pulseAnimator.addUpdateListener { animation ->
            this.scaleX = animation.animatedValue as Float
            this.scaleY = animation.animatedValue as Float
        }

        pulseAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                revealButtons()
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }
        })

        // Registered before the replay below, with a selector that yields only the capture.
        captureSubscription = appStateStore.subscribe({ it.experience!!.capture }, ::handleCaptureChanged)

        val experience = appStateStore.state.experience!!
        // A null old capture means a file already present counts as new, so the pulse starts
        // during construction.
        handleCaptureChanged(null, experience.capture)

        val shareButton: Button = findCachedView(R.id.share_button) as Button
        // The default accent tint is applied first and is replaced only when the theme sets an
        // accent.
        shareButton.backgroundTintList = ColorStateList.valueOf(context.getColor(R.color.default_accent_color))

        val experience1 = appStateStore.state.experience!!

        val color = experience1.theme.colors.accent
        if (color != null) {
            val shareButton1: Button = findCachedView(R.id.share_button) as Button
            shareButton1.backgroundTintList = ColorStateList.valueOf(color)
        }
    }

    private fun handleCaptureChanged(
        oldCapture: AppState.Experience.Capture?,
        newCapture: AppState.Experience.Capture?
    ) {
        // Without a file the buttons are hidden and the share click is removed, but this view's
        // own visibility stays as it was.
        if (newCapture?.file == null) {
            if (visibility == View.VISIBLE) {
                clearAnimation()
            }
            pulseAnimator.cancel()

            val shareButton: Button = findCachedView(R.id.share_button) as Button
            shareButton.visibility = View.GONE
            val doneButton: Button = findCachedView(R.id.done_button) as Button
            doneButton.visibility = View.GONE
            shareButton.setOnClickListener(null)
        } else {
            // For an unchanged file this returns early, so an update to other capture fields does
            // not restart the pulse or hide the buttons.
            if (oldCapture?.file == newCapture.file) {
                return
            }
            // Both buttons stay hidden until the pulse's end listener calls revealButtons.
            val shareButton: Button = findCachedView(R.id.share_button) as Button
            shareButton.visibility = View.GONE
            val doneButton: Button = findCachedView(R.id.done_button) as Button
            doneButton.visibility = View.GONE
            visibility = View.VISIBLE
            pulseAnimator.start()

            shareButton.setOnClickListener {
                appStateStore.dispatch(ShareAction())
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        val shareButton: Button = findCachedView(R.id.share_button) as Button
        shareButton.clearAnimation()

        shareAnimation.setAnimationListener(null)

        pulseAnimator.removeAllListeners()

        val doneButton: Button = findCachedView(R.id.done_button) as Button
        doneButton.setOnClickListener(null)

        val shareButton1: Button = findCachedView(R.id.share_button) as Button
        shareButton1.setOnClickListener(null)

        // This is safe to call because captureSubscription is always assigned in init.
        captureSubscription.unsubscribe()
    }

    /**
     * The first call for an id runs findViewById and stores the result, and later calls reuse it.
     * A stored null fails the check, so that lookup is tried again.
     */
    fun findCachedView(r: Int): View? {
        val v: HashMap<Int, View?> = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = v[r]
        if (view == null) {
            view = findViewById(r)
            v[r] = view
        }
        return view
    }

    private fun revealButtons() {
        val shareButton = findCachedView(R.id.share_button) as Button
        val doneButton = findCachedView(R.id.done_button) as Button

        // Leftover animations are cleared so each reveal restarts the scale-in from 0.
        shareButton.clearAnimation()
        doneButton.clearAnimation()

        doneButton.visibility = View.VISIBLE
        shareButton.visibility = View.VISIBLE

        shareButton.startAnimation(shareAnimation)
        doneButton.startAnimation(doneAnimation)

        // The done click is set only on reveal, while the share click was already set in
        // handleCaptureChanged.
        doneButton.setOnClickListener(DoneClickListener(this))
    }
}
