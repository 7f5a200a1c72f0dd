package com.yahoo.canvass.stream.ui.view.listener

import android.content.Intent

/**
 * Receives the results of activities started from the SDK's screens.
 */
interface CanvassActivityResultListener {
    fun onCanvassActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
