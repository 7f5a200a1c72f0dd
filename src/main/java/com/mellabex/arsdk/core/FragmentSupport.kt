package com.mellabex.arsdk.core

import android.content.Context
import android.content.DialogInterface
import android.database.ContentObserver
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.ar.sceneform.HitTestResult
import com.google.ar.sceneform.Scene
import com.google.ar.sceneform.rendering.EngineInstance
import java.util.concurrent.CompletableFuture

/** A carousel image as the fragment hands it on. */
typealias ImageResult = Bitmap

/** The loaded image of [entity]'s carousel item. */
@Suppress("UNUSED_PARAMETER")
fun ImageResult(entity: ObjectEntity, image: Bitmap): ImageResult = image

/** Tells listeners when the media volume changes. */
class AudioService(private val context: Context) {

    interface VolumeChangeListener {
        fun onVolumeChanged(volume: Int, maxVolume: Int)
    }

    private val listeners = ArrayList<VolumeChangeListener>()
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var lastVolume = -1

    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            if (volume == lastVolume) return
            lastVolume = volume
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            listeners.toList().forEach { it.onVolumeChanged(volume, max) }
        }
    }

    fun addVolumeChangeListener(listener: VolumeChangeListener) {
        if (listeners.isEmpty()) {
            lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer)
        }
        listeners.add(listener)
    }

    fun removeVolumeChangeListener(listener: VolumeChangeListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) context.contentResolver.unregisterContentObserver(observer)
    }
}

/**
 * Loads the environment maps that light the scene. The renderer is a stand-in here, so there is
 * nothing to upload; the loader still follows the experience's life through the sagas.
 */
class EnvironmentMapLoader(val store: Store<AppState>) {
    var subscriptions: Subscription = Subscription()
    var released = false
        private set

    fun release() {
        released = true
    }
}

class EnvironmentMapFinishHandler(private val loader: EnvironmentMapLoader) : TriggerHandler<FinishTriggerAction> {
    override fun requested(triggerAction: FinishTriggerAction, future: CompletableFuture<Unit>) {
        loader.subscriptions.unsubscribe()
        loader.release()
        future.complete(Unit)
    }
}

class EnvironmentMapRelaunchHandler(private val loader: EnvironmentMapLoader) : TriggerHandler<RelaunchTriggerAction> {
    override fun requested(triggerAction: RelaunchTriggerAction, future: CompletableFuture<Unit>) {
        loader.subscriptions.unsubscribe()
        loader.release()
        future.complete(Unit)
    }
}

/** Shows the page the experience's call to action leads to, over the experience. */
class WebViewFragment : Fragment() {

    var webView: WebView? = null
        private set

    @Suppress("UNCHECKED_CAST")
    fun store(): Store<AppState> = DebugLog.instance.serviceLocator().services[Store::class.java] as Store<AppState>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(requireContext())
        webView = view
        (store().state.experience?.details as? AppState.Experience.OverlapFragment.WebPage)?.let { view.loadUrl(it.url) }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView = null
    }
}

/** What the screen does when AR is asked for but ARCore is not ready. */
interface ArCoreSupportCallbacks {
    fun requestArCoreSupportAndSwitchTo(displayMode: AppState.Experience.DisplayMode, arCoreRequired: Boolean)
    fun waitForArCoreSupportAndSwitchTo(displayMode: AppState.Experience.DisplayMode, arCoreRequired: Boolean)
}

/**
 * Watches requests for AR: while ARCore can still be installed, the user is asked to install it;
 * while it installs, the screen waits for it.
 */
class ArCoreFlowLayout(private val callbacks: ArCoreSupportCallbacks, container: ViewGroup) {
    @Suppress("UNCHECKED_CAST")
    private val store = DebugLog.instance.serviceLocator().services[Store::class.java] as Store<AppState>

    val subscription: Subscription = store.addSideEffect({ s, action ->
        action as AugmentedRealityToggleAction
        if (!action.enabled) return@addSideEffect
        val required = s.state.experience?.experienceMode != ExperienceMode.BACK_PLACE
        when (s.state.device.arCore.availability) {
            ArCoreStatus.Installable -> callbacks.requestArCoreSupportAndSwitchTo(AppState.Experience.DisplayMode.Ar, required)
            ArCoreStatus.Installing -> callbacks.waitForArCoreSupportAndSwitchTo(AppState.Experience.DisplayMode.Ar, required)
            else -> {}
        }
    }, AugmentedRealityToggleAction::class)

    init {
        container.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) = subscription.unsubscribe()
        })
    }
}

/** The line that explains why ARCore is needed, shown over the experience while it is missing. */
class ArCoreRationaleView(container: ViewGroup) {
    val view = TextView(container.context).apply {
        setText(com.mellabex.arsdk.R.string.oath__arcore_required)
        visibility = View.GONE
    }

    init {
        container.addView(view)
    }
}

/** Runs [onCancel] when a dialog's cancel button is pressed. */
class DialogCancelListener(private val onCancel: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = onCancel()
}

/** The positive button of an alert: closes it and runs [onPositive]. */
class AlertButtonListener(
    val title: String?,
    val message: String,
    val cancelable: Boolean,
    val positiveText: String,
    private val onPositive: (() -> Unit)?,
    val onNegative: (() -> Unit)?,
    val negativeText: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        onPositive?.invoke()
    }
}

class AlertNegativeListener(private val onNegative: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        onNegative()
    }
}

/** A scene view that can show debug information about its frames and touches. */
interface DebugInfoAttachable {
    fun attachDebugInfo(debugInfoView: DebugInfoOverlay, debugContainer: FrameLayout)

    interface FrameUpdateListener {
        fun onFrameUpdated()
    }

    interface HitTestListener {
        fun onPeekTouch(hitTestResult: HitTestResult, motionEvent: MotionEvent)
    }
}

/** Writes debug lines about the scene into a text view. */
class DebugInfoOverlay(val textView: TextView, val scene: Scene) {
    private val lines = LinkedHashMap<String, String>()

    fun set(key: String, value: String) {
        lines[key] = value
        textView.text = lines.entries.joinToString("\n") { "${it.key}: ${it.value}" }
    }

    fun update(ticker: SceneTicker) = set("frames", ticker.frames.toString())
}

/** Prepares the renderer for a new scene view. */
class SceneInitializer(val context: Context) {
    init {
        EngineInstance.makeCurrent()
    }
}
