/*
 * Shows a full-screen overlay listing the licenses held in the app state store, fading the overlay
 * in and sliding the list container up from below the screen. The constructor inflates the layout
 * and subscribes to the finish and relaunch sagas; either trigger drops both subscriptions. It
 * also routes a background tap, a dismiss gesture on the list container and the Done button to one
 * hide request. resetLayout must run after construction: it sizes the views, loads the licenses
 * into the adapter and starts both animations. Hiding only dispatches ShowLicensesAction(false) to
 * the store; nothing in this view changes its own visibility on hide.
 */
package com.mellabex.arsdk.ui.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.AnimationController
import com.mellabex.arsdk.core.DismissTouchListener
import com.mellabex.arsdk.core.ExperienceFinishSaga
import com.mellabex.arsdk.core.ExperienceRelaunchSaga
import com.mellabex.arsdk.core.FinishTriggerAction
import com.mellabex.arsdk.core.LicensesAdapter
import com.mellabex.arsdk.core.RelaunchTriggerAction
import com.mellabex.arsdk.core.DebugLog
import com.mellabex.arsdk.core.ServiceLocator
import com.mellabex.arsdk.core.ShowLicensesAction
import com.mellabex.arsdk.core.Store
import com.mellabex.arsdk.core.Subscription
import com.mellabex.arsdk.core.TriggerHandler
import com.mellabex.arsdk.core.listen
import java.util.concurrent.CompletableFuture
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

@TargetApi(Build.VERSION_CODES.N)
class ObjectLicenseView : FrameLayout {

    private val injector = DebugLog.get()
    /**
     * Kotlin calls getValue on every read of appStateStore, so each access looks the Store up in
     * the service locator again instead of caching it.
     */
    private val appStateDelegate: ReadOnlyProperty<Any?, Store<AppState>> = AppStateDelegate(injector)
    private val appStateStore: Store<AppState> by appStateDelegate
    /**
     * Visibility is set to VISIBLE when the fade starts, so the 300 ms alpha ramp from 0 to 1 is
     * seen from its first frame.
     */
    private val fadeInAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                visibility = View.VISIBLE
            }
        })
        addUpdateListener { animation -> alpha = (animation.animatedValue as Float) }
        duration = 300L
    }
    /**
     * GONE is applied only when the fade ends, so the view stays laid out while its alpha drops
     * from 1 to 0.
     */
    private val fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }
        })
        addUpdateListener { animation -> alpha = (animation.animatedValue as Float) }
        duration = 300L
    }
    private val fadeInTransition = AnimationController(fadeInAnimator, fadeOutAnimator)
    /**
     * The handlers read this field when they fire, not when they are created, so by then it holds
     * the combined finish and relaunch subscription.
     */
    lateinit var subscriptions: Subscription
    private val licensesAdapter: LicensesAdapter

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : super(context, attrs, defStyleAttr, defStyleRes) {
        licensesAdapter = LicensesAdapter(this.context)

        View.inflate(context, R.layout.object_license_view, this)

        // Both sagas must be registered; only checked when assertions are enabled
        val finishRegistry = appStateStore.sagaRegistry()
        // A missing saga raises an AssertionError only when DebugLog.assertionsEnabled is true.
        val hasFinishSaga = finishRegistry.sagas.containsKey(ExperienceFinishSaga::class.java)
        val finishMessage = "Can't find saga ${ExperienceFinishSaga::class.java.simpleName}"
        if (!hasFinishSaga && DebugLog.assertionsEnabled) {
            throw AssertionError(finishMessage)
        }
        // The handler drops the subscriptions and completes the future with Unit, letting the saga
        // go on with the finish.
        subscriptions = (finishRegistry.sagas[ExperienceFinishSaga::class.java] as ExperienceFinishSaga).listen(object : TriggerHandler<FinishTriggerAction> {
            override fun requested(triggerAction: FinishTriggerAction, future: CompletableFuture<Unit>) {
                subscriptions.unsubscribe()
                future.complete(Unit)
            }
        })

        val relaunchRegistry = appStateStore.sagaRegistry()
        val hasRelaunchSaga = relaunchRegistry.sagas.containsKey(ExperienceRelaunchSaga::class.java)
        val relaunchMessage = "Can't find saga ${ExperienceRelaunchSaga::class.java.simpleName}"
        if (!hasRelaunchSaga && DebugLog.assertionsEnabled) {
            throw AssertionError(relaunchMessage)
        }
        // Also clean up when a relaunch is requested
        subscriptions = subscriptions.combine((relaunchRegistry.sagas[ExperienceRelaunchSaga::class.java] as ExperienceRelaunchSaga).listen(object : TriggerHandler<RelaunchTriggerAction> {
            override fun requested(triggerAction: RelaunchTriggerAction, future: CompletableFuture<Unit>) {
                subscriptions.unsubscribe()
                future.complete(Unit)
            }
        }))

        // A tap on the background, a dismiss gesture on the container and the Done button all lead
        // to the same hide request.
        findViewById<RelativeLayout>(R.id.main_container).setOnClickListener {
            hideLicenses(this@ObjectLicenseView)
        }

        findViewById<RelativeLayout>(R.id.licenses_container).setOnTouchListener(object : DismissTouchListener(context) {
            override fun onDismiss() {
                hideLicenses(this@ObjectLicenseView)
            }
        })

        findViewById<TextView>(R.id.done_button).setOnClickListener {
            hideLicenses(this@ObjectLicenseView)
        }

        val listView = findViewById<LicensesListView>(R.id.licenses_listview)
        listView.setAdapter(licensesAdapter)
        // When the callback value is true, the slide marker is hidden and the Done button is
        // shown; when it is false, the reverse applies.
        listView.onMeasured = { callback ->
            findViewById<View>(R.id.slide_marker).visibility = if (callback) View.INVISIBLE else View.VISIBLE
            findViewById<TextView>(R.id.done_button).visibility = if (callback) View.VISIBLE else View.INVISIBLE
        }

        // Assigned last in the constructor, so resetLayout always finds it initialised.
        slideAnimation = AnimationController(findViewById<RelativeLayout>(R.id.licenses_container), R.anim.license_view_show)
    }

    lateinit var slideAnimation: AnimationController
    fun resetLayout() {

        val windowHeight = resources.displayMetrics.heightPixels

        var layout: RelativeLayout.LayoutParams = findViewById<RelativeLayout>(R.id.licenses_container).layoutParams as RelativeLayout.LayoutParams
        // A negative bottom margin equal to the window height places the container below the
        // screen. With a height of 1920 px the margin is -1920.
        layout.bottomMargin = -windowHeight
        findViewById<RelativeLayout>(R.id.licenses_container).layoutParams = layout

        var params: LinearLayout.LayoutParams = findViewById<View>(R.id.bottom_view).layoutParams as LinearLayout.LayoutParams
        // The bottom spacer takes the full window height in pixels.
        params.height = windowHeight
        findViewById<View>(R.id.bottom_view).layoutParams = params

        // If the experience or its data is null, the list becomes empty, and the list view then
        // gets a height of 0.
        val licenses = appStateStore.state.experience?.data?.licenses ?: emptyList()

        var listViewParams: LinearLayout.LayoutParams = findViewById<LicensesListView>(R.id.licenses_listview).layoutParams as LinearLayout.LayoutParams
        // The height is 20 raw pixels per license, not dp. For example, 12 licenses give 240 px.
        listViewParams.height = licenses.size * 20
        findViewById<LicensesListView>(R.id.licenses_listview).layoutParams = listViewParams

        // The adapter gets the new list first, then notifyDataSetChanged makes the list view
        // rebuild its rows.
        licensesAdapter.licenses = licenses
        licensesAdapter.notifyDataSetChanged()

        // The container is hidden before the animations are started, so it is not seen at its
        // off-screen position before the slide plays.
        findViewById<RelativeLayout>(R.id.licenses_container).visibility = INVISIBLE

        // The fade and the slide are started back to back in the same call.
        fadeInTransition.play()
        slideAnimation.play()
    }

    private class AppStateDelegate(private val injector: ServiceLocator) : ReadOnlyProperty<Any?, Store<AppState>> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Store<AppState> {
            return injector.instances[Store::class.java] as Store<AppState>
        }
    }

    private fun hideLicenses(view: ObjectLicenseView) {
        // The hide request is only dispatched to the store; the view's visibility is not changed
        // here.
        view.appStateStore.dispatch(ShowLicensesAction(false))
    }

}
