package com.quatador.mobile.shadowfax

import android.content.Context
import android.net.Uri

/** What one push backend ([endpoint]) knows of this device: its registration id and the hashed ids registered. */
class NotificationBackendState(
    private val context: Context,
    val endpoint: Uri,
    val lastHashedRegisteredIdentifiers: String
) {
    fun getRegistrationId(): String? = ShadowfaxCache.getCachedRegistrationId(context, endpoint)
}
