package com.mellabex.arsdk.core

import com.mellabex.arsdk.ui.views.PinchTipView

/** Hides the pinch tip once it has been shown long enough. */
class HideTipRunnable(private val view: PinchTipView) : Runnable {
    override fun run() = view.hideTip()
}

/** Hands video playback errors to the share view. */
class VideoErrorHandler(private val view: com.mellabex.arsdk.ui.views.ShareMediaView) {
    fun onError(mediaPlayer: android.media.MediaPlayer, what: Int, extra: Int): Boolean =
        view.onVideoError(mediaPlayer, what, extra)
}

class VideoErrorListener(private val handler: VideoErrorHandler) : android.media.MediaPlayer.OnErrorListener {
    override fun onError(mediaPlayer: android.media.MediaPlayer, what: Int, extra: Int): Boolean =
        handler.onError(mediaPlayer, what, extra)
}
