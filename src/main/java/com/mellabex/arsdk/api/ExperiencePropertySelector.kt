/*
 * Returns the active experience's property; requires a non-null activeExperience.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.AppState

object ExperiencePropertySelector : (AppState) -> Any? {
  override fun invoke(state: AppState): Any? {
    return state.activeExperience!!.property
  }
}
