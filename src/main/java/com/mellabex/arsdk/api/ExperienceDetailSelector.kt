/*
 * Maps an app state to its experience's details, unchanged.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.AppState

object ExperienceDetailSelector : (AppState) -> Any? {
  override fun invoke(state: AppState): Any? {
    return state.experience.details
  }
}
