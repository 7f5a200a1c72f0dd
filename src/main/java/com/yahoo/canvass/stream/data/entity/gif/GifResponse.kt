/*
 * Gson model of a list of GIFs from "gifresult", together with the "offset" string sent alongside
 * them.
 */
package com.yahoo.canvass.stream.data.entity.gif

import com.google.gson.annotations.SerializedName

data class GifResponse(
    @SerializedName("gifresult")
    val gifs: List<Gif>? = null,
    @SerializedName("offset")
    val offset: String? = null
)
