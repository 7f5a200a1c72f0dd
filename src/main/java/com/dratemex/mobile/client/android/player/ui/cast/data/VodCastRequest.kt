/*
 * Mutable holder with the same fields as LiveCastRequest plus startTime, which is kept as a
 * string; equals and copy cover all eight fields.
 */
package com.dratemex.mobile.client.android.player.ui.cast.data

data class VodCastRequest @JvmOverloads constructor(
    var isCCM: Boolean,
    var uuid: String,
    var mimetype: String,
    var site: String,
    var region: String,
    var lang: String,
    var startTime: String,
    var showCC: Boolean
)
