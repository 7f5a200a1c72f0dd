package com.mellabex.arsdk.core

import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.mellabex.arsdk.R
import java.util.function.Consumer

@Suppress("UNCHECKED_CAST")
private fun appStore(): Store<AppState> =
    DebugLog.instance.serviceLocator().services[Store::class.java] as Store<AppState>

/** "Done" on the share buttons: the capture is dropped. */
class DoneClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        view.visibility = View.GONE
        appStore().dispatch(ClearCaptureAction())
    }
}

/** Shows a loaded photo in the share view with rounded corners, on the main thread. */
class ImageLoadConsumer(private val view: View, private val cornerRadius: Float) : Consumer<Bitmap> {
    override fun accept(bitmap: Bitmap) {
        Handler(Looper.getMainLooper()).post {
            val drawable = RoundedBitmapDrawableFactory.create(view.resources, bitmap)
            drawable.cornerRadius = cornerRadius
            view.findViewById<ImageView>(R.id.shareImageView)?.setImageDrawable(drawable)
        }
    }
}

/** Plays the captured video in a loop, without sound, once it is ready. */
class VideoPreparedListener(private val view: View) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        mediaPlayer.isLooping = true
        mediaPlayer.setVolume(0f, 0f)
        mediaPlayer.start()
    }
}

/** Lets a view prepare its layout before drawing. */
class PreDrawListener(private val onPreDraw: () -> Boolean) : android.view.ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean = onPreDraw.invoke()
}

/** Opens this app's page in the system settings, where a denied permission can be turned on. */
class OpenSettingsClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = view.context
        val intent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(android.net.Uri.fromParts("package", context.packageName, null))
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

/** Runs [onEnd] when a view animation ends. */
class AnimationEndListener(private val view: View, private val onEnd: () -> Unit) :
    android.view.animation.Animation.AnimationListener {
    override fun onAnimationStart(animation: android.view.animation.Animation) {}
    override fun onAnimationRepeat(animation: android.view.animation.Animation) {}
    override fun onAnimationEnd(animation: android.view.animation.Animation) = onEnd()
}

/** Runs [onEnd], if any, when a view animation ends. */
class OptionalAnimationEndListener(private val view: View, private val onEnd: (() -> Unit)?) :
    android.view.animation.Animation.AnimationListener {
    override fun onAnimationStart(animation: android.view.animation.Animation) {}
    override fun onAnimationRepeat(animation: android.view.animation.Animation) {}
    override fun onAnimationEnd(animation: android.view.animation.Animation) {
        onEnd?.invoke()
    }
}

/** Turns the allow button back on once the subtitles have changed. */
class EnableAllowButtonCallback(private val view: View) : () -> Unit {
    override fun invoke() {
        view.findViewById<View>(R.id.allow_button)?.isEnabled = true
    }
}

/** A tap on the sponsor's image is an interaction with the call to action. */
class SponsorClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        v.performHapticFeedback(android.view.HapticFeedbackConstants.KEYBOARD_TAP)
    }
}
