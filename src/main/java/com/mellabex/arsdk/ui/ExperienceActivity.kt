/*
 * An Android activity that hosts an AR experience fragment and keeps the window's orientation and
 * system bars in step with a shared app state store. onCreate takes the service locator from a
 * global holder, gets the store from it, reads the experience key, id, mode and display state from
 * the intent, and either adds the fragment or reattaches its callbacks after recreation. Once the
 * fragment reports it is initialized, the companion's initialize chains finish and relaunch sagas
 * and several store subscriptions into one subscription, then adds a window-focus listener. The
 * other companion handlers re-run updateRequestedOrientation or reset the system UI flags, and
 * back press, low memory and permission results reach the store as dispatched actions.
 */
package com.mellabex.arsdk.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.BackPressedAction
import com.mellabex.arsdk.core.BaseActivity
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.DisplayStateSelector
import com.mellabex.arsdk.core.ExitCallback
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.ExperienceMode
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.ExperienceStateCallback
import com.mellabex.arsdk.core.FinishCallback
import com.mellabex.arsdk.core.FullscreenCallback
import com.mellabex.arsdk.core.FullscreenSelector
import com.mellabex.arsdk.core.LowMemoryAction
import com.mellabex.arsdk.core.Logger
import com.mellabex.arsdk.core.ModeSelector
import com.mellabex.arsdk.core.OrientationCallback
import com.mellabex.arsdk.core.OrientationRequestCallback
import com.mellabex.arsdk.core.OrientationSelector
import com.mellabex.arsdk.core.PermissionsResultAction
import com.mellabex.arsdk.core.RelaunchCallback
import com.mellabex.arsdk.core.SagaFactory
import com.mellabex.arsdk.core.ScreenOrientationSelector
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.WindowFocusListener
import com.mellabex.arsdk.api.ARExperienceFragment
import common.text.builder.outline.OutlinedCalls
import java.lang.NullPointerException

@TargetApi(Build.VERSION_CODES.N)
class ExperienceActivity : BaseActivity() {
    /**
     * Set only when DebugLog holds a locator. When it is null, onCreate finishes early and this
     * field and appStateStore stay uninitialized.
     */
    lateinit var serviceLocator: ServiceLocator
    /**
     * Every action dispatch and subscription in this class goes through this store, fetched from
     * the locator under the Store class key.
     */
    lateinit var appStateStore: Store<AppState>
    /**
     * Assigned first in initialize from the finish saga, then replaced by each andThen so that it
     * ends up as the combined handle for every saga and subscription.
     */
    lateinit var sagaSubscription: Subscription

    /**
     * super is not called, so the platform's default finish on back does not happen here and the
     * store's handling of BackPressedAction decides the outcome.
     */
    override fun onBackPressed() {
        this.appStateStore.dispatch(BackPressedAction())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // The !! turns a null holder into the NullPointerException caught below. The catch
            // still calls super.onCreate before finish(), because Android requires super.onCreate
            // to run in every onCreate.
            this.serviceLocator = DebugLog.serviceLocator!!
        } catch (ignored: NullPointerException) {
            println("[ARSDK] Invalid state, returning to host app")
            super.onCreate(savedInstanceState)
            this.finish()
            return
        }
        super.onCreate(savedInstanceState)

        this.appStateStore = this.serviceLocator.services[Store::class.java] as Store<AppState>

        // Both string extras must be present: a missing one makes !! throw, and this is outside
        // the try above.
        val experienceKey = this.intent.getStringExtra("com.mellabex.arsdk.ui.ExperienceActivity.EXPERIENCE_KEY")!!
        val experienceId = this.intent.getStringExtra("com.mellabex.arsdk.ui.ExperienceActivity.EXPERIENCE_ID")!!
        // A missing extra is null, and casting null to these non-null types throws, so the
        // launcher must supply mode and display state as well.
        val experienceMode = this.intent.getSerializableExtra("com.mellabex.arsdk.ui.ExperienceActivity.EXPERIENCE_MODE") as ExperienceMode
        val displayState = this.intent.getSerializableExtra("com.mellabex.arsdk.ui.ExperienceActivity.DISPLAY_STATE") as AppState.Experience.DisplayMode

        // Only on first creation. After recreation the fragment manager restores the fragment
        // under its tag, so adding it again would give two fragments.
        if (savedInstanceState == null) {
            val experienceFragment = ARExperienceFragment()

            val arguments = Bundle()
            arguments.putString("AR_EXPERIENCE_KEY", experienceKey)
            arguments.putString("AR_EXPERIENCE_UID_KEY", experienceId)
            arguments.putSerializable("AR_EXPERIENCE_MODE_KEY", experienceMode)
            arguments.putSerializable("AR_EXPERIENCE_DISPLAYSTATE_KEY", displayState)
            arguments.putSerializable("AR_EXPERIENCE_DATAOVERRIDE_KEY", null)
            experienceFragment.arguments = arguments

            // The lambdas capture this activity instance and are not saved with the fragment,
            // which is why both branches set them.
            experienceFragment.setOnInitializedCallback { initialize(this) }
            experienceFragment.setOnExitCallback { finishWithTransition(this) }
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, experienceFragment, "com.mellabex.arsdk.ui.ExperienceActivity.EXPERIENCE_FRAGMENT")
                    .commit()
        } else {
            // A restored fragment still holds no callbacks for the new activity instance. It is
            // found by the same tag used in the add above.
            val experienceFragment = supportFragmentManager.findFragmentByTag("com.mellabex.arsdk.ui.ExperienceActivity.EXPERIENCE_FRAGMENT") as ARExperienceFragment
            experienceFragment.setOnInitializedCallback { initialize(this) }
            experienceFragment.setOnExitCallback { finishWithTransition(this) }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        this@ExperienceActivity.appStateStore.dispatch(LowMemoryAction)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        appStateStore.dispatch(PermissionsResultAction())
    }

    override fun onResume() {
        super.onResume()
        this.updateSystemUiVisibility()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun updateRequestedOrientation() {
        // With no experience in the state, the current requested orientation is kept.
        val experience = this.appStateStore.state.experience ?: return

        // Devices whose smallest width is at least 600dp follow the full sensor
        val newRequestedOrientation = when (experience.mode.ordinal) {
            // Below 600dp this mode is always portrait, whatever isOrientationLocked says.
            0 -> {
                if (this.resources.configuration.smallestScreenWidthDp >= 600) {
                    ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
            1 -> {
                if (this.resources.configuration.smallestScreenWidthDp >= 600) {
                    ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                } else {
                    if (experience.isOrientationLocked) {
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                    }
                }
            }
            // Ordinals 2 and 3 follow the capture's orientation. A capture orientation of 1 gives
            // portrait and a landscape one gives sensor landscape. A null capture or any other
            // value keeps the current request.
            2, 3 -> {
                when (experience.capture?.orientation()) {
                    1 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    else -> this.requestedOrientation
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
        // Assigning only on change avoids re-requesting the same orientation each time a focus,
        // resume or state callback calls this.
        if (newRequestedOrientation != this.requestedOrientation) {
            this.requestedOrientation = newRequestedOrientation
        }
    }

    /**
     * When there is no experience, or no details, the ?. chain gives null and the window goes
     * fully immersive. Once details exist, all flags are cleared so the system bars show again.
     */
    fun updateSystemUiVisibility() {
        if (appStateStore.state.experience?.details == null) {
            this.setSystemUiFlags(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
            )
        } else {
            this.setSystemUiFlags(0)
        }
    }

    /**
     * Every call also keeps the screen on, including the call that clears all visibility flags.
     */
    fun setSystemUiFlags(flags: Int) {
        val decorView = window.decorView
        decorView.systemUiVisibility = flags
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    companion object {
        @JvmStatic
        fun finishWithTransition(activity: ExperienceActivity) {
            activity.finishAfterTransition()
            activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        }

        @JvmStatic
        fun initialize(activity: ExperienceActivity) {
            // Runs from the fragment's initialized callback, so the fragment is expected to be
            // present under the same tag that onCreate used.
            val experienceFragment = activity.supportFragmentManager.findFragmentByTag("com.mellabex.arsdk.ui.ExperienceActivity.EXPERIENCE_FRAGMENT") as ARExperienceFragment
            experienceFragment.adaptToDisplayCutout(true)
            val logger = activity.serviceLocator.services[Logger::class.java] as Logger

            val appStateStore = activity.appStateStore

            val sagaRegistry = appStateStore.sagaRegistry

            // A missing saga is only reported, and only when debug is enabled. The lookup and cast
            // below run either way, so they fail when the saga is absent.
            val hasFinishSaga = sagaRegistry.sagas.containsKey(ExperienceFinishSaga::class.java)
            val invalidFinishSagaMessage = OutlinedCalls.buildMessage(ExperienceFinishSaga::class.java, OutlinedCalls.startMessage("Can't find saga "), "message")
            if (!hasFinishSaga) {
                if (DebugLog.debugEnabled) {
                    OutlinedCalls.report(invalidFinishSagaMessage)
                }
            }
            val finishSaga = sagaRegistry.sagas[ExperienceFinishSaga::class.java] as ExperienceFinishSaga

            // SagaFactory pairs the saga with a callback that holds this activity, and its
            // returned subscription starts the chain.
            activity.sagaSubscription = SagaFactory.create(finishSaga, FinishCallback(activity))
            val hasRelaunchSaga = sagaRegistry.sagas.containsKey(ExperienceRelaunchSaga::class.java)
            val invalidRelaunchSagaMessage = OutlinedCalls.buildMessage(ExperienceRelaunchSaga::class.java, OutlinedCalls.startMessage("Can't find saga "), "message")
            if (!hasRelaunchSaga) {
                if (DebugLog.debugEnabled) {
                    OutlinedCalls.report(invalidRelaunchSagaMessage)
                }
            }
            val relaunchSaga = sagaRegistry.sagas[ExperienceRelaunchSaga::class.java] as ExperienceRelaunchSaga
            // andThen merges the relaunch saga's subscription into the existing handle, so that
            // both are held in one field.
            activity.sagaSubscription = activity.sagaSubscription.andThen(SagaFactory.create(relaunchSaga, RelaunchCallback(activity)))

            // Each pair below ties a store selector to a callback object holding this activity,
            // and every resulting subscription is appended to the same chain.
            activity.sagaSubscription = activity.sagaSubscription.andThen(appStateStore.subscribe(DisplayStateSelector, ExperienceStateCallback(activity)))
            activity.sagaSubscription = activity.sagaSubscription.andThen(appStateStore.subscribe(FullscreenSelector, FullscreenCallback(activity)))
            activity.sagaSubscription = activity.sagaSubscription.andThen(appStateStore.subscribe(OrientationSelector, OrientationRequestCallback(activity)))
            activity.sagaSubscription = activity.sagaSubscription.andThen(appStateStore.subscribe(ModeSelector, ExitCallback(activity)))
            activity.sagaSubscription = activity.sagaSubscription.andThen(appStateStore.subscribe(ScreenOrientationSelector, OrientationCallback(activity)))

            val appContainer = activity.findViewById<RelativeLayout>(R.id.ar_activity_container)
            // Focus changes on the container reach WindowFocusListener, and onWindowFocusGained
            // then re-applies the orientation.
            appContainer.viewTreeObserver.addOnWindowFocusChangeListener(WindowFocusListener(activity))

            // Applies the orientation once immediately, rather than waiting for the first state
            // change or focus event.
            activity.updateRequestedOrientation()
        }

        @JvmStatic
        fun onWindowFocusGained(activity: ExperienceActivity) {
            activity.updateRequestedOrientation()
        }

        @JvmStatic
        fun onFullscreenRequested(activity: ExperienceActivity) {
            activity.updateSystemUiVisibility()
        }

        @JvmStatic
        fun onDisplayStateChanged(activity: ExperienceActivity, old: AppState.Experience.OverlapFragment?, new: AppState.Experience.OverlapFragment?) {
            // True only when both overlays exist and share a class. Example: old null and new X
            // set the flags to 0. Old X and new null pop the back stack and restore immersive
            // flags. Old X and new X of the same class change nothing. Two different non-null
            // classes also set the flags to 0.
            val isWebView = new != null && old != null && old::class == new::class
            if (!isWebView) {
                if (new != null) {
                    activity.setSystemUiFlags(0)
                } else {
                    val fm = activity.supportFragmentManager
                    // The back stack is popped before the immersive flags are restored, because no
                    // overlay remains in the new state.
                    fm.popBackStack()
                    activity.setSystemUiFlags(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LOW_PROFILE
                    )
                }
            }

        }

        @JvmStatic
        fun onOrientationRequestChanged(activity: ExperienceActivity, capture: AppState.Experience.Capture?) {
            activity.updateRequestedOrientation()
        }

        @JvmStatic
        fun onActivityResumed(activity: ExperienceActivity) {
            activity.updateRequestedOrientation()
        }

        @JvmStatic
        fun onExperienceModeChanged(activity: ExperienceActivity) {
            activity.updateRequestedOrientation()
        }
    }
}
