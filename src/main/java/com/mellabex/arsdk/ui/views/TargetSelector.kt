/*
 * Returns the experience's target; throws if experience is null.
 */
package com.mellabex.arsdk.ui.views

import com.mellabex.arsdk.core.AppState

val TargetSelector = { appState: AppState -> appState.experience!!.target }
