package com.mellabex.arsdk.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.mellabex.arsdk.ui.views.initialization.LoadingView
import com.mellabex.arsdk.ui.views.initialization.PermissionsView
import java.util.concurrent.CompletableFuture

/**
 * The loading screens before an experience: a loading view with the download progress and the
 * camera permission prompt. Once the experience is ready and the camera may be used, the
 * experience screen starts and this one closes. Subclasses feed the state machine with what the
 * loading reports.
 */
abstract class BaseExperienceActivity : AppCompatActivity() {

    enum class LoadingState { Progress, Ready, Error }

    enum class Event { Cancelled, JsonFetched, Prefetched }

    /** The loading view's state; each update refreshes the screen. */
    inner class StateHolder {
        var state = LoadingState.Progress
            private set

        fun update(newState: LoadingState) {
            state = newState
            when (newState) {
                LoadingState.Progress -> refreshLoadingViews()
                LoadingState.Ready -> tryStartExperience()
                LoadingState.Error -> loadingView.stopAllAnimations()
            }
        }
    }

    /** Turns loading events into the screen's next step. */
    inner class StateMachine {
        fun dispatch(event: Event) {
            when (event) {
                Event.Cancelled -> {
                    cancelled = true
                    finish()
                }
                Event.JsonFetched -> {
                    experienceLoaded = true
                    bindExperience()
                }
                Event.Prefetched -> {
                    experienceReady = true
                    stateHolder.update(LoadingState.Ready)
                }
            }
        }
    }

    val stateHolder = StateHolder()
    val stateMachine = StateMachine()

    /** The experience being loaded, from its JSON. */
    var currentExperience: ARExperience? = null
    var experience: ARExperience?
        get() = currentExperience
        set(value) {
            currentExperience = value
        }

    var experienceLoaded = false
    var experienceReady = false
    var prefetchDone = false
    var assetsCached = false
    var cachedCheckFuture: CompletableFuture<Boolean>? = null

    /** Completed when the experience may start (dependent loading waits for its proceed broadcast). */
    var startExperience: CompletableFuture<Boolean>? = null

    /** What the last state change did, to be applied again when the screen comes back. */
    var lastStateAction: (() -> Unit)? = null

    /** What to do when the user leaves the loading screen (the cancel result). */
    var pendingAction: (() -> Unit)? = null

    private var cancelled = false
    private var started = false
    private var progress = 0f

    protected lateinit var loadingView: LoadingView
    protected lateinit var permissionsView: PermissionsView

    /** The intent of the experience screen. */
    open fun getExperienceIntent(): Intent = createExperienceIntent()

    open fun createExperienceIntent(): Intent = throw UnsupportedOperationException("No experience to start")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        loadingView = LoadingView(this)
        permissionsView = PermissionsView(this)
        root.addView(loadingView)
        root.addView(permissionsView)
        setContentView(root)
        loadingView.setOnCancelListener { cancel() }
        if (!cameraGranted()) {
            permissionsView.show(null, { cancel() })
        }
    }

    override fun onResume() {
        super.onResume()
        lastStateAction?.invoke()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        cancel()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionsView.refreshPermissionState()
        if (cameraGranted()) {
            permissionsView.hideAndThen { tryStartExperience() }
        }
    }

    /** Shows the experience's loading look: its sponsor image while it downloads. */
    fun bindExperience() {
        val experience = currentExperience ?: return
        loadingView.showSponsor(experience.marqueeImage, experience.uid) { refreshProgressViews() }
    }

    fun refreshLoadingViews() {
        loadingView.visibility = if (started) android.view.View.GONE else android.view.View.VISIBLE
    }

    fun refreshProgressViews() {
        loadingView.captionEllipsisText.text = "${(progress * 100).toInt()}%"
    }

    fun updateProgress(value: Float = progress) {
        setExperienceProgress(value)
    }

    fun setExperienceProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
        refreshProgressViews()
    }

    private fun cameraGranted() =
        checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    private fun cancel() {
        val action = pendingAction
        if (action != null) action() else {
            setResult(Activity.RESULT_CANCELED, Intent())
            stateMachine.dispatch(Event.Cancelled)
        }
    }

    /** Starts the experience screen once it is ready, allowed and not waited for elsewhere. */
    private fun tryStartExperience() {
        if (started || cancelled || stateHolder.state != LoadingState.Ready || !cameraGranted()) return
        val waiting = startExperience
        if (waiting != null && !waiting.isDone) {
            waiting.thenAccept { if (it) runOnUiThread { tryStartExperience() } }
            return
        }
        started = true
        startActivity(getExperienceIntent(), transitions.makeOptions(this))
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /** The transition between the SDK's screens. */
        @JvmStatic
        val transitions = Transitions

        object Transitions {
            fun makeOptions(context: Context): Bundle? = ActivityTransitions.optionsBundle(context)
        }
    }
}
