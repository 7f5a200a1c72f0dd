package com.quatador.mobile.platform.phoenix.core

import android.content.Intent

/**
 * Redirect URI receiver activity that passes the incoming intent on unchanged.
 */
class PhoenixRedirectUriReceiverActivity : BasicRedirectUriReceiverActivity() {

    /**
     * Returns the same intent, so the base class handles it unchanged.
     */
    override fun customiseIntent(intent: Intent): Intent {
        return intent
    }
}
