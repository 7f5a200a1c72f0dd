/*
 * Returns the capture of the current experience in the app state, throwing if no experience is
 * set.
 */
package com.mellabex.arsdk.ui.views

import com.mellabex.arsdk.core.AppState
import com.mellabex.arsdk.core.AppState.Experience.Capture

object CaptureSelector : (AppState) -> Capture? {
    override fun invoke(state: AppState): Capture? {
        return state.experience!!.capture
    }
}
