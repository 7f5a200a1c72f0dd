/*
 * Reads the second member of detail within the state's nested state.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.AppState

object SecondaryDetailSelector : (AppState) -> Any? {
  override fun invoke(state: AppState): Any? {
    return state.state.detail.second
  }
}
