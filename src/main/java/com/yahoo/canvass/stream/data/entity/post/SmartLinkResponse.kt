/*
 * Holds the link preview fields Gson reads from a smart-link JSON object, such as url, title,
 * description, image and attribution.
 */
package com.yahoo.canvass.stream.data.entity.post

import com.google.gson.annotations.SerializedName
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetailsImage

/**
 * Every field is nullable and defaults to null, so a key missing from the JSON leaves that field
 * null.
 */
data class SmartLinkResponse(

        @SerializedName("url")
        var url: String? = null,

        @SerializedName("canonicalUrl")
        var canonicalUrl: String? = null,

        @SerializedName("description")
        var description: String? = null,

        @SerializedName("image")
        var image: ImageMessageDetailsImage? = null,

        @SerializedName("title")
        var title: String? = null,

        @SerializedName("attribution")
        var attribution: Attribution? = null
)
