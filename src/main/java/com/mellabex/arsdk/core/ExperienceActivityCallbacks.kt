/*
 * Adapters that let ExperienceActivity answer the store: two trigger handlers for finish and
 * relaunch, several function-typed callbacks, and a window focus listener. Each keeps the activity
 * it was built with and forwards to it, mostly through static functions on ExperienceActivity. The
 * trigger handlers drop the activity's saga subscription and then complete the future they are
 * given. The function types take the same values the selectors in ExperienceScreen.kt return.
 */
package com.mellabex.arsdk.core

import android.view.ViewTreeObserver
import com.mellabex.arsdk.ui.ExperienceActivity
import java.util.concurrent.CompletableFuture

/** When the experience finishes, the screen lets go of the store. */
class FinishCallback(private val activity: ExperienceActivity) : TriggerHandler<FinishTriggerAction> {
    /**
     * The future is completed only after unsubscribing, so anything waiting on it runs once the
     * activity is already detached from the store.
     */
    override fun requested(triggerAction: FinishTriggerAction, future: CompletableFuture<Unit>) {
        activity.sagaSubscription.unsubscribe()
        future.complete(Unit)
    }
}

/** When the experience relaunches, the screen lets go of the store; it binds again once restarted. */
class RelaunchCallback(private val activity: ExperienceActivity) : TriggerHandler<RelaunchTriggerAction> {
    override fun requested(triggerAction: RelaunchTriggerAction, future: CompletableFuture<Unit>) {
        activity.sagaSubscription.unsubscribe()
        future.complete(Unit)
    }
}

/**
 * Both the previous and the new overlay (either may be null) are passed through unchanged, so the
 * activity can compare them.
 */
class ExperienceStateCallback(private val activity: ExperienceActivity) :
    (AppState.Experience.OverlapFragment?, AppState.Experience.OverlapFragment?) -> Unit {
    override fun invoke(old: AppState.Experience.OverlapFragment?, new: AppState.Experience.OverlapFragment?) =
        ExperienceActivity.onDisplayStateChanged(activity, old, new)
}

class FullscreenCallback(private val activity: ExperienceActivity) : (Boolean) -> Unit {
    /**
     * The flag is not passed on: onFullscreenRequested runs for true and for false alike.
     */
    override fun invoke(fullscreen: Boolean) = ExperienceActivity.onFullscreenRequested(activity)
}

class OrientationRequestCallback(private val activity: ExperienceActivity) : (AppState.Experience.Capture?) -> Unit {
    override fun invoke(capture: AppState.Experience.Capture?) =
        ExperienceActivity.onOrientationRequestChanged(activity, capture)
}

class ExitCallback(private val activity: ExperienceActivity) : (ExperienceMode?) -> Unit {
    /**
     * The mode is not passed on; every change, including to null, calls onExperienceModeChanged
     * with only the activity.
     */
    override fun invoke(mode: ExperienceMode?) = ExperienceActivity.onExperienceModeChanged(activity)
}

class OrientationCallback(private val activity: ExperienceActivity) : (Int) -> Unit {
    /**
     * The orientation value is dropped, and each change goes through onActivityResumed.
     */
    override fun invoke(orientation: Int) = ExperienceActivity.onActivityResumed(activity)
}

/** Re-applies the requested orientation when the screen gets the focus back. */
class WindowFocusListener(private val activity: ExperienceActivity) : ViewTreeObserver.OnWindowFocusChangeListener {
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Losing the focus does nothing; only gaining it calls the activity.
        if (hasFocus) ExperienceActivity.onWindowFocusGained(activity)
    }
}
