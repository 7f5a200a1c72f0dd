package com.dratemex.mobile.client.android.unifiedplayer.ui.extension

import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem

/** SAPI's status code of a playable item. */
private const val SAPI_STATUS_OK = "100"

/**
 * Runs [block] on the item when SAPI answered it with another status than "100" (or none): the video can't be
 * played as it is.
 */
fun SapiMediaItem.onSapiError(block: SapiMediaItem.() -> Unit) {
    if (statusCode != SAPI_STATUS_OK) {
        block()
    }
}
