/*
 * Both methods build a snackbar over view. The static one lasts LENGTH_LONG and has no action. The
 * active one takes the caller's duration and an action label whose tap runs onAction.
 */
package com.yahoo.mobile.client.android.mbox.ui

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Shows the message box's snackbars over [view]. */
class SnackbarFactory(private val view: View) {

    fun showStaticSnackbar(message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }

    fun showActiveSnackbar(message: String, action: String, durationMillis: Int, onAction: (View) -> Unit) {
        Snackbar.make(view, message, durationMillis).setAction(action) { onAction(it) }.show()
    }
}
