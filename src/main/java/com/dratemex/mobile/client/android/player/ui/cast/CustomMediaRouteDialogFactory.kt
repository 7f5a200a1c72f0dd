package com.dratemex.mobile.client.android.player.ui.cast

import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory

/** Gives the cast button the player's own controller dialog (play, pause, stop of the cast session). */
class CustomMediaRouteDialogFactory : MediaRouteDialogFactory() {
    override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment =
        CustomMediaRouteControllerDialogFragment()
}
