/*
 * Top-level Gson wrapper that reads the GIF response from the "tenor" key.
 */
package com.yahoo.canvass.stream.data.entity.gif

import com.google.gson.annotations.SerializedName

data class GifStream(
    @SerializedName("tenor")
    val gifResponse: GifResponse? = null
)
