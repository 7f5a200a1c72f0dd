/*
 * Shows a captured video or image as a sharing preview, driven by the capture held in the app
 * state store. At construction it inflates its layout, subscribes to the store through
 * CaptureSelector, and renders the current capture once. The subscription ends when the view
 * detaches. A new video or image file reveals the matching views, hides the other media kind,
 * consumes the capture and starts an entrance animation, or dispatches a message if the file is
 * missing. When the capture is neither kind, the previously shown media slides down and fades out,
 * and then the whole view is hidden.
 */
package com.mellabex.arsdk.ui.views

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView

import androidx.cardview.widget.CardView

import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.AppState.Experience.Capture
import com.mellabex.arsdk.core.AppState.Experience.Capture.ImageCapture
import com.mellabex.arsdk.core.AppState.Experience.Capture.VideoCapture
import com.mellabex.arsdk.core.ImageLoadConsumer
import com.mellabex.arsdk.core.ImageLoader
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.ShowMessageAction
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.subscribe
import com.mellabex.arsdk.core.VideoErrorHandler
import com.mellabex.arsdk.core.VideoErrorListener
import com.mellabex.arsdk.core.VideoPreparedListener
import com.mellabex.arsdk.exceptions.SocialSharingException

import java.io.File

@TargetApi(24)
class ShareMediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val container: ServiceLocator = DebugLog.instance.serviceLocator()
    /**
     * Resolved on first use, which happens in init; the cast to Store<AppState> is unchecked.
     */
    private val appStateStoreLazy = lazy { container.services[Store::class.java] as Store<AppState> }
    private val appStateStore by appStateStoreLazy
    /**
     * Resolved only when the first image capture with an existing file is shown.
     */
    private val imageLoaderLazy = lazy { container.services[ImageLoader::class.java] as ImageLoader }
    private val imageLoader by imageLoaderLazy

    /**
     * Both values are in milliseconds: the slide uses duration, while the fades and zooms use
     * fadeDuration.
     */
    private val duration = 500L
    private val fadeDuration = 500L

    /**
     * Assigned in init and released in onDetachedFromWindow.
     */
    private lateinit var subscription: Subscription

    /**
     * The true argument makes the child animations share this set's interpolator. Both exit paths
     * reuse this one set, so its listener always belongs to the last exit that was started.
     */
    private val animationSet = AnimationSet(true)

    /**
     * Scales the video container from 1.1 down to 1.0 with deceleration. The container is looked
     * up again on every frame.
     */
    private val fadeInAnimator = ValueAnimator.ofFloat(1.1f, 1.0f).apply {
        addUpdateListener { animation ->
            findViewById<CardView>(R.id.videoViewContainer).scaleX = animation.animatedValue as Float
            findViewById<CardView>(R.id.videoViewContainer).scaleY = animation.animatedValue as Float
        }
        duration = fadeDuration
        interpolator = DecelerateInterpolator()
    }

    /**
     * Pivots at the image's centre. fillAfter keeps the final scale of 1.0 once the animation
     * ends.
     */
    private val zoomAnimation = ScaleAnimation(
        1.1f, 1.0f, 1.1f, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = fadeDuration
        interpolator = DecelerateInterpolator()
        fillAfter = true
    }

    /**
     * The end Y delta of 1.0, relative to the parent, moves the target down by one full parent
     * height.
     */
    private val slideAnimation = TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 1.0f
    ).apply {
        duration = this@ShareMediaView.duration
    }

    private val fadeAnimation = AlphaAnimation(1.0f, 0.0f).apply {
        duration = fadeDuration
    }

    /**
     * The layout must be inflated before the subscription and the first render, because both look
     * up child views by id.
     */
    init {
        View.inflate(context, R.layout.share_media_view_content, this)
        subscription = appStateStore.subscribe(CaptureSelector) { previous, current ->
            this.handleCaptureChanged(previous, current)
        }
        // Exit animation: slide down while fading out
        animationSet.apply {
            interpolator = DecelerateInterpolator()
            addAnimation(slideAnimation)
            addAnimation(fadeAnimation)
        }
        // Renders any capture that already exists, using a null previous value. This throws if the
        // state has no experience.
        handleCaptureChanged(null, appStateStore.state.experience!!.capture)
    }

    /**
     * Nothing subscribes again if the view is reattached.
     */
    override fun onDetachedFromWindow() {
        subscription.unsubscribe()
        return super.onDetachedFromWindow()
    }

    private fun hideVideo() {
        findViewById<VideoView>(R.id.videoView).apply {
            stopPlayback()
            setVideoURI(null)
            visibility = View.GONE
        }
        findViewById<CardView>(R.id.videoViewContainer).visibility = View.GONE
        findViewById<ImageView>(R.id.videoBackground).visibility = View.GONE
    }

    private fun hideShareImage() {
        findViewById<ImageView>(R.id.shareImageView).apply {
            visibility = View.GONE
            setImageDrawable(null)
        }
        findViewById<ImageView>(R.id.shareViewImageBackground).apply {
            visibility = View.GONE
            setImageDrawable(null)
        }
    }

    /**
     * Current captures are checked before previous ones, so a new file always takes priority over
     * an exit animation. The exit branches run only when current is neither kind. The duplicate
     * check compares files regardless of type: for example, a previous video with file f followed
     * by an image with file f returns without changes.
     */
    private fun handleCaptureChanged(previous: Capture?, current: Capture?) {
        when {
            current is VideoCapture -> when {
                // Without a file there is nothing to show, so the view is left as it is.
                current.file == null -> return
                previous?.file == current.file -> return
                else -> {
                    // The listener is cleared before cancelling, so an exit still in progress
                    // cannot run its end handler and hide the view that is being made visible.
                    animationSet.setAnimationListener(null)
                    animationSet.cancel()
                    visibility = View.VISIBLE
                    findViewById<CardView>(R.id.videoViewContainer).visibility = View.VISIBLE
                    findViewById<VideoView>(R.id.videoView).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.videoBackground).visibility = View.VISIBLE
                    hideShareImage()
                    val file = current.file!!
                    // Consumed before the existence check, so a missing file is consumed too.
                    current.consume()
                    // The views made visible above stay visible while the error message is shown.
                    if (!file.exists()) {
                        val error = SocialSharingException.noSuchFile(file.absolutePath)
                        appStateStore.dispatch(ShowMessageAction(R.string.oath__file_not_available, error))
                    } else {
                        findViewById<ImageView>(R.id.videoBackground).setBackgroundResource(R.drawable.share_background)
                        // The background fades in over 100 ms.
                        ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.videoBackground), "alpha", 0f, 1f).apply {
                            duration = 100
                            start()
                        }
                        findViewById<VideoView>(R.id.videoView).apply {
                            // On API 26 and later, playback does not request audio focus.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
                            // Places the video surface in the media overlay layer, so it is drawn
                            // above the window's other surfaces.
                            setZOrderMediaOverlay(true)
                            setVideoPath(Uri.fromFile(file).toString())
                            setOnErrorListener(VideoErrorListener(VideoErrorHandler(this@ShareMediaView)))
                            setOnPreparedListener(VideoPreparedListener(this@ShareMediaView))
                        }
                        fadeInAnimator.start()
                    }
                }
            }
            current is ImageCapture -> when {
                current.file == null -> return
                previous?.file == current.file -> return
                else -> {
                    animationSet.setAnimationListener(null)
                    animationSet.cancel()
                    visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.shareImageView).visibility = View.VISIBLE
                    // The image background is never shown on entry; it is only faded out on exit.
                    findViewById<ImageView>(R.id.shareViewImageBackground).visibility = View.GONE
                    hideVideo()
                    val file = current.file!!
                    current.consume()
                    if (!file.exists()) {
                        val error = SocialSharingException.noSuchFile(file.absolutePath)
                        appStateStore.dispatch(ShowMessageAction(R.string.oath__file_not_available, error))
                    } else {
                        // The image loads asynchronously into ImageLoadConsumer, while the zoom
                        // below starts at once without waiting for the load.
                        imageLoader.load(file.absolutePath, false, null).thenAccept(
                            ImageLoadConsumer(this, 60f)
                        )
                        // Scale is reset to 1 so that only zoomAnimation's 1.1-to-1.0 transform
                        // applies.
                        findViewById<ImageView>(R.id.shareImageView).scaleX = 1.0f
                        findViewById<ImageView>(R.id.shareImageView).scaleY = 1.0f
                        findViewById<ImageView>(R.id.shareImageView).startAnimation(zoomAnimation)
                    }
                }
            }
            // The capture was cleared: animate the previous media out, then hide it
            previous is VideoCapture -> when {
                // A previous capture without a file was never shown, so there is nothing to
                // animate out.
                previous.file == null -> return
                else -> {
                    // Playback stops at once, so sound ends before the 500 ms exit finishes.
                    findViewById<VideoView>(R.id.videoView).stopPlayback()
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.videoBackground), "alpha", 1f, 0f).apply {
                        duration = 300
                        start()
                    }
                    // The listener is attached just after the animation starts, and its end
                    // callback hides the video views and this view.
                    findViewById<CardView>(R.id.videoViewContainer).startAnimation(animationSet)
                    animationSet.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            hideVideo()
                            visibility = View.GONE
                        }
                        override fun onAnimationStart(animation: Animation) {}
                    })
                }
            }
            previous is ImageCapture -> when {
                // Same rule as the video exit: a capture without a file was never displayed.
                previous.file == null -> return
                else -> {
                    ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.shareViewImageBackground), "alpha", 1f, 0f).apply {
                        duration = 300
                        start()
                    }
                    // Reuses the shared exit set, so any earlier exit's listener is replaced here.
                    findViewById<ImageView>(R.id.shareImageView).startAnimation(animationSet)
                    animationSet.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            hideShareImage()
                            visibility = View.GONE
                        }
                        override fun onAnimationStart(animation: Animation) {}
                    })
                }
            }
        }
    }

    /**
     * Converts the player's what and extra codes into a SocialSharingException and shows a
     * message. Returning true marks the error as handled, so MediaPlayer does not go on to call
     * its completion listener.
     */
    internal fun onVideoError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        val error = SocialSharingException.failedToPlayVideoError(what, extra)
        appStateStore.dispatch(ShowMessageAction(R.string.oath__unable_to_play_captured_movie, error))
        return true
    }
}
