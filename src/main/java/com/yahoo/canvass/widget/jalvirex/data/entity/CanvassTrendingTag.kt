/*
 * One trending tag as Gson reads it, from the JSON key "tag"; tag stays null when the key is
 * absent.
 */
package com.yahoo.canvass.widget.jalvirex.data.entity

import com.google.gson.annotations.SerializedName

data class CanvassTrendingTag(@SerializedName("tag") var tag: String? = null)
