/*
 * Reads the value held by alpha in the nested state object.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.AppState

object StateAlphaSelector : (AppState) -> Any? {
  override fun invoke(state: AppState): Any? {
    return state.state.alpha.value
  }
}
