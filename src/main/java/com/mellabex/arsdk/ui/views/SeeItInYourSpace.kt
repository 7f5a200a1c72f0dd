/*
 * Shows a tappable prompt whose visibility follows the shared app state store, which it fetches
 * from a service locator. The constructor inflates the layout, hooks the finish and relaunch
 * sagas, and subscribes five selectors, gathering all of these into one subscription that either
 * saga's handler releases. Store updates go to updateVisibility, which may dispatch a
 * SeeItInYourSpaceAction and then animates the prompt in or out, or go to the text and dismiss
 * handlers. The state must hold an experience at construction and while the subscriptions are
 * live, because every read of it asserts non-null.
 */
package com.mellabex.arsdk.ui.views

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.AnimationController
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.DeviceCapabilitiesService
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.FinishTriggerAction
import com.mellabex.arsdk.core.RelaunchTriggerAction
import com.mellabex.arsdk.core.SagaFactory
import com.mellabex.arsdk.core.SeeItInYourSpaceAction
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.TriggerHandler
import java.util.concurrent.CompletableFuture
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Prompt that lets the user see the current experience in their space.
 * Tapping it dispatches a [SeeItInYourSpaceAction] and hides the view.
 */
@TargetApi(Build.VERSION_CODES.N)
class SeeItInYourSpace : FrameLayout {
  private val container = DebugLog.serviceLocator()

  /**
   * Resolved through StoreDelegate on every read, so each use of appStateStore looks the store up
   * in the locator again instead of caching it.
   */
  private val appStateStore by StoreDelegate(container)

  /**
   * Runs the short show or hide animation of the prompt itself, while the fullscreen animator
   * below handles dismissal.
   */
  private val showHideAnimator: AnimationController =
      AnimationController(this, R.anim.see_in_your_space_show_hide);

  /**
   * Fades the whole view in and out while the experience is shown or dismissed.
   */
  private val fullscreenAnimator: AnimationController = AnimationController(
      context,
      this,
      R.animator.fullscreen_fade_in,
      R.animator.fullscreen_fade_out,
      { visibility = View.VISIBLE },
      { visibility = View.GONE })

  /**
   * Saga and store subscriptions of this view, released when the experience finishes or relaunches.
   */
  private lateinit var sagaSubscription: Subscription

  /**
   * True only when the experience does not ask to hide the prompt, both ordinal checks pass and
   * canShow is set; all four must hold.
   */
  private fun shouldBeVisible() =
      with(appStateStore.state.experience!!) {
        !hideSeeItInYourSpace &&
            // Compared by declaration order: the first display mode and the
            // first, third and fourth availability states qualify.
            displayMode.ordinal == 0 &&
            appStateStore.state.availabilityState.availability.state.ordinal.let {
              it == 0 || it == 2 || it == 3
            } &&
            canShow
      }

  private fun updateVisibility() {
    with(appStateStore.state.experience!!) {
      // A dismissed experience leaves the prompt as it is, with no dispatch and no animation.
      if (dismissed) {
        return
      }

      // In AR mode with AR available, the action is dispatched just as a tap would dispatch it,
      // before visibility is recomputed from the state that may now have changed.
      if (displayMode == AppState.Experience.DisplayMode.Ar &&
          appStateStore.state.availabilityState.availability.state == DeviceCapabilitiesService.AvailabilityState.Available) {
        appStateStore.dispatch(SeeItInYourSpaceAction(true))
      }
    }

    val shouldBeVisibleRes = shouldBeVisible()

    // Animating only when the current visibility disagrees with the wanted one skips repeat
    // animations; for example, a prompt that is visible and should stay visible is left untouched.
    if (shouldBeVisibleRes && visibility != View.VISIBLE) {
      showHideAnimator.show()
    } else if (!shouldBeVisibleRes && visibility == View.VISIBLE) {
      showHideAnimator.hide()
    }
  }

  @JvmOverloads
  constructor(
      context: Context,
      attrs: AttributeSet? = null,
      defStyleAttr: Int = 0,
      defStyleRes: Int = 0
  ) : super(
      context,
      attrs,
      defStyleAttr,
      defStyleRes) {
    // The layout must be inflated before any findViewById below.
    inflate(context, R.layout.see_it_in_your_space, this)

    val finishSagas = appStateStore.sagaRegistry
    val hasFinishSaga = finishSagas.sagas.containsKey(ExperienceFinishSaga::class.java)
    val finishSagaMessage = "Can't find saga ${ExperienceFinishSaga::class.java.simpleName}"
    // In debug builds a missing saga fails at once with an assertion error.
    if (!hasFinishSaga && DebugLog.isDebug) {
      throw AssertionError(finishSagaMessage)
    }
    // When the finish saga triggers, the handler releases every subscription gathered in this
    // constructor and then completes the future it was given.
    sagaSubscription = SagaFactory.observe(
        finishSagas.sagas[ExperienceFinishSaga::class.java] as ExperienceFinishSaga,
        object : TriggerHandler<FinishTriggerAction> {
          override fun requested(triggerAction: FinishTriggerAction, future: CompletableFuture<Unit>) {
            sagaSubscription.unsubscribe()
            future.complete(Unit)
          }
        })

    val relaunchSagas = appStateStore.sagaRegistry
    val hasRelaunchSaga = relaunchSagas.sagas.containsKey(ExperienceRelaunchSaga::class.java)
    val relaunchSagaMessage = "Can't find saga ${ExperienceRelaunchSaga::class.java.simpleName}"
    if (!hasRelaunchSaga && DebugLog.isDebug) {
      throw AssertionError(relaunchSagaMessage)
    }
    // Relaunch follows the same pattern, and either saga triggering also ends the store
    // subscriptions added after it.
    sagaSubscription += SagaFactory.observe(
        relaunchSagas.sagas[ExperienceRelaunchSaga::class.java] as ExperienceRelaunchSaga,
        object : TriggerHandler<RelaunchTriggerAction> {
          override fun requested(triggerAction: RelaunchTriggerAction, future: CompletableFuture<Unit>) {
            sagaSubscription.unsubscribe()
            future.complete(Unit)
          }
        })
    // Changes to canShow, display mode and availability all rerun the same visibility logic.
    sagaSubscription += appStateStore.subscribe(
        selector = CanShowSelector,
        onUpdate = ::updateVisibility)
    sagaSubscription += appStateStore.subscribe(
        selector = StageSelector,
        onUpdate = ::updateVisibility)
    sagaSubscription += appStateStore.subscribe(
        selector = AvailabilitySelector,
        onUpdate = ::updateVisibility)
    // Subtitle changes only retitle the label and do not affect visibility.
    sagaSubscription += appStateStore.subscribe(
        selector = SubtitleSelector,
        onUpdate = ::refreshSeeItInYourSpace)
    // Dismissal toggles the fullscreen fade only while the prompt qualifies to be visible, so a
    // prompt that should stay hidden is not faded back in.
    sagaSubscription += appStateStore.subscribe(
        selector = DismissedSelector,
        onUpdate = { isDismissed: Boolean ->
          if (shouldBeVisible()) {
            if (isDismissed) {
              fullscreenAnimator.hide()
            } else {
              fullscreenAnimator.show()
            }
          }
        })
    // Applies the current state right away instead of waiting for a store update.
    updateVisibility()


    // A tap dispatches the action and hides the prompt locally without waiting for the store.
    findViewById<LinearLayout>(R.id.content).setOnClickListener {
      appStateStore.dispatch(SeeItInYourSpaceAction(true))
      showHideAnimator.hide()
    }

    // The default accent tint is set first, and a non-null accentColor from the experience style
    // then overrides it.
    findViewById<ImageView>(R.id.arrow).backgroundTintList =
        ColorStateList.valueOf(getContext().getColor(R.color.default_accent_color))

    appStateStore.state.experience!!.config.style.accentColor?.let {
      findViewById<ImageView>(R.id.arrow).backgroundTintList = ColorStateList.valueOf(it)
    }

    // The background uses the same default-then-override order as the arrow.
    findViewById<LinearLayout>(R.id.background_image).backgroundTintList =
        ColorStateList.valueOf(getContext().getColor(R.color.default_accent_color))

    appStateStore.state.experience!!.config.style.accentColor?.let {
      findViewById<LinearLayout>(R.id.background_image).backgroundTintList =
          ColorStateList.valueOf(it)
    }
    // Sets the starting text through the same handler the subtitle subscription uses.
    refreshSeeItInYourSpace(appStateStore.state.experience!!.config.seeItInYourSpaceText)
  }

  private fun refreshSeeItInYourSpace(text: String?) {
    // Null or empty text falls back to the built-in string, so an empty config value such as ""
    // never leaves the label blank.
    if (text != null && text.isNotEmpty()) {
      findViewById<TextView>(R.id.see_it_in_your_space_text).text = text
      return
    }

    findViewById<TextView>(R.id.see_it_in_your_space_text)
        .text = resources.getString(R.string.see_it_in_your_space)

  }

  /**
   * Each selector is a stateless singleton that picks one field, and the experience selectors
   * assert that the experience is non-null.
   */
  private object StageSelector : (AppState) -> AppState.Experience.DisplayMode {
    override fun invoke(state: AppState) = state.experience!!.displayMode
  }

  private object CanShowSelector : (AppState) -> Boolean {
    override fun invoke(state: AppState) = state.experience!!.canShow
  }

  private object DismissedSelector : (AppState) -> Boolean {
    override fun invoke(state: AppState) = state.experience!!.dismissed
  }


  private object SubtitleSelector : (AppState) -> String? {
    override fun invoke(state: AppState) = state.experience!!.config.seeItInYourSpaceText
  }

  /**
   * Reads availability from the top-level state, so unlike the selectors above it does not touch
   * the experience.
   */
  private object AvailabilitySelector : (AppState) -> DeviceCapabilitiesService.AvailabilityState {
    override fun invoke(state: AppState) = state.availabilityState.availability.state
  }

  private class StoreDelegate(private val serviceLocator: ServiceLocator) : ReadOnlyProperty<Any?, Store<AppState>> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Store<AppState> {
      // Looks up the Store entry by class key on every call and returns it as a store of AppState.
      return serviceLocator.services[Store::class.java] as Store<AppState>
    }
  }
}
