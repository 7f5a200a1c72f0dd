package com.dratemex.mobile.client.android.player.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.dratemex.mobile.client.android.SafeRunnable
import com.dratemex.mobile.client.android.analytics.events.playerui.ExperienceUpdateEvent
import com.dratemex.mobile.client.android.analytics.events.playerui.ExperienceUpdateEvent.ExperienceMode
import com.dratemex.mobile.client.android.analytics.events.playerui.FullScreenToggleEvent
import com.dratemex.mobile.client.android.analytics.events.playerui.FullScreenToggleEvent.FullScreenToggleAction
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.VDMSPlayer.EngineState
import com.dratemex.mobile.client.android.player.listeners.VDMSPlayerListener
import com.dratemex.mobile.client.android.player.ui.behaviors.BasicPlayerViewBehavior
import com.dratemex.mobile.client.android.player.ui.behaviors.NetworkAutoPlayConnectionRule.Type
import com.dratemex.mobile.client.android.player.ui.util.ActivityUtil

/**
 * Fullscreen player activity. Supports playback in landscape, seamless transition of playback to/from this activity and
 * automatic changing orientation to landscape if the device is in landscape orientation.
 */
open class FullscreenVideoActivity : FragmentActivity() {
    /**
     * Intent extra keys read in onCreate and onResume.
     */
    companion object {
        const val PLAYER_ENGINE_STATE = "EngineState"
        const val PLAYER_ID = "PLAYER_ID"
        const val MEDIA_ITEM_LIST = "MediaItemList"
        const val LAUNCH_IN_LANDSCAPE = "LaunchInLandscape"
        const val FINISH_IN_PORTRAIT = "FinishInPortrait"
        const val TARGET_ORIENTATION = "TargetOrientation"
        const val BEHAVIOR_CLASS = "BehaviorClass"
        const val NETWORK_TYPE = "NetworkType"

        /**
         * A null player stores a null PLAYER_ID.
         */
        @JvmStatic
        fun create(context: Context, player: VDMSPlayer?): Intent {
            return Intent(context, FullscreenVideoActivity::class.java)
                    .putExtra(PLAYER_ID, player?.playerId)
        }

        /**
         * Creates a new [Intent] for launching a [FullscreenVideoActivity].
         *
         * @param context            the context of the activity that is launching this [Intent]
         * @param player             the player to use for playback when this Activity is launched.
         *                           If playback has already been setup, this is the player
         *                           instance that should be used to resume playback.
         * @param launchInLandScape  true if the activity should launch in landscape,
         *                           false otherwise
         */
        @JvmStatic
        fun create(context: Context, player: VDMSPlayer?, launchInLandScape: Boolean): Intent {
            return create(context, player)
                    .putExtra(LAUNCH_IN_LANDSCAPE, launchInLandScape)
        }

        /**
         * Creates a new [Intent] for launching a [FullscreenVideoActivity].
         *
         * @param context            the context of the activity that is launching this [Intent]
         * @param player             the player to use for playback when this Activity is launched.
         *                           If playback has already been setup, this is the player
         *                           instance that should be used to resume playback.
         * @param launchInLandScape  true if the activity should launch in landscape,
         *                           false otherwise
         * @param behaviorClass      the PlayerViewBehavior class for the player associated
         *                           with the intent
         */
        @JvmStatic
        fun create(context: Context, player: VDMSPlayer?, launchInLandScape: Boolean,
                   behaviorClass: Class<out PlayerViewBehavior>?,
                   networkType: Type?): Intent {
            return create(context, player, launchInLandScape)
                    .putExtra(BEHAVIOR_CLASS, behaviorClass?.name)
                    .putExtra(NETWORK_TYPE, networkType)
        }

        /**
         * Creates a new [Intent] for launching a [FullscreenVideoActivity].
         *
         * @param context            the context of the activity that is launching this [Intent]
         * @param player             the player to use for playback when this Activity is launched.
         *                           If playback has already been setup, this is the player
         *                           instance that should be used to resume playback.
         * @param launchInLandScape  true if the activity should launch in landscape,
         *                           false otherwise
         * @param behaviorClass      the PlayerViewBehavior class for the player associated
         *                           with the intent
         * @param engineState        the [com.dratemex.mobile.client.android.player.VDMSPlayer.EngineState] of the player to be used to resume playback.
         */
        @JvmStatic
        fun create(context: Context, player: VDMSPlayer?, launchInLandScape: Boolean,
                   behaviorClass: Class<out PlayerViewBehavior>?, networkType: Type?,
                   engineState: EngineState): Intent {

            return create(context, player, launchInLandScape, behaviorClass, networkType)
                    .putExtra(PLAYER_ENGINE_STATE, getPlayerState(engineState))
        }

        /**
         * Playing is checked before paused; any other engine state maps to NONE, which onResume
         * leaves untouched.
         */
        @JvmStatic
        fun getPlayerState(engineState: EngineState): PlayerState {
            return when {
                engineState.inPlayingState() -> PlayerState.PLAYING
                engineState.inPausedState() -> PlayerState.PAUSED
                else -> PlayerState.NONE
            }
        }
    }

    enum class PlayerState {
        NONE, PLAYING, PAUSED
    }

    lateinit var playerView: PlayerView
    private var playerListener: FullscreenPlayerListener? = null
    private var orientationListener: OrientationEventListener? = null
    private var lastLoggedOrientation = OrientationEventListener.ORIENTATION_UNKNOWN
    private var lastAngle = 0
    private var finishInPortrait = false
    private var landscapeReached = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPlayerView()

        // Lets the content draw under translucent status and navigation bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.decorView.setOnSystemUiVisibilityChangeListener(SystemUiVisibilityListener(this))
        (playerView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER

        // a failure while reading the intent skips the layout setup, but the player listener is still attached
        run setupLayout@{
            val playerId: String?
            try {
                // Uses this class's loader so the custom serializable extras (network type, player
                // state) can be read back from the bundle.
                intent.setExtrasClassLoader(javaClass.classLoader)
                playerId = intent.getStringExtra(PLAYER_ID)
                val behaviorClassName = intent.getStringExtra(BEHAVIOR_CLASS)
                // A missing or differently typed extra falls back to AUTO_PLAY_WIFI.
                val networkType = intent.getSerializableExtra(NETWORK_TYPE) as? Type
                        ?: Type.AUTO_PLAY_WIFI

                val behavior = playerView.createBehavior(baseContext, null, behaviorClassName)
                // The network rule is applied only to BasicPlayerViewBehavior; other behaviors
                // keep their own.
                if (behavior is BasicPlayerViewBehavior) {
                    behavior.updateNetworkConnectionRule(networkType)
                }

                playerView.setPlayerViewBehavior(behavior)
            } catch (e: Exception) {
                TinyLoggerBase.logE("FullscreenVideoActivity", "exception processing intent", e)
                // Finishing and returning skips registration and the orientation listener, so
                // orientationListener stays null and onResume/onPause must null-check it.
                finish()
                return@setupLayout
            }
            PlayerRepository.INSTANCE.register(playerView, playerId, null)

            // Defaults to true, so an intent built without this flag still launches in landscape.
            val launchLandscape = intent.getBooleanExtra(LAUNCH_IN_LANDSCAPE, true)
            // -1 means the caller gave no target, so it is derived from the current display below.
            var targetOrientation = intent.getIntExtra(TARGET_ORIENTATION, -1)
            if (launchLandscape) {
                // dump code to detect correct landscape orientation, sans sensor
                if (targetOrientation == -1) {
                    val display = windowManager.defaultDisplay
                    val rotation = display.rotation
                    val metrics = DisplayMetrics()
                    windowManager.defaultDisplay.getMetrics(metrics)
                    val width = metrics.widthPixels
                    val height = metrics.heightPixels
                    // Detects the natural orientation: a tall screen at ROTATION_0/180 or a wide
                    // one at ROTATION_90/270 means a portrait-natural device. Otherwise the device
                    // is landscape-natural, e.g. a 1280x800 tablet at ROTATION_0 maps to
                    // LANDSCAPE.
                    val screenOrientation = if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
                        when (rotation) {
                            Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                            Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                            else -> {
                                Log.e("FullscreenVideoActivity", "Unknown screen orientation. Defaulting to portrait.")
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            }
                        }
                    } else {
                        when (rotation) {
                            Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                            Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                            else -> {
                                Log.w("FullscreenVideoActivity", "Unknown screen orientation. Defaulting to landscape.")
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            }
                        }
                    }
                    // Only reverse landscape is kept; every other result, including the portrait
                    // ones, becomes plain LANDSCAPE.
                    targetOrientation = if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    }
                }
                // Seeds the last logged value so the first sensor reading that matches the launch
                // orientation logs no toggle event.
                lastLoggedOrientation = targetOrientation
                requestedOrientation = targetOrientation
            }

            // The listener holds the activity; it is enabled only between onResume and onPause.
            @Suppress("LeakingThis")
            orientationListener = object : OrientationEventListener(this@FullscreenVideoActivity) {
                override fun onOrientationChanged(angle: Int) {
                    // Sensor readings can still arrive after finish(); they are ignored so no
                    // orientation request or event follows.
                    if (!isFinishing) {
                        val orientation = ActivityUtil.angleToOrientation(angle)
                        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                            // Landscape readings are applied at once and mark that landscape was
                            // reached in this activation.
                            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                                playerView.player?.let {
                                    if (orientation != lastLoggedOrientation) {
                                        lastLoggedOrientation = orientation
                                        // The position is logged in whole seconds, e.g. 65400 ms
                                        // becomes 65. An event is logged only when the orientation
                                        // differs from the last logged one.
                                        it.logEvent(FullScreenToggleEvent(false,
                                                it.currentPositionMs / 1000,
                                                FullScreenToggleAction.GES))
                                    }
                                }
                                requestedOrientation = orientation
                                this@FullscreenVideoActivity.landscapeReached = true
                            }
                            // only return to portrait if we had been in landscape in the same activation
                            if (this@FullscreenVideoActivity.landscapeReached && orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                playerView.player?.let {
                                    if (orientation != lastLoggedOrientation) {
                                        lastLoggedOrientation = orientation
                                        it.logEvent(FullScreenToggleEvent(false,
                                                it.currentPositionMs / 1000,
                                                FullScreenToggleAction.GES))
                                    }
                                }
                                this@FullscreenVideoActivity.finish()
                            }
                            // Updated only for known orientations.
                            lastAngle = angle
                        }
                    }
                }
            }.also {
                hideSystemUi()
            }
        }

        // Created even when intent processing failed, so the player here may be null.
        playerListener = FullscreenPlayerListener(playerView.player)
        finishInPortrait = intent.getBooleanExtra(FINISH_IN_PORTRAIT, false)
    }

    override fun onResume() {
        super.onResume()
        orientationListener?.enable()
        // Applied on the first resume only; the extra is then removed so a later resume keeps the
        // user's play/pause state.
        val target = intent.getSerializableExtra(PLAYER_ENGINE_STATE) as? PlayerState
                ?: PlayerState.NONE
        intent.removeExtra(PLAYER_ENGINE_STATE)
        val player = playerView.player
        if (player != null) {
            when (target) {
                PlayerState.PLAYING -> player.play()
                PlayerState.PAUSED -> player.pause()
                else -> {
                }
            }
        }
    }

    override fun onPause() = super.onPause().also { orientationListener?.disable() }

    /**
     * The windowed-mode event is logged only when the activity is finishing, not on a
     * non-finishing destroy; the listener is always removed.
     */
    override fun onDestroy() = super.onDestroy().also {
        playerListener?.let { listener ->
            listener.player?.let {
                if (isFinishing) {
                    val event = ExperienceUpdateEvent(ExperienceMode.WINDOWED_EXP_MODE.mode, null, null)
                    it.logEvent(event)
                }
                it.removeVDMSPlayerListener(listener)
            }
        }
        playerListener = null
    }

    /**
     * Each touch in landscape restarts the 3000 ms hide timer, e.g. touches at 0 s and 2 s hide
     * the controls at 5 s.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (isLandscape()) {
            val decor = window.decorView
            decor.removeCallbacks(hideControlsRunnable)
            decor.postDelayed(hideControlsRunnable, 3000)
        }
        return super.dispatchTouchEvent(event)
    }

    fun isLandscape(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Landscape hides system UI and controls. Portrait with finishInPortrait closes the activity.
     * Any other case cancels the pending hide and shows system UI.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isLandscape()) {
            hideSystemUi()
            setControlsVisible(false)
        } else if (finishInPortrait && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showSystemUi()
            finish()
        } else {
            window.decorView.removeCallbacks(hideControlsRunnable)
            showSystemUi()
        }
    }

    open fun setupPlayerView() {
        setContentView(R.layout.simple_player_layout)
        playerView = findViewById<View>(R.id.simple_arrowplayer_view) as PlayerView
    }

    /**
     * Runs delayed, so it may fire after finish(); the isFinishing check keeps it from touching
     * the UI then.
     */
    private val hideControlsRunnable = object : SafeRunnable() {
        override fun safeRun() {
            if (!isFinishing) {
                hideSystemUi()
                setControlsVisible(false)
            }
        }
    }

    private fun setControlsVisible(visible: Boolean) {
        val controlsLayout = playerView.findViewById<View>(R.id.vdms_player_controls) as ControlsLayout
        if (visible) {
            controlsLayout.showControls(false)
        } else {
            controlsLayout.hideControls(false)
        }
        // Matches the 3000 ms touch timer in dispatchTouchEvent.
        controlsLayout.setHideDelay(3000)
    }

    /**
     * Immersive sticky lets swiped-in bars hide again without clearing these flags.
     */
    fun hideSystemUi() {
        val decor = window.decorView
        decor.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
    }

    /**
     * Keeps the layout flags so content does not jump when the bars reappear.
     */
    fun showSystemUi() {
        val decor = window.decorView
        decor.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    /**
     * Registers itself with the player on construction; it is removed in onDestroy.
     */
    private class FullscreenPlayerListener(val player: VDMSPlayer?) : VDMSPlayerListener {

        init {
            player?.addVDMSPlayerListener(this)
        }

        /**
         * Logs full-screen mode on every onPlaying call, not just the first.
         */
        override fun onPlaying() {
            player?.let {
                val event = ExperienceUpdateEvent(ExperienceMode.FULL_SCREEN_EXP_MODE.mode, null, null)
                player.logEvent(event)
            }
        }
    }
}
