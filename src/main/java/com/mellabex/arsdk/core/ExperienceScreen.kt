package com.mellabex.arsdk.core

import androidx.appcompat.app.AppCompatActivity

/** The base of the SDK's full-screen activities. */
abstract class BaseActivity : AppCompatActivity()

/** The overlay shown over the experience, if any. */
object DisplayStateSelector : (AppState) -> AppState.Experience.OverlapFragment? {
    override fun invoke(state: AppState) = state.experience?.details
}

object FullscreenSelector : (AppState) -> Boolean {
    override fun invoke(state: AppState) = state.experience?.fullscreen == true
}

/** The capture, whose orientation the screen follows while it is shown. */
object OrientationSelector : (AppState) -> AppState.Experience.Capture? {
    override fun invoke(state: AppState) = state.experience?.capture
}

object ModeSelector : (AppState) -> ExperienceMode? {
    override fun invoke(state: AppState) = state.experience?.experienceMode
}

/** The device orientation last reported by [OrientationChangedAction]. */
object ScreenOrientationSelector : (AppState) -> Int {
    override fun invoke(state: AppState) = state.device.screen.orientation
}
