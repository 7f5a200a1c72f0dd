/*
 * Reads stateHolder from state.experience rather than from activeExperience.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.AppState

object StateHolderSelector : (AppState) -> Any? {
  override fun invoke(state: AppState): Any? {
    return state.experience.stateHolder
  }
}
