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
