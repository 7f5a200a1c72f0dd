/*
 * Reads beta from the nested state object of the app state.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.AppState

object StateBetaSelector : (AppState) -> Any? {
  override fun invoke(state: AppState): Any? {
    return state.state.beta
  }
}
