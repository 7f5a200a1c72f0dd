package com.quatador.mobile.privacy

import android.content.Context

/** An SDK that registers with [PrivacyManager.registerClient] and adds its ids to consent requests. */
interface PrivacyClient {
    val identifiers: Map<String, String>
    val context: Context
}
