package com.quatador.mobile.ads.sponsoredmoments.admeta.models

import com.google.gson.annotations.SerializedName

/**
 * This class is intended to be used by Gson for converting JSON
 */
data class RemoteConfigAdBlockList(
        @SerializedName("tags")
        var tags: List<String>?,
        @SerializedName("space_ids")
        var spaceIds: List<String>?)
