/*
 * Drives a round camera toggle in the AR experience UI, with its visibility, colours and icon
 * position following the shared app state store. The constructor builds a fade animator and
 * inflates the layout. It then registers finish and relaunch saga handlers and chains four store
 * subscriptions into the single `subscription` field. It syncs visibility once, wires the
 * background click to the registered listeners and tints the icon. Store changes to AR readiness,
 * display mode or AR core status rerun `updateVisibility`, which reapplies tint and alignment,
 * decides visibility through `isActiveState` and dispatches a `SetVisibleAction`. Toggle-hidden
 * changes fade the view in or out instead.
 */
package com.mellabex.arsdk.ui.views

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.AnimationController
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.ArCoreStatus
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.ExperienceDisplayMode
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.ExperienceMode
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.FinishTriggerAction
import com.mellabex.arsdk.core.RelaunchTriggerAction
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.SetVisibleAction
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.TriggerHandler
import com.mellabex.arsdk.core.create
import java.util.concurrent.CompletableFuture
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

@TargetApi(24)
internal class ARToggle : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    /**
     * All shorter constructors delegate here, so the setup below runs exactly once per instance.
     * Property initializers such as `serviceLocator` have already run when this body starts.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        // The fade callbacks set the final visibility, so a fade in ends with the view VISIBLE and
        // a fade out ends with it GONE.
        visibilityAnimator = AnimationController(
                this.context,
                this,
                R.animator.fullscreen_fade_in,
                R.animator.fullscreen_fade_out,
                onFadeIn = { visibility = View.VISIBLE },
                onFadeOut = { visibility = View.GONE }
        )
        // The layout must be inflated before any `findViewById` call below, or those lookups would
        // find nothing.
        View.inflate(context, R.layout.ar_toggle, this)

        val finishRegistry = appStateStore.sagaRegistry()
        val finishSagaMissing = "Can't find saga ${ExperienceFinishSaga::class.java}"
        // A missing saga is reported as an assertion only while `DebugLog.enabled` is true.
        if (!finishRegistry.sagas.containsKey(ExperienceFinishSaga::class.java) && DebugLog.enabled) {
            throw AssertionError(finishSagaMissing)
        }
        subscription = (finishRegistry.sagas[ExperienceFinishSaga::class.java] as ExperienceFinishSaga)
                .create(object : TriggerHandler<FinishTriggerAction> {
                    // The handler reads the `subscription` field when the trigger fires, not when
                    // it is created, so it cancels the fully chained subscription. It then
                    // completes the future so the saga can continue.
                    override fun requested(triggerAction: FinishTriggerAction, future: CompletableFuture<Unit>) {
                        subscription.cancel()
                        future.complete(Unit)
                    }
                })

        val relaunchRegistry = appStateStore.sagaRegistry()
        val relaunchSagaMissing = "Can't find saga ${ExperienceRelaunchSaga::class.java}"
        if (!relaunchRegistry.sagas.containsKey(ExperienceRelaunchSaga::class.java) && DebugLog.enabled) {
            throw AssertionError(relaunchSagaMissing)
        }
        subscription = subscription.chain(
            (relaunchRegistry.sagas[ExperienceRelaunchSaga::class.java] as ExperienceRelaunchSaga)
                    .create(object : TriggerHandler<RelaunchTriggerAction> {
                        // Same pattern as the finish handler: cancel everything this view
                        // subscribed to, then let the relaunch saga proceed.
                        override fun requested(triggerAction: RelaunchTriggerAction, future: CompletableFuture<Unit>) {
                            subscription.cancel()
                            future.complete(Unit)
                        }
                    })
        )
        // AR readiness, display mode and AR core status changes all end in `updateVisibility`.
        subscription = subscription.chain(
            appStateStore.subscribe(ArCoreReadySelector, ::handleDisplayModeToggleEnabledChanged)
        )
        subscription = subscription.chain(
            appStateStore.subscribe(DisplayModeSelector, ::handleDisplayModeChanged)
        )
        subscription = subscription.chain(
            appStateStore.subscribe(ArCoreStatusSelector, ::handleArCoreStatusChanged)
        )
        subscription = subscription.chain(
            appStateStore.subscribe(ToggleHiddenSelector) {
                // Hidden changes are animated rather than passed to `updateVisibility`, and only
                // while `isActiveState` is true. When it is false, the change is ignored here.
                hidden ->
                    if (isActiveState()) {
                        if (!hidden) {
                            visibilityAnimator.fadeIn()
                        } else {
                            visibilityAnimator.fadeOut()
                        }
                    }
            }
        )
        // Applies the current state once, because the subscriptions only react to later changes.
        updateVisibility()

        findViewById<RelativeLayout>(R.id.background_layout).setOnClickListener {
            // Iterates over a copy, so a listener that adds or removes listeners during the call
            // does not disturb the loop.
            clickListeners.toList().forEach { it() }
        }

        val imageView = findViewById<ImageView>(R.id.icon_camera)
        // Default tint first. The theme's accent colour replaces it only when non-null.
        imageView.imageTintList = ColorStateList.valueOf(context.getColor(R.color.default_accent_color))

        // Throws if there is no current experience at construction time.
        appStateStore.currentState()
                .currentExperience()!!
                .theme()
                .palette()
                .accentColor()?.let {
                    imageView.imageTintList = ColorStateList.valueOf(it)
                }
    }

    /**
     * True only in PRE_AR with a listed AR core status and arCoreReady, or in CAMERA with
     * arCoreReady and BACK_PLACE mode. For example, CAMERA with arCoreReady but another mode gives
     * false, and so does any other display mode.
     */
    fun isActiveState(): Boolean {
        return when (appStateStore.state.experience!!.displayMode) {
            // The toggle is only offered for the AR core statuses at ordinals 0, 2 and 3
            ExperienceDisplayMode.PRE_AR -> when (appStateStore.state.arCore.status.value.ordinal) {
                0, 2, 3 -> appStateStore.state.experience!!.arCoreReady
                else -> false
            }
            ExperienceDisplayMode.CAMERA -> appStateStore.state.experience!!.arCoreReady &&
                    appStateStore.state.experience!!.mode == ExperienceMode.BACK_PLACE
            else -> false
        }
    }

    /**
     * Skips styling entirely when `toggleHidden` is set, but still dispatches the resulting
     * visibility at the end.
     */
    private fun updateVisibility() {
        if (appStateStore.state.experience!!.toggleHidden) {
            visibility = View.GONE
        } else {
            val layoutParams = findViewById<FrameLayout>(R.id.icon_circle_background).layoutParams
                    as RelativeLayout.LayoutParams

            when (appStateStore.state.experience!!.displayMode) {
                ExperienceDisplayMode.PRE_AR -> {
                    findViewById<RelativeLayout>(R.id.background_layout).backgroundTintList =
                            ColorStateList.valueOf(resources.getColor(R.color.ar_toggle_off_background, null))
                    // In PRE_AR the icon circle sits at the start; CAMERA moves it to the end.
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                }
                ExperienceDisplayMode.CAMERA -> {
                    findViewById<RelativeLayout>(R.id.background_layout)
                            .backgroundTintList =
                            ColorStateList.valueOf(context.getColor(R.color.default_accent_color))
                    // The experience's accent colour, if set, overrides the default accent tint
                    // applied just above.
                    appStateStore.state.experience!!.appearance.accent.color?.let {
                        findViewById<RelativeLayout>(R.id.background_layout)
                                .backgroundTintList =
                                ColorStateList.valueOf(it)
                    }
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                }
                else -> {}
            }

            visibility = if (isActiveState()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Reassigning the mutated params makes the view pick up the added or removed alignment
            // rule.
            findViewById<FrameLayout>(R.id.icon_circle_background).layoutParams = layoutParams
        }
        // Publishes the final visibility so other store consumers learn whether the toggle is
        // shown.
        appStateStore.dispatch(SetVisibleAction(visibility == View.VISIBLE))
    }

    private fun handleArCoreStatusChanged() {
        updateVisibility()
    }

    private fun handleDisplayModeChanged() {
        updateVisibility()
    }

    private fun handleDisplayModeToggleEnabledChanged() {
        updateVisibility()
    }


    // Properties
    private val serviceLocator = DebugLog.serviceLocatorFactory.create()
    private val appStateStoreDelegate =
            StoreProperty(serviceLocator)
    private val appStateStore: Store<AppState> by appStateStoreDelegate
    /**
     * Invoked in insertion order on each background click.
     */
    private val clickListeners = ArrayList<() -> Unit>()
    private val visibilityAnimator: AnimationController

    // State
    private lateinit var subscription: Subscription

    /**
     * The [ReadOnlyProperty] which lazily supplies this object with its [Store] instance
     */
    private class StoreProperty(private val serviceLocator: ServiceLocator)
        : ReadOnlyProperty<Any?, Store<AppState>> {
        /**
         * Each read of `appStateStore` repeats this lookup; nothing is cached here.
         */
        override fun getValue(thisRef: Any?, property: KProperty<*>): Store<AppState> =
                serviceLocator.services[Store::class.java] as Store<AppState>
    }

    /**
     * Each selector extracts one value from the state for the subscriptions in the constructor.
     * The value from `ToggleHiddenSelector` is passed into its handler as `hidden`.
     */
    private object ArCoreReadySelector : (AppState) -> Boolean {
        override fun invoke(it: AppState) = it.experience!!.arCoreReady
    }
    private object DisplayModeSelector : (AppState) -> ExperienceDisplayMode {
        override fun invoke(it: AppState) = it.experience!!.displayMode
    }
    private object ArCoreStatusSelector : (AppState) -> ArCoreStatus {
        override fun invoke(it: AppState) = it.arCore.status.value
    }
    private object ToggleHiddenSelector : (AppState) -> Boolean {
        override fun invoke(it: AppState) = it.experience!!.toggleHidden
    }
}
