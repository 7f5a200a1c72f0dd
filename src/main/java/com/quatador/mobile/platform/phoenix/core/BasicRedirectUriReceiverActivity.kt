package com.quatador.mobile.platform.phoenix.core

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * An empty Activity in charge of receiving the redirection final url and forwarding it to [AuthActivity].
 */
abstract class BasicRedirectUriReceiverActivity : Activity() {
    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        // Forwards the redirect URI. CLEAR_TOP with SINGLE_TOP reuses an existing AuthActivity on
        // top instead of stacking a new one.
        val intent = Intent(this, AuthActivity::class.java).also { it.data = intent.data }
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // This pass-through activity finishes immediately, so it never stays on the back stack.
        finish()
        startActivity(customiseIntent(intent))
    }

    /**
     * Returned intent will be used for launching [AuthActivity]. Can be used to customise the intent.
     */
    abstract fun customiseIntent(intent: Intent): Intent
}
