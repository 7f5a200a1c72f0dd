/*
 * Shows or hides the soft keyboard for a view through the InputMethodManager taken from the view's
 * context. A null view, or a context without that service, makes each call do nothing.
 */
package com.yahoo.canvass.stream.utils

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    fun hideKeyboard(view: View?) {
        val inputMethodManager = view?.context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (inputMethodManager?.isAcceptingText == true) {
            inputMethodManager.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
        }
    }

    fun showKeyboard(view: View?) {
        // Showing needs the view to take focus first; if requestFocus returns false, nothing is
        // shown.
        if (view != null && view.requestFocus()) {
            val inputMethodManager = view.context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun showKeyboardWithDelay(view: View?, delayInMillis: Int) {
        if (view != null && view.requestFocus()) {
            val inputMethodManager = view.context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
            // The manager is fetched right away, but the show call runs after the delay on the
            // view's message queue.
            inputMethodManager?.let { manager ->
                view.postDelayed(
                    { manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT) },
                    delayInMillis.toLong()
                )
            }
        }
    }
}
