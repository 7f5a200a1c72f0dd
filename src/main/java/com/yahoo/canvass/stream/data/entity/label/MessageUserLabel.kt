/*
 * Label data for messages: a name and display text, plus resource ids that each default to 0.
 */
package com.yahoo.canvass.stream.data.entity.label

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class MessageUserLabel(
        var name: String,
        var displayText: String = "",
        @DrawableRes var displayImageId: Int = 0,
        @ColorRes var textColor: Int = 0,
        @ColorRes var backgroundColor: Int = 0
){
}
