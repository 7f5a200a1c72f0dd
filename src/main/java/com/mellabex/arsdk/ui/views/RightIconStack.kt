/*
 * Builds the column of AR-screen buttons and binds each button to the app state store found
 * through the service locator. Construction inflates the layout, subscribes to the finish and
 * relaunch sagas and to the display mode, then wires each button through StateBoundButton. Each
 * button gets selector objects over AppState, a predicate and a click block, and most click blocks
 * dispatch one store action. The three subscriptions share the experienceSaga field, which either
 * saga handler tears down when triggered. The microphone button instead checks the manifest and
 * the permission status, then either requests RECORD_AUDIO or shows a dialog that leads to the
 * app's system settings.
 */
package com.mellabex.arsdk.ui.views

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.AppState.Experience
import com.mellabex.arsdk.core.AppState.PermissionState
import com.mellabex.arsdk.core.BooleanHelpers.Companion.isTrue
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.ExperienceMode
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.FinishTriggerAction
import com.mellabex.arsdk.core.FullscreenAction
import com.mellabex.arsdk.core.LightEstimationState
import com.mellabex.arsdk.core.MuteAction
import com.mellabex.arsdk.core.PreviewResetAction
import com.mellabex.arsdk.core.RelaunchTriggerAction
import com.mellabex.arsdk.core.ResetAction
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.ShareAction
import com.mellabex.arsdk.core.ShowLicensesAction
import com.mellabex.arsdk.core.StateBoundButton
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.TrackingState
import com.mellabex.arsdk.core.TriggerHandler
import com.mellabex.arsdk.core.UserDefaultsManager
import com.mellabex.arsdk.core.observe
import com.mellabex.arsdk.api.metrics.AREventType
import com.mellabex.arsdk.api.metrics.ARMetrics
import com.mellabex.arsdk.ui.views.initialization.PermissionsView
import java.util.concurrent.CompletableFuture
import kotlinx.android.synthetic.main.right_icon_stack.view.*
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Container for the stack of buttons on the right side of the screen.
 */
@TargetApi(Build.VERSION_CODES.N)
class RightIconStack @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Holds the joined subscription of both saga handlers and the display mode listener; it must
     * be assigned before any handler runs, since each handler unsubscribes through it.
     */
    private lateinit var experienceSaga: Subscription
    private val appContainer = DebugLog.instance.serviceLocator()
    /**
     * Delegated, so every read of appStateStore goes back through AppStateStoreProperty to the
     * service map rather than caching the store once.
     */
    private val appStateStore by AppStateStoreProperty(
        appContainer
    )
    private val permissionChecker: UserDefaultsManager =
        UserDefaultsManager(this.context)
    /**
     * Cleared only by the dialog's dismiss listener; while it stays true, taps on the mic button
     * skip creating a dialog.
     */
    private var permissionDialogShown = false

    init {
        View.inflate(context, R.layout.right_icon_stack, this)
        // The handler reads experienceSaga when it runs, not now, so by then the field holds the
        // value joined with the relaunch and display mode subscriptions below.
        experienceSaga = appStateStore.sagaRegistry().getSaga<ExperienceFinishSaga>().observe(
            object : TriggerHandler<FinishTriggerAction> {
                override fun requested(
                    triggerAction: FinishTriggerAction,
                    future: CompletableFuture<Unit>
                ) {
                    // Unsubscribing first stops both sagas and the display mode listener from
                    // reaching this view again; the future is then completed so the saga's request
                    // is not left pending.
                    experienceSaga.unsubscribe()
                    future.complete(Unit)
                }
            }
        )

        experienceSaga = experienceSaga + appStateStore.sagaRegistry().getSaga<ExperienceRelaunchSaga>().observe(
            object : TriggerHandler<RelaunchTriggerAction> {
                override fun requested(
                    triggerAction: RelaunchTriggerAction,
                    future: CompletableFuture<Unit>
                ) {
                    experienceSaga.unsubscribe()
                    future.complete(Unit)
                }
            }
        )

        // Capture mode hides the whole stack with GONE, so it also takes no layout space; every
        // other mode shows it.
        experienceSaga = experienceSaga + appStateStore.subscribe(DisplayModeSelector) {
            visibility = if (it == Experience.DisplayMode.Capture) GONE else VISIBLE
        }

        // Clicks dispatch a share; the attached predicate holds only in Ar mode with reset
        // supported, a carousel present and lighting not LowLight.
        StateBoundButton(
            extra_share_button,
            listOf(ShareExtrasSelector, LightingStateSelector),
            ResetEnabledPredicate
        ) {
            appStateStore.dispatch(ShareAction())
        }
        StateBoundButton(
            reset_button,
            listOf(CameraFacingSelector),
            BackCameraShownPredicate
        ) {
            // Requires experience to be non-null; Preview mode gets its own reset action, while
            // every other mode logs an arReset metric before dispatching ResetAction.
            if (appStateStore.state.experience!!.displayMode ==
                Experience.DisplayMode.Preview
            ) {
                appStateStore.dispatch(PreviewResetAction())
            } else {
                ARMetrics.logEvent(AREventType.arReset, true)
                appStateStore.dispatch(ResetAction())
            }
        }
        StateBoundButton(
            fullscreen_button,
            listOf(PreviewModeSelector, ShareActionSelector, TrackingStateSelector),
            FullscreenEnabledPredicate
        ) {
            appStateStore.dispatch(FullscreenAction(true))
        }
        // The muted button dispatches MuteAction(false) and the active one MuteAction(true); their
        // predicates differ only in armed, so in Ar mode with hasName and an enabled source
        // exactly one of them is true.
        StateBoundButton(
            volume_muted_button,
            listOf(ArmedSelector, TrackingInfoSelector, ItemsSelector),
            ShareEligiblePredicate
        ) {
            appStateStore.dispatch(MuteAction(false))
        }
        StateBoundButton(
            volume_active_button,
            listOf(MicMutedSelector, MicTrackingInfoSelector, MicItemsSelector),
            MicEligiblePredicate
        ) {
            appStateStore.dispatch(MuteAction(true))
        }
        StateBoundButton(
            mic_muted_button,
            listOf(PermissionStateSelector, PendingSelector, MicExtrasSelector),
            { state ->
                val result: Boolean
                // Checks only that the manifest declares RECORD_AUDIO, not that it is granted; a
                // null package name falls through to the elvis, and a NameNotFoundException raises
                // the assertion, both giving false.
                val hasAudioRecordPermission = try {
                    this.context.packageName?.let { packageName ->
                        val packageInfo = this.context.packageManager.getPackageInfo(
                            packageName,
                            PackageManager.GET_PERMISSIONS
                        )
                        packageInfo
                            .requestedPermissions
                            .any { Manifest.permission.RECORD_AUDIO == it }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    DebugLog.assert(false, "[ARSDK] Assertion failed")
                    false
                } ?: false
                // Example: manifest declares audio, carousel set, Ar mode, mic supported,
                // permission not Granted and pending null gives true; the same state with a
                // pending value, mic not blocked and BACK_PLACE mode gives false.
                result = hasAudioRecordPermission &&
                        !(state.experience!!.pending != null &&
                                !state.experience.arExperience.micBlocked &&
                                state.experience.experienceMode == ExperienceMode.BACK_PLACE) &&
                        state.experience.carousel != null &&
                        state.experience.displayMode == Experience.DisplayMode.Ar &&
                        state.experience.arExperience.micSupported &&
                        state.permissionState.holder.status !=
                                PermissionState.Granted
                result
            }
        ) {
            // Walk up the wrapped contexts to find the hosting activity
            var ctx: Context = context
            var foundActivity: Activity? = null
            while (ctx is ContextWrapper) {
                if (ctx is Activity) {
                    foundActivity = ctx
                    break
                }
                ctx = ctx.baseContext
            }
            // Requires the view's context chain to reach an Activity, since both the status check
            // and the permission request take one.
            val activity = foundActivity!!
            val status = PermissionsView.audioStatus(activity, permissionChecker)
            // Only a permanently denied status shows the dialog; any other status asks the system
            // for the permission again.
            if (status === PermissionState.PermanentlyDenied) {
                // Avoid showing the dialog while one is already shown
                if (!permissionDialogShown) {
                    permissionDialogShown = true
                    val dialog = Dialog(context).apply {
                        requestWindowFeature(Window.FEATURE_NO_TITLE)
                        setContentView(R.layout.mic_permission_dialog)
                        // A transparent window background removes the default dialog frame colour
                        // so only the inflated layout shows.
                        window?.setBackgroundDrawable(
                            ColorDrawable(Color.TRANSPARENT)
                        )
                        findViewById<TextView>(
                            R.id.enable_microphone_access_textview
                        ).setOnClickListener {
                            // Opens this package's app details screen in system settings, where
                            // the user can grant the permission by hand, then dismisses the
                            // dialog.
                            context.apply {
                                startActivity(
                                    Intent().apply {
                                        action = android.provider.Settings
                                            .ACTION_APPLICATION_DETAILS_SETTINGS
                                        addCategory(Intent.CATEGORY_DEFAULT)
                                        data = Uri.parse(
                                            "package:${this@RightIconStack.context.packageName}"
                                        )
                                    })
                            }
                            dismiss()
                        }
                        findViewById<ImageButton>(R.id.dialog_close_button)
                            .setOnClickListener {
                                dismiss()
                            }
                        // Any dismissal, through either button or otherwise, clears the flag so a
                        // later tap can show the dialog again.
                        setOnDismissListener { permissionDialogShown = false }
                    }

                    dialog.show()
                }
            } else {
                // Marked before requesting so permissionChecker records that the user was asked;
                // request code 0 is what the activity's permission result callback receives.
                permissionChecker.setUserRespondedOnPermission(true)

                activity.requestPermissions(
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    0
                )
            }
        }
        // Enabled only when a carousel exists and the pending experience has at least one item.
        StateBoundButton(
            licenses_button,
            listOf(LicensePendingSelector, ExtraActionsSelector),
            HasExtrasSelector
        ) {
            appStateStore.dispatch(ShowLicensesAction(true))
        }
    }

    /**
     * Looks up the store by the Store class key on each read; the unchecked cast assumes the
     * registered instance is a Store of AppState.
     */
    private class AppStateStoreProperty(private val appContainer: ServiceLocator)
        : ReadOnlyProperty<Any?, Store<AppState>> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Store<AppState> {
            @Suppress("UNCHECKED_CAST")
            return appContainer.services[Store::class.java] as Store<AppState>
        }
    }

    /**
     * Each selector object returns one field of state; all except PermissionStateSelector
     * dereference experience with !!, so they require an experience to be present. Several return
     * the same field under different names.
     */
    object ShareExtrasSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.carousel
    }

    object CameraFacingSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.experienceMode
    }

    object PreviewModeSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.displayMode
    }

    object ArmedSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.armed
    }

    object TrackingInfoSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.trackingInfo
    }

    object ItemsSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.extras
    }

    object TrackingStateSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.tracking.trackingState
    }

    object ShareActionSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.carousel
    }

    object PermissionStateSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.permissionState.holder.status
    }

    object PendingSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.pending
    }

    object MicExtrasSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.carousel
    }

    object LicensePendingSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.pending
    }

    object ExtraActionsSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.carousel
    }

    object MicMutedSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.armed
    }

    object MicTrackingInfoSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.trackingInfo
    }

    object MicItemsSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.extras
    }

    object LightingStateSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.tracking.lightingState
    }

    object DisplayModeSelector : (AppState) -> Any? {
        override fun invoke(s: AppState) = s.experience!!.displayMode
    }

    /**
     * True only in Ar mode when armed and hasName, plus at least one of: a non-empty name, enabled
     * tracking info, or any extra whose metadata is enabled.
     */
    object ShareEligiblePredicate : (AppState) -> Boolean {
        override fun invoke(s: AppState) = (s.experience!!.displayMode == Experience.DisplayMode.Ar &&
                s.experience.armed &&
                s.experience.arExperience.hasName &&
                (!s.experience.arExperience.name.isNullOrEmpty()
                        || s.experience.trackingInfo?.enabled.isTrue()
                        || s.experience.extras.map { it.metadata() }.any { it.enabled }))
    }

    object ResetEnabledPredicate : (AppState) -> Boolean {
        override fun invoke(s: AppState) =
            s.experience!!.displayMode == Experience.DisplayMode.Ar &&
                    s.experience.arExperience.resetSupported &&
                    s.experience.carousel != null &&
                    s.experience.tracking.lightingState != LightEstimationState.LowLight
    }

    /**
     * Mirrors ShareEligiblePredicate with armed negated and the same remaining conditions.
     */
    object MicEligiblePredicate : (AppState) -> Boolean {
        override fun invoke(s: AppState) = !s.experience!!.armed &&
                s.experience.arExperience.hasName &&
                s.experience.displayMode == Experience.DisplayMode.Ar &&
                (!s.experience.arExperience.name.isNullOrEmpty() ||
                        s.experience.trackingInfo?.enabled.isTrue() ||
                        s.experience.extras.map { it.metadata() }.any { it.enabled })
    }

    /**
     * All four must hold: fullscreen supported, Ar mode, a carousel, and tracking in the Tracking
     * state.
     */
    object FullscreenEnabledPredicate : (AppState) -> Boolean {
        override fun invoke(s: AppState) =
            (s.experience!!.arExperience.fullscreenSupported &&
                    s.experience.displayMode == Experience.DisplayMode.Ar &&
                    s.experience.carousel != null &&
                    s.experience.tracking.trackingState == TrackingState.Tracking)
    }

    /**
     * A null pending gives null items, which isNullOrEmpty treats as empty, so the result is
     * false.
     */
    object HasExtrasSelector : (AppState) -> Boolean {
        override fun invoke(state: AppState) = state.experience!!.carousel != null &&
                state.experience.pending?.items.isNullOrEmpty().not()
    }

    /**
     * False whenever the mode is FRONT_FACE, regardless of back camera support.
     */
    object BackCameraShownPredicate : (AppState) -> Boolean {
        override fun invoke(s: AppState) = s.experience!!.arExperience.backCameraSupported &&
                s.experience.experienceMode != ExperienceMode.FRONT_FACE
    }
}
