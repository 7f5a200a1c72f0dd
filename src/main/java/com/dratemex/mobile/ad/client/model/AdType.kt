package com.dratemex.mobile.ad.client.model

import com.google.gson.annotations.SerializedName

/**
 * Type of an ad in a breaks response; UNDEFINED while none is given.
 */
enum class AdType {
    @SerializedName("noopp")
    NOOPP,
    @SerializedName("vast")
    VAST,
    UNDEFINED
}
