/*
 * A Gson model for one result entry with an id, metadata, streams and a status, each with a
 * non-null Kotlin default.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems

import com.google.gson.annotations.SerializedName

data class Result(
    @SerializedName("id") val id: String = "",
    @SerializedName("meta") val meta: Meta = Meta(),
    @SerializedName("streams") val streams: Array<Stream> = arrayOf(),
    @SerializedName("status") val status: Status = Status()
)
