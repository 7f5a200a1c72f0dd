/*
 * Shows a button that leaves fullscreen mode, visible only while the current experience is running
 * in AR display mode with tracking in the Tracking state. The constructor subscribes before the
 * first refresh, so the button starts with the right visibility and then follows three selected
 * slices of the app state, each routed to refresh. Clicking dispatches SetFullscreenAction(false)
 * to the store. When the finish or relaunch saga triggers, it tears down the whole combined
 * subscription, ending all updates for this instance.
 */
package com.mellabex.arsdk.ui.views

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatImageButton
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.FinishTriggerAction
import com.mellabex.arsdk.core.RelaunchTriggerAction
import com.mellabex.arsdk.core.SagaFactory
import com.mellabex.arsdk.core.subscribe
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.ServiceRegistry
import com.mellabex.arsdk.core.SetFullscreenAction
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.TrackingState
import com.mellabex.arsdk.core.TriggerHandler
import java.util.concurrent.CompletableFuture
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

@TargetApi(Build.VERSION_CODES.N)
class ExitFullscreenButton : AppCompatImageButton {
private lateinit var subscription: Subscription

private val serviceRegistry = ServiceLocator.shared()
/**
 * Every read of appStateStore goes through this delegate, which looks the store up in the service
 * registry again on each access.
 */
private val appStateStoreDelegate


        = AppStateStoreDelegate(serviceRegistry)

private val appStateStore: Store<AppState> by appStateStoreDelegate

private val showAnimation = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f,
        Animation.RELATIVE_TO_SELF, .5f).apply {
    duration = 250
    interpolator = OvershootInterpolator(2f)
}

constructor(context: Context) : this(context, null)

constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
    subscribe()
    setOnClickListener {
        appStateStore.dispatch(SetFullscreenAction(false))
    }
    refresh()
}

private fun subscribe() {
    // Each handler reads the subscription field when it runs, so it unsubscribes the whole
    // combined chain built below, not just its own saga; completing the future lets the saga go
    // on.
    subscription = SagaFactory.create(appStateStore.sagas().get<ExperienceFinishSaga>(),
            object : TriggerHandler<FinishTriggerAction> {
                override fun requested(triggerAction: FinishTriggerAction, future: CompletableFuture<Unit>) {
                    subscription.unsubscribe()
                    future.complete(Unit)
                }
            })
    subscription = subscription.and(SagaFactory.create(appStateStore.sagas().get<ExperienceRelaunchSaga>(),
            object : TriggerHandler<RelaunchTriggerAction> {
                override fun requested(triggerAction: RelaunchTriggerAction, future: CompletableFuture<Unit>) {
                    subscription.unsubscribe()
                    future.complete(Unit)
                }
            }))
    subscription = subscription.and(appStateStore.subscribe(ExpandedSelector, ::refresh))
    subscription = subscription.and(appStateStore.subscribe(TrackingSelector, ::refresh))
    subscription = subscription.and(appStateStore.subscribe(ExperienceSelector, ::refresh))
}

private fun refresh() {
    // Throws if the state has no experience. Showing clears any earlier animation and plays the
    // overshooting scale-in from the centre; hiding is immediate, and repeat calls under the same
    // condition change nothing.
    if (appStateStore.state.experience!!.isRunning && appStateStore.state.experience!!.displayMode ==
            AppState.Experience.DisplayMode.Ar
            && appStateStore.state.experience!!.tracking.state == TrackingState.Tracking
            ) {
        if (visibility != View.VISIBLE) {
            clearAnimation()
            visibility = View.VISIBLE
            startAnimation(showAnimation)
        }
    } else if (visibility == View.VISIBLE) {
        visibility = View.GONE
    }
}

/**
 * The three selectors pick the running flag, the tracking info and the display mode; each throws
 * if experience is null.
 */
object ExpandedSelector : (AppState) -> Boolean {
    override fun invoke(p1: AppState) = p1.experience!!.isRunning
}

object TrackingSelector : (AppState) -> AppState.Experience.Tracking  {
    override fun invoke(p1: AppState) = p1.experience!!.tracking
}

object ExperienceSelector : (AppState) -> AppState.Experience.DisplayMode {
    override fun invoke(p1: AppState) = p1.experience!!.displayMode
}

class AppStateStoreDelegate constructor(val serviceRegistry: ServiceRegistry)
    : ReadOnlyProperty<Any?, Store<AppState>> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Store<AppState> {
        // The registry is keyed by the raw Store class, so whatever store is registered under it
        // is cast to a Store of AppState without a check.
        return serviceRegistry.services[Store::class.java] as Store<AppState>
    }
}
}
