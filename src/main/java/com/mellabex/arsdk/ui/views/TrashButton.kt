/*
 * Image button that is shown only while the AR experience tracks its current target, and that
 * dispatches TrashClickAction when clicked. At construction it builds a fade controller and
 * registers triggers on the finish and relaunch sagas. It also subscribes to six state slices and
 * chains every handle into one Subscription held in sagaHandle. Five slices rerun
 * updateVisibility, while the hidden flag fades the button in or out instead. Either saga trigger
 * calls action() on that combined subscription and then completes the saga's future.
 */
package com.mellabex.arsdk.ui.views

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageButton
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.AnimationController
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.FinishTriggerAction
import com.mellabex.arsdk.core.RelaunchTriggerAction
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.TrackingState
import com.mellabex.arsdk.core.TrashClickAction
import com.mellabex.arsdk.core.TriggerHandler
import java.util.concurrent.CompletableFuture

/**
 * CompletableFuture in the trigger handlers needs API 24.
 */
@TargetApi(Build.VERSION_CODES.N)
class TrashButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    val container: ServiceLocator = DebugLog.instance.serviceLocator()
    /**
     * Starts as the finish-trigger handle and is then reassigned to the chain that adds the
     * relaunch trigger and all store subscriptions.
     */
    private lateinit var sagaHandle: Subscription

    val fadeController: AnimationController
    /**
     * Loaded once and replayed each time the button becomes visible.
     */
    val showAnimation: Animation = AnimationUtils.loadAnimation(this.context, R.anim.carousel_view_show)

    /**
     * The delegate fetches the store from container on each access.
     */
    private val appStateStore by AppStateStoreProperty(container)

    init {
        // Built before any subscription, because the hidden-flag callback calls fadeIn/fadeOut on
        // it; its callbacks set visibility once each fade ends.
        fadeController = AnimationController(
            this.context, this,
            R.animator.fullscreen_fade_in,
            R.animator.fullscreen_fade_out,
            onFadeIn = {
                visibility = VISIBLE
            },
            onFadeOut = {
                visibility = GONE
            }
        )

        // A missing saga is only reported in debug builds
        val finishRegistry = appStateStore.sagaRegistry()
        val finishMessage = "Can't find saga ${ExperienceFinishSaga::class.java.simpleName}"
        // The assertion runs only when debug logging is enabled; otherwise a missing saga makes
        // the non-null cast below throw.
        if (!finishRegistry.sagas.containsKey(ExperienceFinishSaga::class.java) && DebugLog.debugEnabled) {
            throw AssertionError(finishMessage)
        }
        sagaHandle = (finishRegistry.sagas[ExperienceFinishSaga::class.java] as ExperienceFinishSaga)
            .addTrigger(object : TriggerHandler<FinishTriggerAction> {
                override fun requested(triggerAction: FinishTriggerAction, future: CompletableFuture<Unit>) {
                    // sagaHandle is read when the trigger fires, so this acts on the full chained
                    // subscription rather than only the finish handle; the future is completed
                    // afterwards.
                    sagaHandle.action()
                    future.complete(Unit)
                }
            })

        val relaunchRegistry = appStateStore.sagaRegistry()
        val relaunchMessage = "Can't find saga ${ExperienceRelaunchSaga::class.java.simpleName}"
        if (!relaunchRegistry.sagas.containsKey(ExperienceRelaunchSaga::class.java) && DebugLog.debugEnabled) {
            throw AssertionError(relaunchMessage)
        }
        sagaHandle = sagaHandle
            .and((relaunchRegistry.sagas[ExperienceRelaunchSaga::class.java] as ExperienceRelaunchSaga)
                .addTrigger(object : TriggerHandler<RelaunchTriggerAction> {
                    override fun requested(triggerAction: RelaunchTriggerAction, future: CompletableFuture<Unit>) {
                        sagaHandle.action()
                        future.complete(Unit)
                    }
                }))
            .and(appStateStore.subscribe(PhaseSelector) {
                updateVisibility()
            })
            .and(appStateStore.subscribe(TargetSelector) {
                updateVisibility()
            })
            .and(appStateStore.subscribe(SessionSelector) {
                updateVisibility()
            })
            .and(appStateStore.subscribe(TrackablesSelector) {
                updateVisibility()
            })
            .and(appStateStore.subscribe(TrackingStateSelector) {
                updateVisibility()
            })
            .and(appStateStore.subscribe(HiddenFlagSelector) {
                // Hidden-flag changes animate only when the other visibility conditions hold:
                // false fades in and true fades out.
                if (shouldBeVisible()) {
                    if (!it) {
                        fadeController.fadeIn()
                    } else {
                        fadeController.fadeOut()
                    }
                }
            })

        setOnClickListener {
            appStateStore.dispatch(TrashClickAction())
        }
        // Applies the current state once at construction, before any subscribed slice changes.
        updateVisibility()
    }

    private fun shouldBeVisible(): Boolean {
        // A disabled config overrides every other condition.
        if (!appStateStore.state.experience!!.config.enabled) return false

        // Example: phase Ar, a non-null session, target T, a trackable whose objectEntity() equals
        // T, and tracking kind Tracking give true; any other tracking kind gives false.
        if (appStateStore.state.experience!!.phase == AppState.Experience.DisplayMode.Ar &&
                appStateStore.state.experience!!.session != null &&
                appStateStore.state.experience!!.target != null
        ) {
            val objectTrackable = appStateStore.state.experience!!.trackables.firstOrNull {
                it.objectEntity() == appStateStore.state.experience!!.target
            }
            return objectTrackable != null &&
                    appStateStore.state.experience!!.trackingState.kind == TrackingState.Tracking
        }

        return false
    }

    private fun updateVisibility() {
        // The hidden flag takes precedence over shouldBeVisible and hides the button without
        // animation.
        if (appStateStore.state.experience!!.hidden) {
            visibility = GONE
            return
        }

        if (shouldBeVisible()) {
            // The show animation plays only on the transition to visible, so repeated callbacks
            // while the button is already visible don't restart it.
            if (visibility != View.VISIBLE) {
                visibility = VISIBLE
                startAnimation(showAnimation)
            }
        } else {
            visibility = GONE
        }
    }

}
