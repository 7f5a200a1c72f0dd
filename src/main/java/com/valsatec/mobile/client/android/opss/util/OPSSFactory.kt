package com.valsatec.mobile.client.android.opss.util

import com.valsatec.mobile.client.android.opss.ui.NoOpOPSSViewProvider
import com.valsatec.mobile.client.android.opss.ui.OPSSView
import com.valsatec.mobile.client.android.opss.ui.OPSSViewProvider

/** Gives the player view its debug overlay: the real one when internal logging is on, else one that does nothing. */
class OPSSFactory {
    fun getOPSSOverlay(enableInternalLogger: Boolean): OPSSView =
        if (enableInternalLogger) OPSSViewProvider() else NoOpOPSSViewProvider()
}
