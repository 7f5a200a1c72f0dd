/*
 * Supplies the custom controller dialog to the MediaRouter framework. The context is
 * force-unwrapped, so a null context throws NullPointerException when the dialog is created.
 */
package com.dratemex.mobile.client.android.player.ui.cast

import android.content.Context
import android.os.Bundle

import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.app.MediaRouteControllerDialogFragment

class CustomMediaRouteControllerDialogFragment : MediaRouteControllerDialogFragment() {

    override fun onCreateControllerDialog(context: Context?, savedInstanceState: Bundle?): MediaRouteControllerDialog {
        return CustomMediaRouteControllerDialog(context!!)
    }
}
