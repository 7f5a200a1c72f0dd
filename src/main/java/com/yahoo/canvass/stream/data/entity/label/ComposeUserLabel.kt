/*
 * Label data whose resource ids default to 0; init upper-cases name, and each instance gets a
 * random uuid.
 */
package com.yahoo.canvass.stream.data.entity.label

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import java.util.UUID

data class ComposeUserLabel(
    var name: String,
    var displayText: String = "",
    @DrawableRes var displayImageId: Int = 0,
    @ColorRes var textColor: Int = 0,
    @ColorRes var backgroundColor: Int = 0,
    @ColorRes var outlineColor: Int = 0
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and a copy gets a
     * fresh uuid.
     */
    val uuid: String = UUID.randomUUID().toString()

    init {
        // Uses the default locale, so "mod" becomes "MOD".
        name = name.toUpperCase()
    }
}
