/*
 * Shows an experience's logo image over the AR view and keeps its visibility in step with the app
 * state store. The constructor wires everything. It subscribes to the finish and relaunch sagas
 * and to two store observers, merges them into one subscription, then loads the logo and click
 * action and sets the first visibility. Visibility comes from store state through shouldShowLogo
 * and updateVisibility, while fades run only when the hidden flag changes. A finish or relaunch
 * trigger cancels the whole merged subscription and completes its future.
 */
package com.mellabex.arsdk.ui.views

import android.annotation.TargetApi
import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.mellabex.arsdk.R
import com.mellabex.arsdk.api.metrics.AREventType
import com.mellabex.arsdk.api.metrics.ARMetrics
import com.mellabex.arsdk.core.ARExperience
import com.mellabex.arsdk.core.AnimationController
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.FinishTriggerAction
import com.mellabex.arsdk.core.RelaunchTriggerAction
import com.mellabex.arsdk.core.RequestCta
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.TriggerHandler
import com.mellabex.arsdk.core.subscribe
import java.util.concurrent.CompletableFuture
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

@TargetApi(24)
class ExperienceLogo : AppCompatImageView {

    val registry = DebugLog.get()
    /**
     * Read through AppStateStoreProperty, so each access looks the store up again in the
     * registry's services map.
     */
    private val appStateStore by AppStateStoreProperty(registry)


    private val fadeController = AnimationController(
        context, this, R.animator.fullscreen_fade_in, R.animator.fullscreen_fade_out,
        { visibility = View.VISIBLE },
        { visibility = View.GONE }
    )

    /**
     * Holds the merged subscription. The handlers read it when they fire, not when they are
     * created, so unsubscribing there also drops the relaunch subscription and the store observers
     * added after it.
     */
    private lateinit var finishSubscription: Subscription

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)  {

        // Look up the registered saga; a missing one is only reported when debugging is enabled
        val finishSagas = appStateStore.sagaFactory
        val hasFinishSaga = finishSagas.sagas.containsKey(ExperienceFinishSaga::class.java)
        val finishMessage = "Can't find saga " + ExperienceFinishSaga::class.java.simpleName
        if (!hasFinishSaga && DebugLog.isEnabled) {
            throw AssertionError(finishMessage)
        }
        val finishSaga = finishSagas.sagas[ExperienceFinishSaga::class.java] as ExperienceFinishSaga

        finishSubscription = finishSaga.subscribe(
                object: TriggerHandler<FinishTriggerAction> {
                    override fun requested(triggerAction: FinishTriggerAction, future: CompletableFuture<Unit>) {
                        // Cancels every subscription joined below before completing the future, so
                        // the view stops reacting once the experience finishes.
                        finishSubscription.unsubscribe()
                        future.complete(Unit)
                    }
                }
        )

        val relaunchSagas = appStateStore.sagaFactory
        val hasRelaunchSaga = relaunchSagas.sagas.containsKey(ExperienceRelaunchSaga::class.java)
        val relaunchMessage = "Can't find saga " + ExperienceRelaunchSaga::class.java.simpleName
        if (!hasRelaunchSaga && DebugLog.isEnabled) {
            throw AssertionError(relaunchMessage)
        }
        val relaunchSaga = relaunchSagas.sagas[ExperienceRelaunchSaga::class.java] as ExperienceRelaunchSaga

        finishSubscription = finishSubscription.add(relaunchSaga.subscribe(
                object: TriggerHandler<RelaunchTriggerAction> {
                    override fun requested(triggerAction: RelaunchTriggerAction, future: CompletableFuture<Unit>) {
                        finishSubscription.unsubscribe()
                        future.complete(Unit)
                    }
                }
        )).add(appStateStore.observe(
                selector = { it.experience!!.isHidden },
                onChange = { experienceIsHidden: Boolean ->
                    if (shouldShowLogo()) {
                        // Fades apply only when a logo file exists and the display mode is Preview
                        // or Ar. Otherwise this change of the hidden flag is ignored here.
                        if (experienceIsHidden) {
                            fadeController.hide()
                        } else {
                            fadeController.show()
                        }
                    }
                })).add(appStateStore.observe(
                selector = { it.experience!!.displayMode },
                onChange = ::updateVisibility))

        // applyState runs only here, so the logo and click action reflect the experience present
        // at construction.
        val experience = appStateStore.state.experience!!.experience
        this@ExperienceLogo.applyState(experience = experience)
        updateVisibility()
    }

    /**
     * Worked example: not hidden, logo file present and mode Ar gives VISIBLE. Hidden gives
     * INVISIBLE whatever the mode, and any mode other than Preview or Ar also gives INVISIBLE.
     * Unlike the fade's GONE, INVISIBLE keeps the view's layout space.
     */
    private fun updateVisibility() {
        val experience = appStateStore.state.experience!!
        when {
            experience.isHidden -> visibility = View.INVISIBLE
            shouldShowLogo() -> {
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
            }
            else -> visibility = View.INVISIBLE
        }
    }

    private fun applyState(experience: ARExperience) {

        // If there is no logo file, or decoding yields no bitmap, the current image is left
        // unchanged.
        experience.logo.value?.asFile()?.let { file ->
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            bitmap?.let { setImageBitmap(bitmap) }
        }

        // Without a CTA no click listener is set, so taps on the logo do nothing.
        experience.cta?.let { cta ->
            setOnClickListener { view ->
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                ARMetrics.logEvent(AREventType.ctaRequested, true, extraParams = mapOf(
                        "action_source" to "logo"
                ))
                // The metric is logged, tagged with the logo as its source, before the CTA saga is
                // launched.
                appStateStore.launchSaga(RequestCta(cta, null))
            }
        }
    }

    /**
     * The missing-logo check comes first, so no display mode can show a logo that has no file.
     */
    private fun shouldShowLogo(): Boolean {
        val experience = appStateStore.state.experience!!.experience
        return when {
            experience.logo.value?.asFile() == null -> false
            appStateStore.state.experience!!.displayMode == AppState.Experience.DisplayMode.Preview -> true
            appStateStore.state.experience!!.displayMode == AppState.Experience.DisplayMode.Ar -> true
            else -> false
        }
    }

    /**
     * getValue runs on every read of the delegated property, so no store reference is cached in
     * the view.
     */
    class AppStateStoreProperty(private val registry: ServiceLocator): ReadOnlyProperty<Any?, Store<AppState>> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Store<AppState> {
            return registry.services[Store::class.java] as Store<AppState>
        }

    }
}
