/*
 * Passes an externally opened link to handleUrl on resume, clearing it first so it is handled
 * once.
 */
package com.quatador.mobile.platform.phoenix.core

class QRExternalLinkActivity : QRBaseActivity() {

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.getInstance().logUserEvent("phnx_qr_external_scanner", null)
        val uri = intent.data
        intent.data = null
        uri?.toString()?.let { handleUrl(it) }
    }
}
