/*
 * Shows a full-screen overlay that asks for camera and, when the app's manifest requests it,
 * microphone access, then tracks the results and reports changes as metrics. show() sets the
 * callbacks, fades the overlay in and calls refreshPermissionState(), which reads the current
 * permissions, notifies listeners and lays out the icons, texts and buttons. Each element enters
 * and leaves through showView() and hideView(), which stagger the animation by the element's
 * height on screen and keep shownViews and hidingViews up to date. hideAndThen() hides every shown
 * element, and once shownViews is empty it fades the whole overlay out and resets it. The main
 * text is split into one view per line by a pre-draw pass, so each line animates on its own.
 */
package com.mellabex.arsdk.ui.views.initialization

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat

import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.AppState.PermissionState
import com.mellabex.arsdk.core.AllowClickListener
import com.mellabex.arsdk.core.AssetFile
import com.mellabex.arsdk.core.BitmapLoader
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.DeniedSubtitleCallback
import com.mellabex.arsdk.core.EnableAllowButtonCallback
import com.mellabex.arsdk.core.ImageCategory
import com.mellabex.arsdk.core.ImageSource
import com.mellabex.arsdk.core.OpenSettingsClickListener
import com.mellabex.arsdk.core.OptionalAnimationEndListener
import com.mellabex.arsdk.core.PreDrawListener
import com.mellabex.arsdk.core.SubtitleAnimationCallback
import com.mellabex.arsdk.core.UserDefaultsManager
import com.mellabex.arsdk.api.metrics.ARDevice
import com.mellabex.arsdk.api.metrics.AREventType
import com.mellabex.arsdk.api.metrics.ARMetrics

import java.util.HashSet

import kotlin.jvm.internal.Ref

import shared.outline.common.log.Outlines

/**
 * A FrameLayout overlay that holds the permission UI. It keeps per-element animation state in
 * shownViews and hidingViews, plus queued callbacks that run once the overlay is hidden.
 */
@RequiresApi(Build.VERSION_CODES.N)
class PermissionsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Adapts an optional lambda to Animation.AnimationListener, calling it only when the animation
     * ends.
     */
    class CallbackAnimationListener(private val callback: (() -> Unit)?) : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            callback?.invoke()
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }

        override fun onAnimationStart(animation: Animation?) {

        }
    }

    /**
     * True while hideAndThen() is fading elements out. While it is set, refreshPermissionState()
     * does not rebuild the UI and later hideAndThen() calls are queued.
     */
    private var animating: Boolean = false
    /**
     * Set by show() and invoked by runPendingCallbacks(), so it fires on every reset and hide, not
     * only once.
     */
    private var onHidden: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    /**
     * Tracks whether preDrawListener is attached, so removal is never attempted twice and a new
     * registration replaces the old one.
     */
    private var preDrawRegistered: Boolean = false
    private val preDrawListener = PreDrawListener(::preDraw)
    /**
     * The last HTML string given to main_text. updateDeniedText() skips rebuilding the line views
     * when the text is unchanged.
     */
    private var lastHtml: String? = null
    private var showTryAgain: Boolean = false
    private var awaitingAudioRequest: Boolean = false
    /**
     * Makes sure the "displayed" or "already denied" metric is logged once per show() while the
     * overlay is hidden.
     */
    private var firstShow: Boolean = false
    /**
     * Set when a request is made, so the next refresh logs a metric even if the stored previous
     * state is Unknown.
     */
    private var cameraRequested: Boolean = false
    private var audioRequested: Boolean = false
    private val defaults: UserDefaultsManager = UserDefaultsManager(context)
    var accentColor: Int = context.getColor(R.color.default_accent_color)
    private val cameraCallbacks = mutableListOf<() -> Unit>()
    private val cameraListeners = mutableListOf<(AppState.PermissionState) -> Unit>()
    private val audioListeners = mutableListOf<(AppState.PermissionState) -> Unit>()
    private val fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein)
    private val elementShowAnimation = R.anim.permissions_element_show
    private val elementHideAnimation = R.anim.permissions_element_hide
    /**
     * Views whose hide animation is still running. showView() uses this to reverse a hide in
     * progress, and hideView() uses it to ignore repeated hides.
     */
    private val hidingViews: HashSet<View> = hashSetOf()
    /**
     * Views that are shown or still fading out. The overlay-level fade-out starts only when this
     * set is empty.
     */
    private val shownViews: HashSet<View> = hashSetOf()
    /**
     * Callbacks from hideAndThen() that wait until every element has been hidden.
     */
    private val pendingCallbacks: MutableList<() -> Unit> = mutableListOf()

    init {
        // Inflates the layout into this FrameLayout, so every findViewById below looks up children
        // of this overlay.
        View.inflate(context, R.layout.ar_permissions_view, this)

        firstShow = true

        // Cancel logs the metric before calling the handler given to the latest show(). Before any
        // show() the handler is null, so only the metric is logged.
        findViewById<Button>(R.id.cancel_button).setOnClickListener {
            ARMetrics.logEvent(AREventType.arPermissionScreenCanceled, false)
            onCancel?.invoke()
        }

        // Starts fully hidden and INVISIBLE, so the first show() takes the fade-in branch.
        resetState()
    }

    /**
     * Records that a camera request happened, both for the next refresh metric and in the
     * preference that cameraStatus() uses to tell "never asked" from "permanently denied".
     */
    fun requestCameraPermission() {
        cameraRequested = true
        defaults.preferences.edit()
            .putBoolean("USER_HAS_BEEN_ASKED_FOR_CAMERA_PERMISSIONS_ONCE", true)
            .apply()
        // Fails with a NullPointerException when the context chain holds no Activity. The request
        // code is 0 for both camera and audio requests.
        findActivity(this.context)!!.requestPermissions(arrayOf(Manifest.permission.CAMERA), 0)
        // The callbacks run as soon as the request is issued, not when the user answers. The list
        // is copied first so a callback can change cameraCallbacks while it is being iterated.
        cameraCallbacks.toList().forEach { it.invoke() }
    }

    private fun requestAudioPermission() {
        audioRequested = true
        defaults.setVideoRecordingPermissionsStatus(true)
        findActivity(this.context)!!.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 0)
    }

    fun resetState() {
        findViewById<ImageView>(R.id.logo_placeholder).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.camera_icon_container).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.camera_denied_icon).visibility = View.INVISIBLE
        // The mic container is changed only when VISIBLE, so a GONE container (app without audio
        // permission) stays GONE.
        if (findViewById<RelativeLayout>(R.id.mic_icon_container).visibility == View.VISIBLE) {
            findViewById<RelativeLayout>(R.id.mic_icon_container).visibility = View.INVISIBLE
        }
        findViewById<ImageView>(R.id.mic_denied_icon).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.subtitle).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.subtitle_denied).visibility = View.INVISIBLE

        findViewById<Button>(R.id.allow_button).visibility = View.INVISIBLE
        findViewById<Button>(R.id.cancel_button).visibility = View.INVISIBLE

        // Any pending line-splitting pass is dropped along with the line views removed below.
        removePreDrawListener()

        animating = false

        clearAnimation()

        // Stops running element animations before the set is cleared. Otherwise their end
        // listeners could later change visibility and the sets of a reset overlay.
        shownViews.forEach { it.clearAnimation() }
        shownViews.clear()

        // Flushes queued hideAndThen() callbacks and onHidden, so no caller waits on an overlay
        // that has been reset.
        runPendingCallbacks()

        findViewById<LinearLayout>(R.id.main_text_container).removeAllViews()
        lastHtml = null

        visibility = View.INVISIBLE

        findViewById<LinearLayout>(R.id.main_text_container).removeAllViews()
    }

    /**
     * Copies and clears the list before invoking, so a callback that calls hideAndThen() again is
     * queued for the next hide instead of running in this loop. onHidden is invoked even when the
     * list is empty.
     */
    fun runPendingCallbacks() {
        val callbacks = pendingCallbacks.toList()
        pendingCallbacks.clear()
        callbacks.forEach { it.invoke() }

        onHidden?.invoke()
    }

    /**
     * Reads both permissions, logs changes against the stored previous states, and either starts
     * the audio request or notifies the listeners and rebuilds the UI. It throws
     * UnsupportedOperationException when no Activity hosts the view.
     */
    fun refreshPermissionState() {
        val activity = findActivity(context) ?: throw UnsupportedOperationException()
        val audioPermissionStatus = audioStatus(activity, defaults)
        val cameraPermissionStatus = cameraStatus(activity, defaults)

        // Maps the stored int back to a PermissionState by its value. A missing key yields
        // Unknown, and an int matching no state logs an assertion (when debug logging is on) and
        // also falls back to Unknown.
        val previousCameraPermissionStatus = defaults.preferences.getInt("PREVIOUS_CAMERA_PERMISSION", AppState.PermissionState.Unknown.value).let {
            AppState.PermissionState.values().indexOfFirst { s -> it == s.value }.let { index ->
                if (index >= 0) {
                    AppState.PermissionState.values()[index]
                } else {
                    null
                }
            } ?: run {
                val message = "DevicePermission out of range $it"
                if (DebugLog.enabled) {
                    Outlines.logAssertion(message)
                }
                AppState.PermissionState.Unknown
            }
        }

        // Logs when a known previous state differs from the current one, or when a request was
        // made since the last refresh. For example, a stored Denied with a current Granted logs
        // dev_prev_perm=false and dev_perm=true. The state is stored only when logged, so it stays
        // Unknown until the first request.
        if (previousCameraPermissionStatus != PermissionState.Unknown && cameraPermissionStatus != previousCameraPermissionStatus
            || cameraRequested) {
            val metadata: MutableMap<String, Any> = mutableMapOf("dev_type" to ARDevice.Camera.asString())
            if (previousCameraPermissionStatus != PermissionState.Unknown)
                metadata["dev_prev_perm"] = previousCameraPermissionStatus == PermissionState.Granted
            metadata["dev_perm"] = cameraPermissionStatus == PermissionState.Granted
            ARMetrics.logEvent(AREventType.arPerm, false, extraParams = metadata)

            // Stores the current state so the next refresh compares against it, and clears the
            // request flag so the same request is not logged twice.
            defaults.preferences.edit().putInt("PREVIOUS_CAMERA_PERMISSION", cameraPermissionStatus.value).apply()

            cameraRequested = false
        }

        // Same decoding and logging as for the camera above, using the audio preference key and
        // the microphone device type.
        val previousAudioPermissionStatus = defaults.preferences.getInt("PREVIOUS_AUDIO_PERMISSION", AppState.PermissionState.Unknown.value).let {
            AppState.PermissionState.values().indexOfFirst { s -> it == s.value }.let { index ->
                if (index >= 0) {
                    AppState.PermissionState.values()[index]
                } else {
                    null
                }
            } ?: run {
                val message = "DevicePermission out of range $it"
                if (DebugLog.enabled) {
                    Outlines.logAssertion(message)
                }
                AppState.PermissionState.Unknown
            }
        }

        if (previousAudioPermissionStatus != PermissionState.Unknown && audioPermissionStatus != previousAudioPermissionStatus
            || audioRequested) {
            val metadata: MutableMap<String, Any> = mutableMapOf("dev_type" to ARDevice.Microphone.asString())
            if (previousAudioPermissionStatus != PermissionState.Unknown)
                metadata["dev_prev_perm"] = previousAudioPermissionStatus == PermissionState.Granted
            metadata["dev_perm"] = audioPermissionStatus == PermissionState.Granted
            ARMetrics.logEvent(AREventType.arPerm, false, extraParams = metadata)

            defaults.preferences.edit().putInt("PREVIOUS_AUDIO_PERMISSION", audioPermissionStatus.value).apply()

            audioRequested = false
        }

        // Once the camera is granted and audio is still missing, the audio request starts and the
        // method returns early. Listeners and the UI update on a later refresh, after the audio
        // answer.
        if (awaitingAudioRequest && cameraPermissionStatus == PermissionState.Granted && audioPermissionStatus != PermissionState.Granted) {
            requestAudioPermission()
            awaitingAudioRequest = false
            return
        }

        // Copies are iterated so a listener can remove itself during the call. Audio listeners are
        // always called before camera listeners.
        audioListeners.toList().forEach { it.invoke(audioPermissionStatus) }
        cameraListeners.toList().forEach { it.invoke(cameraPermissionStatus) }

        // The UI is rebuilt only when no hide is running and the overlay is visible, and only
        // while the camera is not granted. A granted camera leaves the current layout as it is.
        if (!animating && visibility == View.VISIBLE) {
            if (cameraPermissionStatus != PermissionState.Granted) {
                // A permanent denial of either the camera or the microphone switches the whole
                // screen to the open-settings mode.
                val isPermanentlyDenied = cameraPermissionStatus == PermissionState.PermanentlyDenied ||
                        audioPermissionStatus == PermissionState.PermanentlyDenied

                if (firstShow) {
                    ARMetrics.logEvent(if (isPermanentlyDenied) AREventType.arPermissionScreenAlreadyDenied else AREventType.arPermissionScreenDisplayed, false)

                    firstShow = false
                }

                // The allow button gets a new listener on every refresh, so its action always
                // matches the latest states passed here.
                findViewById<Button>(R.id.allow_button).setOnClickListener(
                    if (isPermanentlyDenied) OpenSettingsClickListener(
                        this
                    ) else AllowClickListener(this, cameraPermissionStatus, audioPermissionStatus)
                )

                // A shared holder handed to the subtitle hide callbacks. It holds an
                // EnableAllowButtonCallback only when the allow button is currently disabled, and
                // null otherwise.
                val callbackRef = Ref.ObjectRef<EnableAllowButtonCallback?>()
                callbackRef.element = null
                if (!findViewById<Button>(R.id.allow_button).isEnabled) {
                    callbackRef.element = EnableAllowButtonCallback(this)
                }

                showView(findViewById<AppCompatImageView>(R.id.logo_placeholder), null)

                // In settings mode the normal subtitle leaves. Otherwise its text is set and the
                // denied subtitle leaves. The hide callback runs at once if that view is already
                // invisible.
                if (isPermanentlyDenied) {
                    findViewById<TextView>(R.id.subtitle).let {
                        hideView(it, SubtitleAnimationCallback(this, callbackRef))
                    }
                } else {
                    findViewById<TextView>(R.id.subtitle).text = if (showTryAgain) context.getString(R.string.oath__try_again_to_continue) else context.getString(R.string.oath__permission_tap_allow)

                    findViewById<TextView>(R.id.subtitle_denied).let {
                        hideView(it, DeniedSubtitleCallback(this, callbackRef))
                    }
                }

                // Denied markers appear only in settings or try-again mode, and only on a device
                // that is not granted. The mic marker is touched only when the app requests audio.
                if (!isPermanentlyDenied && !showTryAgain) {
                    findViewById<ImageView>(R.id.camera_denied_icon).let { hideView(it, null) }
                    findViewById<ImageView>(R.id.mic_denied_icon).let { hideView(it, null) }
                } else {
                    findViewById<ImageView>(R.id.camera_denied_icon).let {
                        if (cameraPermissionStatus != PermissionState.Granted) {
                            showView(it, null)
                        } else {
                            hideView(it, null)
                        }
                    }

                    appRequestsAudio(context).let { audio ->
                        if (audio) {
                            findViewById<ImageView>(R.id.mic_denied_icon).let {
                                if (audioPermissionStatus != PermissionState.Granted) {
                                    showView(
                                        it,
                                        null
                                    )
                                } else {
                                    hideView(
                                        it,
                                        null
                                    )
                                }
                            }
                        }
                    }
                }

                findViewById<RelativeLayout>(R.id.camera_icon_container).let { showView(it, null) }

                if (appRequestsAudio(context)) {
                    findViewById<RelativeLayout>(R.id.mic_icon_container).let { showView(it, null) }
                } else {
                    // Without audio in the manifest the mic container is GONE rather than
                    // INVISIBLE, so the layout closes the gap and hideAndThen() skips it.
                    findViewById<RelativeLayout>(R.id.mic_icon_container).visibility = View.GONE
                }

                // Settings mode and try-again mode share the "denied" wording and colours.
                updateDeniedText(isPermanentlyDenied || showTryAgain)

                // Buttons are made visible directly instead of through showView(), so they are not
                // added to shownViews and do not hold up the overlay fade-out.
                findViewById<Button>(R.id.allow_button).let { allowButton ->
                    allowButton.clearAnimation()
                    allowButton.visibility = View.VISIBLE
                }

                findViewById<Button>(R.id.cancel_button).let { cancelButton ->
                    cancelButton.clearAnimation()
                    cancelButton.visibility = View.VISIBLE
                }

                // Icons use the fixed denied tint in the denied modes and the configurable
                // accentColor otherwise. The allow button always uses accentColor.
                val tintColor = if (isPermanentlyDenied || showTryAgain) context.getColorStateList(
                    R.color.permissions_icons_permanently_denied_tint_color
                ) else ColorStateList.valueOf(accentColor)

                findViewById<ImageView>(R.id.camera_icon).imageTintList = tintColor
                findViewById<ImageView>(R.id.mic_icon).imageTintList = tintColor

                findViewById<Button>(R.id.allow_button).backgroundTintList = ColorStateList.valueOf(accentColor)
                findViewById<Button>(R.id.allow_button).text = when {
                    isPermanentlyDenied -> context.getString(R.string.oath__open_settings)
                    showTryAgain -> context.getString(R.string.oath__try_again)
                    else -> context.getString(R.string.oath__permission_positive_button)
                }
            }
        }
    }

    /**
     * Safe to call at any time. It detaches preDrawListener only if it is registered.
     */
    fun removePreDrawListener() {
        if (preDrawRegistered) {
            viewTreeObserver.removeOnPreDrawListener(preDrawListener)
            preDrawRegistered = false
        }
    }

    /**
     * A view that is visible and not mid-hide is left alone. A view that is mid-hide has its hide
     * cancelled and is animated back in. The start offset delays lower views longer.
     */
    fun showView(view: View, callback: (() -> Unit)?) {
        if (view.visibility == View.VISIBLE && view !in hidingViews)
            return

        view.clearAnimation()
        view.visibility = View.VISIBLE

        val fraction = computeOffsetFraction(view, hiding = false)
        val animation = AnimationUtils.loadAnimation(context, elementShowAnimation)
        // The delay is the animation's duration times the fraction. With a 300 ms duration and a
        // fraction of 0.25, the animation starts after 75 ms.
        animation.startOffset = (animation.duration * fraction).toLong()

        animation.setAnimationListener(CallbackAnimationListener(callback))

        view.clearAnimation()
        view.startAnimation(animation)

        // Moves the view from hiding to shown, so a later hideAndThen() hides it again.
        hidingViews.remove(view)
        shownViews.add(view)
    }

    // Fraction of the screen height used to stagger element animations by vertical position.
    fun computeOffsetFraction(view: View, hiding: Boolean): Float {
        // contentViewPos is never filled, so the offset subtracted below is zero and the position
        // used is the view's own y in the window.
        val contentViewPos = IntArray(2)
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels


        val rootViewPosition = IntArray(2)
        view.getLocationInWindow(rootViewPosition)

        val relativeYPosition = rootViewPosition[1] - contentViewPos[1]
        // When showing, the fraction is the top edge over the screen height. With a 2000 px screen
        // and a view at y=500, that is 0.25, so lower elements appear later.
        val relativeYPositionPercent = (relativeYPosition.toFloat() / screenHeight.toFloat())

        return when {
            // When hiding, the fraction is the distance below the bottom edge over the screen
            // height. For the same view with a height of 100, that is 1 - 600/2000 = 0.7, so lower
            // elements leave first.
            hiding -> 1f - (relativeYPosition + view.height).toFloat() / screenHeight.toFloat()
            else -> relativeYPositionPercent
        }
    }

    /**
     * Does nothing if the view is already being hidden, so a second callback passed for it is
     * never called.
     */
    fun hideView(view: View, callback: (() -> Unit)?) {
        if (view in hidingViews)
            return

        // An already-hidden view finishes at once: it is dropped from shownViews and its callback
        // runs synchronously.
        if (view.visibility != View.VISIBLE) {
            shownViews.remove(view)
            callback?.invoke()
            return
        }

        val animation = AnimationUtils.loadAnimation(context, elementHideAnimation)

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            // The view becomes INVISIBLE only when the animation ends. It leaves both sets before
            // the callback runs, so checkAllElementsHidden() sees the updated shownViews.
            override fun onAnimationEnd(animation: Animation?) {
                view.visibility = View.INVISIBLE
                hidingViews.remove(view)
                shownViews.remove(view)
                callback?.invoke()
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })

        val fraction = computeOffsetFraction(view, true)
        animation.startOffset = (animation.duration * fraction).toLong()

        hidingViews += view

        view.clearAnimation()
        view.startAnimation(animation)
    }

    /**
     * Acts only when every shown element has finished hiding. It then fades the overlay out with
     * HideInterpolator and resets it when the fade ends.
     */
    private fun checkAllElementsHidden() {
        if (shownViews.isEmpty()) {
            fadeInAnimation.interpolator = HideInterpolator()
            fadeInAnimation.setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    clearAnimation()
                    visibility = View.INVISIBLE
                    animating = false
                    resetState()
                }

                override fun onAnimationStart(animation: Animation?) {}
            })
            startAnimation(fadeInAnimation)

            // Queued callbacks run when the overlay fade starts, not when it ends. resetState() at
            // the end of the fade calls runPendingCallbacks() again.
            runPendingCallbacks()
        }
    }

    /**
     * While a hide is running, the callback joins the queue. On a hidden overlay it runs at once
     * together with onHidden. Otherwise it is queued until every element has faded out.
     */
    fun hideAndThen(callback: () -> Unit) {
        if (animating) {
            pendingCallbacks += callback
            return;
        }

        if (visibility != View.VISIBLE) {
            callback.invoke();
            onHidden?.invoke()
            return;
        }
        animating = true

        pendingCallbacks += callback

        // Each shown element gets the completion check as its callback. The last one to finish
        // triggers the overlay fade.
        shownViews.forEach {
            hideView(it) {
                checkAllElementsHidden()
            }
        }

        // Fixed elements are hidden too. For those already in shownViews, the early return in
        // hideView() keeps the callback given above.
        findViewById<AppCompatImageView>(R.id.logo_placeholder).let { logoPlaceholder -> hideView(logoPlaceholder, null) }
        findViewById<Button>(R.id.allow_button).let { allowButton -> hideView(allowButton, null) }
        findViewById<Button>(R.id.cancel_button).let { cancelButton -> hideView(cancelButton, null) }
        findViewById<RelativeLayout>(R.id.camera_icon_container).let { cameraIcon -> hideView(cameraIcon, null) }
        if (findViewById<RelativeLayout>(R.id.mic_icon_container).visibility != View.GONE) {
            findViewById<RelativeLayout>(R.id.mic_icon_container).let { micIcon -> hideView(micIcon, null) }
        }
        findViewById<TextView>(R.id.subtitle_denied).let { subtitle -> hideView(subtitle, null) }
        findViewById<ImageView>(R.id.camera_denied_icon).let { deniedIcon -> hideView(deniedIcon, null) }
        findViewById<ImageView>(R.id.mic_denied_icon).let { deniedIcon -> hideView(deniedIcon, null) }
        findViewById<TextView>(R.id.subtitle).let { subtitle -> hideView(subtitle, null) }
        // Handles the case where nothing was in shownViews, in which the overlay fades out right
        // away.
        checkAllElementsHidden()
    }

    /**
     * Picks one of four HTML texts by denied mode and by whether audio is requested, fills in the
     * colour placeholders, and rebuilds the line views only when the result changed.
     */
    fun updateDeniedText(isPermanentlyDenied: Boolean) {
        val requestsAudio = appRequestsAudio(context)
        val text = (if (isPermanentlyDenied) {
            if (requestsAudio) context.getString(R.string.oath__permissions_main_html_text_permanently_denied) else context.getString(R.string.oath__permissions_main_html_text_permanently_denied_camera_only)
        } else {
            if (requestsAudio) context.getString(R.string.oath__permissions_main_html_text) else context.getString(R.string.oath__permissions_main_html_text_camera_only)
        }).replace("permanently_denied_accent_color", String.format("%08X", context.getColor(R.color.permissions_permanently_denied_accent_color)).substring(2)).replace("accent_color", String.format("%08X", accentColor).substring(2))
        if (lastHtml != text) {
            lastHtml = text

            // Old line views are dropped from shownViews so a pending hideAndThen() does not wait
            // for views that are about to be removed.
            for (index in 0 until findViewById<LinearLayout>(R.id.main_text_container).childCount) {
                shownViews.remove(findViewById<LinearLayout>(R.id.main_text_container).getChildAt(index))
            }

            findViewById<LinearLayout>(R.id.main_text_container).removeAllViews()
            findViewById<TextView>(R.id.main_text).let { textView ->
                textView.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            }

            // Registers a fresh pre-draw pass that splits the newly set text into lines after
            // layout.
            removePreDrawListener()
            preDrawRegistered = true
            viewTreeObserver.addOnPreDrawListener(preDrawListener)
        }
    }

    /**
     * Callbacks are replaced on every call. The fade-in runs only when the view was hidden, and
     * `function` then runs through OptionalAnimationEndListener. Otherwise it runs immediately.
     */
    fun show(assetFile: AssetFile?, onCancelClicked: () -> Unit, function: (() -> Unit)? = null, onHidden: (() -> Unit)? = null) {
        // Callbacks are replaced on every call, so only the latest cancel and hidden handlers are
        // kept.
        this.onCancel = onCancelClicked
        this.onHidden = onHidden

        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
            firstShow = true

            fadeInAnimation.interpolator = AccelerateInterpolator()
            fadeInAnimation.setAnimationListener(OptionalAnimationEndListener(this, function))
            startAnimation(fadeInAnimation)

            // Clears any hide state. A fade-out still running from hideAndThen() would otherwise
            // block the UI rebuild in refreshPermissionState().
            animating = false
        } else {
            function?.invoke()
        }

        // The logo is cleared on every show, so a missing or absent asset leaves no logo from an
        // earlier show.
        findViewById<AppCompatImageView>(R.id.logo_placeholder).setImageDrawable(null)

        if (assetFile != null) {
            when (val source = assetFile.imageSource) {
                is ImageSource.CachedFileAsset -> {
                    // Only a cached file that exists is decoded. Any other image source leaves the
                    // logo empty.
                    if (source.cacheFile.exists()) {
                        BitmapLoader.loadBitmap(
                            resources,
                            source.cacheFile.absolutePath,
                            ImageCategory.PermissionsLogo
                        ).let {
                            findViewById<AppCompatImageView>(R.id.logo_placeholder).setImageBitmap(
                                it
                            )
                        }
                    }
                }
            }
        }

        // Runs last, after visibility is set, so the UI build branch in refreshPermissionState()
        // can run.
        refreshPermissionState()
    }

    // Splits the measured main text into one view per line so the lines can be animated separately.
    private fun preDraw(): Boolean {
        // Runs across several draw passes: it waits for a laid-out text, then builds the line
        // views, then animates them in.
        val textView = findViewById<TextView>(R.id.main_text)

        val lineCount = textView.lineCount

        // No lines means main_text has not been laid out yet, so another layout is requested and
        // this pass returns false.
        if (lineCount == 0) {
            requestLayout()
        } else if (findViewById<LinearLayout>(R.id.main_text_container).childCount != 0) {
            for (index in 0 until findViewById<LinearLayout>(R.id.main_text_container).childCount) {
                val child = findViewById<LinearLayout>(R.id.main_text_container).getChildAt(index)
                showView(child, null)
            }

            removePreDrawListener()
            return true
        } else {
            // Each line keeps the spans of its slice of the text, but it gets the fixed
            // permissions text colour and main_text's size in pixels.
            for (line in 0 until findViewById<TextView>(R.id.main_text).lineCount) {
                val start = findViewById<TextView>(R.id.main_text).layout.getLineStart(line)
                val end = findViewById<TextView>(R.id.main_text).layout.getLineEnd(line)

                val subString = findViewById<TextView>(R.id.main_text).text.subSequence(start, end)

                val lineTextView = TextView(context).also {
                    it.text = subString
                    it.setTextColor(context.getColor(R.color.permissions_text_color))
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, findViewById<TextView>(R.id.main_text).textSize)
                }

                findViewById<LinearLayout>(R.id.main_text_container).addView(lineTextView)

                if (line != 0) {
                    val lineLayoutParams = lineTextView.layoutParams as LinearLayout.LayoutParams
                    // Every line after the first gets a -4 dp top margin to pull the lines closer
                    // together.
                    val margin = -4f
                    lineLayoutParams.topMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        margin,
                        resources?.displayMetrics
                    ).toInt()
                    lineTextView.layoutParams = lineLayoutParams
                }

                // Lines start invisible so showView() can fade them in on the next pass.
                lineTextView.visibility = View.INVISIBLE
            }

            requestLayout()
        }

        return false
    }

    // Walks the context wrappers up to the hosting activity.
    private fun findActivity(ctx: Context): Activity? {
        // Returns the first Activity found while unwrapping ContextWrapper layers, or null if the
        // chain ends without one.
        var context = ctx
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    // Whether the app declares the microphone permission in its manifest.
    private fun appRequestsAudio(context: Context): Boolean {
        // Scans the package's declared permissions for RECORD_AUDIO. A missing package name or
        // package info makes it return false, and the lookup failure also logs an assertion when
        // debug logging is on.
        return try {
            val packageName = context.packageName
            if (packageName != null) {
                val requestedPermissions = context.packageManager
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
                requestedPermissions.firstOrNull { it == Manifest.permission.RECORD_AUDIO } != null
            } else {
                false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            val message = "[ARSDK] Assertion failed"
            if (DebugLog.enabled) {
                Outlines.logAssertion(message)
            }
            false
        }
    }

    companion object PermissionChecks {
        fun cameraStatus(
            activity: Activity,
            userDefaultsManager: UserDefaultsManager
        ): AppState.PermissionState {
            // Starts from Denied and upgrades it. Granted also resets the asked flag, so a later
            // revocation is seen as a plain denial until the user is asked again.
            var status = AppState.PermissionState.Denied

            if (activity.applicationContext.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                status = PermissionState.Granted
                userDefaultsManager.preferences.edit().putBoolean(
                    "USER_HAS_BEEN_ASKED_FOR_CAMERA_PERMISSIONS_ONCE", false
                ).apply()
            } else if (userDefaultsManager.preferences.getBoolean("USER_HAS_BEEN_ASKED_FOR_CAMERA_PERMISSIONS_ONCE", false)) {
                // shouldShowRequestPermissionRationale is false both before the first request and
                // after "don't ask again". The asked flag separates the two cases, so a false
                // value after asking means PermanentlyDenied.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    status = PermissionState.PermanentlyDenied
                }
            }
            return status
        }

        fun audioStatus(
            activity: Activity,
            userDefaultsManager: UserDefaultsManager
        ): AppState.PermissionState {
            // Same decision as for the camera, reading the audio asked flag. When audio is
            // granted, setVideoRecordingPermissionsStatus(false) is called instead of writing the
            // flag directly.
            var status = AppState.PermissionState.Denied

            if (activity.applicationContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                status = PermissionState.Granted
                userDefaultsManager.setVideoRecordingPermissionsStatus(false)
            } else if (userDefaultsManager.preferences.getBoolean("USER_HAS_BEEN_ASKED_FOR_AUDIO_PERMISSIONS_ONCE", false)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                    status = PermissionState.PermanentlyDenied
                }
            }
            return status
        }
    }
}
