/*
 * Holds the "guid" and "nickname" JSON fields of one mention, mapped by Gson.
 */
package com.yahoo.canvass.stream.data.entity.post

import com.google.gson.annotations.SerializedName

data class Mention(
    @SerializedName("guid")
    val guid: String,
    @SerializedName("nickname")
    val nickname: String
)
