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

/** The allow button: asks for the camera first, then for the microphone. */
class AllowClickListener(
    private val view: com.mellabex.arsdk.ui.views.initialization.PermissionsView,
    private val cameraStatus: AppState.PermissionState,
    private val audioStatus: AppState.PermissionState
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        v.isEnabled = false
        view.requestCameraPermission()
    }
}

/** After the subtitle is hidden, the "denied" subtitle shows; then the button may come back. */
class SubtitleAnimationCallback(
    private val view: com.mellabex.arsdk.ui.views.initialization.PermissionsView,
    private val buttonCallback: kotlin.jvm.internal.Ref.ObjectRef<EnableAllowButtonCallback?>
) : () -> Unit {
    override fun invoke() {
        view.showView(view.findViewById(com.mellabex.arsdk.R.id.subtitle_denied), buttonCallback.element)
    }
}

/** After the "denied" subtitle is hidden, the normal subtitle shows; then the button may come back. */
class DeniedSubtitleCallback(
    private val view: com.mellabex.arsdk.ui.views.initialization.PermissionsView,
    private val buttonCallback: kotlin.jvm.internal.Ref.ObjectRef<EnableAllowButtonCallback?>
) : () -> Unit {
    override fun invoke() {
        view.showView(view.findViewById(com.mellabex.arsdk.R.id.subtitle), buttonCallback.element)
    }
}

/** Completes the consumer's future with the loaded bitmap. */
class BitmapSuccessFunction<T>(private val consumer: com.mellabex.arsdk.api.ImageFileConsumer<T>) : java.util.function.Consumer<android.graphics.Bitmap> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(bitmap: android.graphics.Bitmap) {
        consumer.future.complete(bitmap as T)
    }
}

/** Fails the consumer's future with the load error. */
class ImageLoadErrorFunction<T>(private val consumer: com.mellabex.arsdk.api.ImageFileConsumer<T>) : java.util.function.Function<Throwable, Void?> {
    override fun apply(error: Throwable): Void? {
        consumer.future.completeExceptionally(error)
        return null
    }
}

