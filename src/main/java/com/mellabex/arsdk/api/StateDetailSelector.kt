/*
 * Reads the first member of detail within the nested state.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.AppState

object StateDetailSelector : (AppState) -> Any? {
  override fun invoke(state: AppState): Any? {
    return state.state.detail.first
  }
}
