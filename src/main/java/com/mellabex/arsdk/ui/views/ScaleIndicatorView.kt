/*
 * Shows the anchor's current scale as a percentage and animates itself in and out in response to
 * store actions. The constructor starts the view invisible, inflates its layout, and merges two
 * saga trigger handlers and three store listeners into one subscription. HideAction grows the view
 * and sets the text, ScaleChangedAction only updates the text, and HideIndicatorAction shrinks it.
 * A finish or relaunch trigger stops animations and cancels the whole subscription.
 */
package com.mellabex.arsdk.ui.views

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.ar.sceneform.math.Vector3
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.AnimationController
import com.mellabex.arsdk.core.AppAction
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.FinishTriggerAction
import com.mellabex.arsdk.core.HideAction
import com.mellabex.arsdk.core.HideIndicatorAction
import com.mellabex.arsdk.core.RelaunchTriggerAction
import com.mellabex.arsdk.core.ScaleChangedAction
import com.mellabex.arsdk.core.SagaFactory
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.SetVisibilityAction
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.TriggerHandler
import java.util.concurrent.CompletableFuture
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

@TargetApi(24)
class ScaleIndicatorView : FrameLayout {
  /** Resolves the app state store from the service locator. */
  private class StoreDelegate internal constructor(val container: ServiceLocator) : ReadOnlyProperty<Any?, Store<AppState>> {

    /**
     * The cast is unchecked: the entry is looked up by Store::class.java alone, so its value is
     * assumed to be a Store of AppState.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun getValue(`object`: Any?,
                                   kProperty: KProperty<*>): Store<AppState> = container.services[Store::class.java] as Store<AppState>
  }

  val container: ServiceLocator = DebugLog.instance.serviceLocator()

  private val storeDelegate = StoreDelegate(container)
  /**
   * Each read goes through the delegate's getValue, so every access does a fresh lookup in the
   * services map.
   */
  private val appStateStore: Store<AppState> by storeDelegate

  val animationController = AnimationController(
      this, R.anim.scale_indicator_show)

  /**
   * Starts as the finish handler alone and is reassigned through and() after each registration.
   * The handlers read this property when they fire, so they cancel the combined subscription.
   */
  private lateinit var finishSaga: Subscription

  constructor(context: Context) : this(context, null) {}

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle,
      0) {
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int,
      defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
    // Stays hidden until a HideAction arrives and showIndicator grows it.
    visibility = View.INVISIBLE
    View.inflate(context, R.layout.scale_indicator_view, this)

    finishSaga = SagaFactory.create(appStateStore.sagas.findSaga<ExperienceFinishSaga>(), object : TriggerHandler<FinishTriggerAction> {
      override fun requested(triggerAction: FinishTriggerAction, future: CompletableFuture<Unit>) {
        animationController.stopAllAnimations()
        // Cancelling the combined subscription stops all five registrations, so no later action
        // reaches this view. The future is completed only after that.
        finishSaga.cancel()
        future.complete(Unit)
      }
    })

    finishSaga = finishSaga.and(SagaFactory.create(appStateStore.sagas.findSaga<ExperienceRelaunchSaga>(), object : TriggerHandler<RelaunchTriggerAction> {
      override fun requested(triggerAction: RelaunchTriggerAction, future: CompletableFuture<Unit>) {
        animationController.stopAllAnimations()
        // Same teardown as the finish handler, triggered by relaunch instead.
        finishSaga.cancel()
        future.complete(Unit)
      }

    }))

    // Show the indicator and display the current scale
    finishSaga = finishSaga.and(appStateStore.on({ _: Store<AppState>, action: AppAction ->
      DebugLog.assert(action is HideAction, "[ARSDK] Assertion failed")
      // The explicit cast throws ClassCastException if a different action type arrives.
      action as HideAction
      showIndicator(this)
      setScaleText(this, computeScale(this, action.anchorScale))
    }, HideAction::class))

    finishSaga = finishSaga.and(appStateStore.on({ _: Store<AppState>, action: AppAction ->
      DebugLog.assert(action is ScaleChangedAction, "[ARSDK] Assertion failed")
      action as ScaleChangedAction
      setScaleText(this, computeScale(this, action.anchorScale))
    }, ScaleChangedAction::class))

    finishSaga = finishSaga.and(appStateStore.on({ _: Store<AppState>, action: AppAction ->
      DebugLog.assert(action is HideIndicatorAction, "[ARSDK] Assertion failed")
      action as HideIndicatorAction
      hideIndicator(this)
    }, HideIndicatorAction::class))
  }

  companion object {

    fun showIndicator(view: ScaleIndicatorView) {
      // The animation and the SetVisibilityAction dispatch go together, so the store's visibility
      // matches what the view shows.
      view.animationController.grow()
      view.appStateStore.dispatch(SetVisibilityAction(true))
    }

    fun hideIndicator(view: ScaleIndicatorView) {
      view.animationController.shrink()
      view.appStateStore.dispatch(SetVisibilityAction(false))
    }

    /** Uniform scale factor equivalent to the anchor's per-axis scale. */
    private fun computeScale(view: ScaleIndicatorView, anchorScale: Vector3): Float {
      // Geometric mean of the three axes. For example, scale (2, 1, 4) gives a product of 8 and a
      // cube root of 2, shown as 200%.
      val result = (anchorScale.x * anchorScale.y * anchorScale.z).toDouble()
      return Math.cbrt(result).toFloat()
    }

    private fun setScaleText(view: ScaleIndicatorView, newScale: Float) {
      // toInt truncates toward zero, so 1.239 shows as "123%".
      val resultText = "${(100 * newScale).toInt()}%"
      view.findViewById<TextView>(R.id.scale_value).text = resultText
    }
  }
}
