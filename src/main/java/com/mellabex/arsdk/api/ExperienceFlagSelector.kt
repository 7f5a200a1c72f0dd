/*
 * Returns the active experience's flag, or null without details; activeExperience must be
 * non-null.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.AppState

object ExperienceFlagSelector : (AppState) -> Boolean? {
  override fun invoke(state: AppState): Boolean? {
    return state.activeExperience!!.details?.flag
  }
}
