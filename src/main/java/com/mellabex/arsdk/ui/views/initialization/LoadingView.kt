/*
 * A loading overlay with three layouts: an initial one animated from construction, a default one
 * and a sponsored one. showSponsor first fades out the initial container and calls itself again.
 * When needed it then hides the current layout, swaps the visible sub layout and loads the sponsor
 * image, calls itself once more, and finally fades in through the controller and starts the
 * caption animators. The flags isReady, isAnimating, detached and the stored sponsor decide which
 * of these steps a call takes. hideSponsor and detaching both funnel into stopAllAnimations.
 */
package com.mellabex.arsdk.ui.views.initialization

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.BitmapLoader
import com.mellabex.arsdk.core.ImageCategory
import com.mellabex.arsdk.core.ImageSource
import com.mellabex.arsdk.core.AssetFile
import com.mellabex.arsdk.core.AnimationEndListener
import com.mellabex.arsdk.core.SponsorClickListener
import com.mellabex.arsdk.core.AnimationController
import com.mellabex.arsdk.api.metrics.AREventType
import com.mellabex.arsdk.api.metrics.ARMetrics

import kotlin.math.min

@RequiresApi(Build.VERSION_CODES.N)
class LoadingView : FrameLayout {

    private var cancelListener: (() -> Unit)? = null
    /**
     * Fades this view itself; show and hide take a completion callback instead of completing
     * synchronously.
     */
    private val controller = AnimationController(this, R.anim.loading_view_fadein)
    /**
     * Null selects the default layout, and the three getters below choose view ids by it, so they
     * always resolve to the layout of the sponsor stored at the moment of the call.
     */
    private var sponsor: AssetFile? = null
    /**
     * Set once on detach and never cleared; afterwards showSponsor only runs its callback.
     */
    private var detached: Boolean = false

    val captionEllipsisText: TextView
        get() = if (sponsor == null) {
            findViewById(R.id.default_caption_ellipsis_text)
        } else {
            findViewById(R.id.sponsored_caption_ellipsis_text)
        }

    private val loadingContainer: LinearLayout
        get() = if (sponsor == null) {
            findViewById(R.id.default_loading_container)
        } else {
            findViewById(R.id.sponsored_loading_container)
        }

    private val errorText: TextView
        get() = if (sponsor == null) {
            findViewById(R.id.default_error_text)
        } else {
            findViewById(R.id.sponsored_error_text)
        }

    /**
     * Caption ellipsis animation.
     */
    private val ellipsisAnimator = ValueAnimator.ofInt(0, 4)

    /**
     * Text alpha animation.
     */
    private val captionAlphaAnimator: ValueAnimator =
        ValueAnimator.ofFloat(5f, 0f)

    /**
     * Error fade in animation
     */
    private val errorFadeIn = AnimationUtils.loadAnimation(
        context,
        R.anim.loading_view_error_fadein
    )

    /**
     * Initial fade out
     */
    private val initialFadeOut = AnimationUtils.loadAnimation(
        context,
        R.anim.initial_loading_contrainer_fadeout
    )

    var isAnimating = false

    /**
     * True after construction, so the first showSponsor always goes through the hide and swap
     * step, even for a null sponsor that equals the initial null.
     */
    private var isReady = false

    /**
     * Initial caption ellipsis animation.
     */
    private val initialEllipsisAnimator: ValueAnimator

    /**
     * Initial text alpha animation
     */
    private val initialAlphaAnimator: ValueAnimator

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        inflate(getContext(), R.layout.ar_loading_view, this)
        findViewById<Button>(R.id.cancel_button).setOnClickListener {
            // The metric is logged on every tap, even when no cancel listener is set.
            ARMetrics.logEvent(AREventType.arLoadingScreenCancelTapped, false)
            cancelListener?.invoke()
        }
        // Started only after inflation, since the start listener touches the views.
        initialEllipsisAnimator = ValueAnimator.ofInt(0, 4).apply {
            duration = 1600
            repeatCount = ValueAnimator.INFINITE
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    findViewById<TextView>(R.id.initial_caption_ellipsis_text).run {
                        // Pins minWidth to the width measured when the animation starts, so the
                        // shorter dot strings that follow do not narrow the text below it.
                        measure(WRAP_CONTENT, WRAP_CONTENT)
                        minWidth = measuredWidth
                    }
                    findViewById<TextView>(R.id.initial_caption_ellipsis_text).visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}
            })
            addUpdateListener {
                // The animated value runs from 0 to 4, so each cycle shows from no dots up to four
                // dots.
                findViewById<TextView>(R.id.initial_caption_ellipsis_text).text =
                    ".".repeat(it.animatedValue as Int)
            }
            start()
        }
        initialAlphaAnimator = ValueAnimator.ofFloat(5f, 0f).apply {
            duration = 1600
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                // Clamping at 1 keeps the text fully opaque while the value falls from 5 to 1 and
                // fades it only over 1 to 0; for example a value of 3 gives alpha 1, and 0.5 gives
                // alpha 0.5.
                findViewById<TextView>(R.id.initial_caption_ellipsis_text).alpha = min(
                    1f,
                    it.animatedValue as Float
                )
            }
            start()
        }
        isReady = true
    }

    override fun onDetachedFromWindow() {
        detached = true
        // Sets detached before stopping, so a pending fade continuation that later reaches
        // showSponsor only runs its callback.
        stopAllAnimations()
        super.onDetachedFromWindow()
    }

    fun setOnCancelListener(l: () -> Unit) {
        cancelListener = l
    }

    /**
     * Shows the loading layout for the given sponsor and starts the caption animation.
     */
    fun showSponsor(sponsor: AssetFile?, id: String?, callback: () -> Unit) {
        if (detached) {
            callback()
            return
        }
        // Any state other than INVISIBLE, GONE included, triggers the fade out; initialFadeOut
        // holds a single listener, so this replaces any continuation set earlier by hideSponsor.
        if (
            findViewById<LinearLayout>(R.id.initial_loading_container).visibility
            != View.INVISIBLE
        ) {
            initialFadeOut.setAnimationListener(AnimationEndListener(this) {
                findViewById<LinearLayout>(R.id.initial_loading_container).visibility = View.INVISIBLE
                showSponsor(sponsor, id, callback)
            })
            findViewById<LinearLayout>(R.id.initial_loading_container).startAnimation(initialFadeOut)
            return
        }

        // Trace: the first call after construction has isReady true, so it clears isReady, hides,
        // stores the sponsor and recurses; that second pass finds isReady false and an equal
        // sponsor and falls through. A later call with a different sponsor, compared with equals,
        // hides and swaps again.
        if (isReady || this.sponsor != sponsor) {
            isReady = false
            hideSponsor {
                this.sponsor = sponsor
                // Toggle new loading sub layout.
                if (this.sponsor == null) {
                    findViewById<RelativeLayout>(R.id.default_loading).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.sponsored_loading).visibility =
                        View.INVISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.default_loading).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(R.id.sponsored_loading).visibility = View.VISIBLE
                    // The image is replaced only for a CachedFileAsset whose cache file exists;
                    // otherwise the placeholder keeps whatever bitmap it already had.
                    sponsor?.imageSource?.let {
                        (it as? ImageSource.CachedFileAsset)?.let { cachedImageSource ->
                            if (cachedImageSource.cacheFile.exists()) {
                                val bitmap = BitmapLoader.loadBitmap(
                                    resources,
                                    cachedImageSource.cacheFile.absolutePath,
                                    ImageCategory.LoadingSponsoredImage
                                )
                                findViewById<ImageView>(R.id.sponsored_image_placeholder).setImageBitmap(
                                    bitmap
                                )
                            }
                        }
                    }
                    findViewById<ImageView>(R.id.sponsored_image_placeholder).setOnClickListener(
                        SponsorClickListener(this)
                    )
                }
                // Re-entry now skips both earlier branches, because the initial container is
                // INVISIBLE, isReady is false and the sponsors are equal.
                showSponsor(sponsor, id, callback)
            }
            return
        }

        // A repeat call while the caption is animating completes at once without restarting
        // anything.
        if (isAnimating) {
            callback()
            return
        }
        isAnimating = true

        // The caller's callback is passed to the controller's fade in rather than called directly.
        controller.show { callback() }

        // The same animator is reused on every show; the listeners added here do not pile up,
        // because isAnimating blocks a second start until hideSponsor, whose stopAllAnimations
        // removes them.
        ellipsisAnimator.apply {
            duration = 1600
            repeatCount = ValueAnimator.INFINITE
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    // Resolved through the getter on each event, so the listener always targets
                    // the caption of the currently stored sponsor's layout.
                    captionEllipsisText.run {
                        measure(WRAP_CONTENT, WRAP_CONTENT)
                        minWidth = measuredWidth
                    }
                    captionEllipsisText.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}
            })
            addUpdateListener {
                captionEllipsisText.text = ".".repeat(it.animatedValue as Int)
            }
            start()
        }
        captionAlphaAnimator.apply {
            duration = 1600
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                captionEllipsisText.alpha = min(
                    1f,
                    it.animatedValue as Float
                )
            }
            start()
        }
    }


    /**
     * Hides the loading layout and stops all animations.
     *
     * @param callback invoked once the layout is hidden.
     */
    fun hideSponsor(callback: () -> Unit) {
        // The initial container is faded out first, just as in showSponsor, and the method then
        // calls itself again.
        if (
            findViewById<LinearLayout>(R.id.initial_loading_container).visibility
            != View.INVISIBLE
        ) {
            initialFadeOut.setAnimationListener(AnimationEndListener(this) {
                findViewById<LinearLayout>(R.id.initial_loading_container).visibility = View.INVISIBLE
                hideSponsor(callback)
            })
            findViewById<LinearLayout>(R.id.initial_loading_container).startAnimation(initialFadeOut)
            return
        }

        // Cleared before the hide finishes, so a showSponsor that arrives during the fade out
        // starts the caption animators again.
        isAnimating = false

        stopAllAnimations()
        controller.hide { callback() }
    }

    /**
     * Listeners are removed before each cancel so that no end or cancel callbacks run. The initial
     * animators are started only in the constructor, so once stopped they stay stopped.
     */
    fun stopAllAnimations() {
        initialEllipsisAnimator.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
        initialAlphaAnimator.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
        ellipsisAnimator.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
        captionAlphaAnimator.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
        initialFadeOut.apply {
            // Dropping the listener discards any showSponsor or hideSponsor continuation waiting
            // on the initial fade, so its callback is never run.
            setAnimationListener(null)
            cancel()
        }
        // Also stops the controller's fades, so a pending show or hide completion may not be
        // delivered.
        controller.stopAllAnimations()
    }
}
