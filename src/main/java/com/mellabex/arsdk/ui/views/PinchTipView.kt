/*
 * Shows a blinking pinch-gesture hint after a node is placed while the experience is in AR display
 * mode, and hides it again when the app state moves away from that case. Construction loads a fade
 * animation and a margin animator, inflates the dot layout and subscribes to the app state store
 * through selectors, action handlers and two sagas, chaining every subscription into one. A
 * NodePlacedAction leads to showTipIfNeeded, which starts the fade; each fade end hides the view
 * and restarts the fade until blinkCount runs out. Finish or relaunch requests run
 * finishExperience, which detaches the animation listeners and ends every chained subscription.
 */
package com.mellabex.arsdk.ui.views

import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.ar.sceneform.Node
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.AppAction
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.AppState.Experience.DisplayMode
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.FinishExperienceAction
import com.mellabex.arsdk.core.HideAction
import com.mellabex.arsdk.core.HideTipRunnable
import com.mellabex.arsdk.core.NodePlacedAction
import com.mellabex.arsdk.core.RelaunchExperienceAction
import com.mellabex.arsdk.core.SagaRegistry
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.SetPinchTipVisibleAction
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.TrackingState
import com.mellabex.arsdk.core.TriggerHandler
import java.util.concurrent.CompletableFuture
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Blinking pinch gesture tip, shown after a node has been placed in AR mode.
 */
@TargetApi(Build.VERSION_CODES.N)
class PinchTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Must be initialized before appStateDelegate below, because Kotlin runs property initializers
     * in declaration order.
     */
    private val serviceRegistry = DebugLog.serviceLocator()

    /**
     * Looks up the app state store in the service locator on every access.
     */
    class StoreProperty(
        private val serviceLocator: ServiceLocator
    ) : ReadOnlyProperty<Any?, Store<AppState>> {

        // thisRef and property are ignored; the result depends only on the locator given to the
        // constructor, cast unchecked to Store<AppState>.
        override fun getValue(
            thisRef: Any?,
            property: KProperty<*>
        ) =
            serviceLocator.services[Store::class.java] as Store<AppState>
    }

    /**
     * Every selector here force-unwraps experience, so evaluating any of them while the state has
     * no experience throws NullPointerException.
     */
    object SceneObjectsSelector : (AppState) -> List<Node> {
        override operator fun invoke(appState: AppState) =
            appState.experience!!.objects
    }

    object PlaneTrackingSelector : (AppState) -> TrackingState {
        override operator fun invoke(appState: AppState) =
            appState.experience!!.tracking.state
    }

    object AnchorPresenceSelector : (AppState) -> Any? {
        override operator fun invoke(appState: AppState) =
            appState.experience!!.anchor
    }

    object DisplayModeSelector : (AppState) -> DisplayMode {
        override operator fun invoke(appState: AppState) =
            appState.experience!!.displayMode
    }

    private val appStateDelegate = StoreProperty(serviceRegistry)
    private val appStateStore by appStateDelegate
    /**
     * Assigned in init and extended with chain; finishExperience unsubscribes it, so it must not
     * run before init completes.
     */
    private lateinit var subscription: Subscription

    /**
     * Counts fade cycles left: from 3, the first two fade ends decrement to 2 and then 1 and
     * schedule a restart, and the third stops, giving three blinks.
     */
    private var blinkCount = 3
    /**
     * The no-argument Handler binds to the Looper of the thread constructing the view; it carries
     * the delayed HideTipRunnable and blink restarts.
     */
    private val handler = Handler()
    private val fadeAnimation: Animation

    /**
     * Assigned in init after fadeAnimation; the fade listener only touches it once an animation
     * starts, which is after construction.
     */
    private lateinit var marginAnimator: ValueAnimator
    /**
     * Set only by NodePlacedHandler in AR mode; SceneObjectsHandler clears it when the node leaves
     * the scene objects.
     */
    private var anchoredNode: Node? = null

    inner class DisplayModeHandler : (DisplayMode) -> Unit {
        override operator fun invoke(displayMode: DisplayMode) {
            if (displayMode != DisplayMode.Ar) {
                resetPinchTip()
            }
        }
    }

    inner class SceneObjectsHandler : (List<Node>, List<Node>) -> Unit {
        override operator fun invoke(prevObjects: List<Node>, currentObjects: List<Node>) {
            // If we remove the object that the pinch tip is anchored to, remove Pinch tip
            if (!currentObjects.contains(anchoredNode)) {
                hideTip()
                anchoredNode = null
            }
        }
    }

    inner class AnchorPresenceHandler : (Any?) -> Unit {
        override operator fun invoke(anchor: Any?) {
            if (anchor != null) {
                resetPinchTip()
            }
        }
    }

    inner class PlaneTrackingHandler : (TrackingState) -> Unit {
        override operator fun invoke(planeTrackingState: TrackingState) {
            if (planeTrackingState == TrackingState.NotTracking) {
                resetPinchTip()
            }
        }
    }

    inner class NodePlacedHandler : (Store<AppState>, AppAction) -> Unit {
        override operator fun invoke(store: Store<AppState>, action: AppAction) {
            // The assertion throws only when DebugLog.assertionsEnabled; otherwise a wrong action
            // fails at the cast below with ClassCastException.
            if (action !is NodePlacedAction) {
                if (DebugLog.assertionsEnabled) {
                    throw AssertionError("[ARSDK] Assertion failed")
                }
            }
            val nodePlacedAction = action as NodePlacedAction
            // Reads display mode from appStateStore rather than the store parameter; outside AR
            // the placed node is not remembered and no tip shows.
            if (appStateStore.state.experience!!.displayMode == DisplayMode.Ar) {
                anchoredNode = nodePlacedAction.node
                showTipIfNeeded()
            }
        }
    }

    inner class HideActionHandler : (Store<AppState>, AppAction) -> Unit {
        override operator fun invoke(store: Store<AppState>, action: AppAction) {
            if (action !is HideAction) {
                if (DebugLog.assertionsEnabled) {
                    throw AssertionError("[ARSDK] Assertion failed")
                }
            }
            action as HideAction
            // A HideAction hides the tip only once the experience is marked finished.
            if (appStateStore.state.experience!!.finished) {
                hideTip()
            }
        }
    }

    /**
     * hideTip runs first, while the fade listener is still attached, so its stop branch can cancel
     * the margin animator and dispatch hidden state; after that, neither animation can reach this
     * view or the store.
     */
    private fun finishExperience() {
        hideTip()

        marginAnimator.removeAllUpdateListeners()
        fadeAnimation.setAnimationListener(null)

        subscription.unsubscribe()
    }

    /**
     * Only hides; anchoredNode is kept, so scene object changes still compare against it.
     */
    private fun resetPinchTip() {
        hideTip()
    }

    fun hideTip() {
        // Zeroed before cancel: if cancel fires the listener's onAnimationEnd, the stop branch
        // runs instead of scheduling another blink.
        blinkCount = 0
        handler.removeCallbacksAndMessages(null)
        fadeAnimation.cancel()
        clearAnimation()
        // Dispatched even if the tip was not visible, so the store always ends up with the tip
        // marked hidden.
        appStateStore.dispatch(SetPinchTipVisibleAction(false))
    }

    private fun showTipIfNeeded() {
        // A scene that is not ready or a finished experience returns without touching the current
        // tip state.
        if (!appStateStore.state.experience!!.scene.isReady || appStateStore.state.experience!!.finished) {
            return
        }

        // Clears any blink in progress before restarting the count at three.
        hideTip()

        blinkCount = 3
        handler.removeCallbacksAndMessages(null)
        // onAnimationEnd removes all handler callbacks, so this runnable is dropped if the first
        // fade ends within 2000 ms.
        handler.postDelayed(HideTipRunnable(this), 2000)
        startAnimation(fadeAnimation)

        appStateStore.dispatch(SetPinchTipVisibleAction(true))
    }

    init {
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.pinch_tip_fade).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                // Each fade end makes the view invisible; the next start makes it visible again,
                // producing the blink.
                override fun onAnimationEnd(animation: Animation?) {
                    handler.removeCallbacksAndMessages(null)
                    visibility = View.INVISIBLE
                    if (blinkCount > 1) {
                        blinkCount -= 1
                        // Restarts the same Animation after a 400 ms gap, which fires
                        // onAnimationStart again.
                        handler.postDelayed({ startAnimation(animation!!) }, 400)
                    } else {
                        // Final blink: stops the dot motion and marks the tip hidden in the store.
                        marginAnimator.cancel()
                        appStateStore.dispatch(SetPinchTipVisibleAction(false))
                    }
                }

                override fun onAnimationStart(animation: Animation?) {
                    visibility = View.VISIBLE
                    // Restarts the dots from full margin each blink, animating the value from 1 to
                    // 0 over 800 ms.
                    marginAnimator.start()
                }
            })
        }

        // Shrinks the margins of both dots from a quarter of the view size to zero
        marginAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 800
            addUpdateListener {
                val layoutParamsLeft = (findViewById<ImageView>(R.id.left_dot).layoutParams as RelativeLayout.LayoutParams).also {
                    // Uses this view's own layout params, so it needs explicit pixel sizes: with a
                    // height of 200 and an animated value of 0.5, the bottom margin is 200 × 0.25
                    // × 0.5 = 25 px.
                    it.bottomMargin = (this@PinchTipView.layoutParams.height * 0.25f * (animatedValue as Float)).toInt()
                    it.marginStart = (this@PinchTipView.layoutParams.width * 0.25f * (animatedValue as Float)).toInt()
                }
                // Reassigning layoutParams makes the view request a new layout, so the margin
                // change takes effect on screen.
                findViewById<ImageView>(R.id.left_dot).layoutParams = layoutParamsLeft

                // The right dot gets top and end margins, mirroring the left dot's bottom and
                // start margins, so the two dots converge as the value reaches 0.
                val layoutParamsRight = (findViewById<ImageView>(R.id.right_dot).layoutParams as RelativeLayout.LayoutParams).also {
                    it.topMargin = (this@PinchTipView.layoutParams.height * 0.25f * (animatedValue as Float)).toInt()
                    it.marginEnd = (this@PinchTipView.layoutParams.width * 0.25f * (animatedValue as Float)).toInt()
                }
                findViewById<ImageView>(R.id.right_dot).layoutParams = layoutParamsRight
            }
        }

        // Stays hidden until the first fade starts.
        visibility = View.INVISIBLE
        // Inflated after the animators are built; that order is fine because the dots are only
        // looked up while the animator runs.
        View.inflate(context, R.layout.pinch_tip_view, this)

        // A missing saga is reported only when assertions are enabled; otherwise the cast below is
        // what fails.
        SagaRegistry.sagasOf(appStateStore.sagaRegistry).let { sagas ->
            if (!sagas.containsKey(ExperienceFinishSaga::class.java) && DebugLog.assertionsEnabled) {
                throw AssertionError("Can't find saga ${ExperienceFinishSaga::class.java}")
            }

            // The trigger tears the view down before completing the future, so the saga continues
            // only after the subscriptions end.
            subscription = (sagas[ExperienceFinishSaga::class.java] as ExperienceFinishSaga).run {
                createFinishSaga(object : TriggerHandler<FinishExperienceAction> {
                    override fun requested(
                        triggerAction: FinishExperienceAction,
                        future: CompletableFuture<Unit>
                    ) {
                        finishExperience()
                        future.complete(Unit)
                    }
                })
            }
        }

        SagaRegistry.sagasOf(appStateStore.sagaRegistry).let { sagas ->
            if (!sagas.containsKey(ExperienceRelaunchSaga::class.java) && DebugLog.assertionsEnabled) {
                throw AssertionError("Can't find saga ${ExperienceRelaunchSaga::class.java}")
            }

            // Every later subscription is chained onto the finish saga's subscription, so the
            // single unsubscribe in finishExperience ends them all; the relaunch trigger performs
            // the same teardown.
            subscription = subscription
                .chain(
                    (sagas[ExperienceRelaunchSaga::class.java] as ExperienceRelaunchSaga)
                        .createFinishSaga(object : TriggerHandler<RelaunchExperienceAction> {
                            override fun requested(
                                triggerAction: RelaunchExperienceAction,
                                future: CompletableFuture<Unit>
                            ) {
                                finishExperience()
                                future.complete(Unit)
                            }
                        })
                )
                .chain(appStateStore.subscribe(
                    NodePlacedHandler(),
                    NodePlacedAction::class
                ))
                .chain(appStateStore.subscribe(
                    SceneObjectsSelector,
                    SceneObjectsHandler()
                ))
                .chain(appStateStore.subscribe(
                    AnchorPresenceSelector,
                    AnchorPresenceHandler()
                ))
                .chain(appStateStore.subscribe(
                    PlaneTrackingSelector,
                    PlaneTrackingHandler()
                ))
                .chain(appStateStore.subscribe(
                    DisplayModeSelector,
                    DisplayModeHandler()
                ))
                .chain(appStateStore.subscribe(
                    HideActionHandler(),
                    HideAction::class
                ))
        }
    }
}
