/*
 * Mutable holder for one live cast request; equals, hashCode and copy cover all seven fields.
 */
package com.dratemex.mobile.client.android.player.ui.cast.data

data class LiveCastRequest @JvmOverloads constructor(
    var isCCM: Boolean,
    var uuid: String,
    var mimetype: String,
    var site: String,
    var region: String,
    var lang: String,
    var showCC: Boolean
)
