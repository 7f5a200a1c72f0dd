/*
 * Returns the active experience's details; requires a non-null activeExperience.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.AppState

object ExperienceTextSelector : (AppState) -> Any? {
  override fun invoke(state: AppState): Any? {
    return state.activeExperience!!.details
  }
}
