/*
 * Click listener that dismisses its snackbar, whatever view was clicked.
 */
package com.yahoo.canvass.stream.ui.view.fragment

import android.view.View
import com.google.android.material.snackbar.Snackbar

class SnackbarDismissListener(private val snackbar: Snackbar) : View.OnClickListener {

    override fun onClick(v: View?) {
        snackbar.dismiss()
    }
}
