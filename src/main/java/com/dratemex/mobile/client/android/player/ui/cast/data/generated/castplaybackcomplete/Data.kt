/*
 * Media details from a playback-complete message's "data" object, keyed by uuid, title and
 * description; the defaults are empty strings and zero.
 */
package com.dratemex.mobile.client.android.player.ui.cast.data.generated.castplaybackcomplete

import com.google.gson.annotations.SerializedName

data class Data @JvmOverloads constructor(

    @SerializedName("uuid")
    var uuid: String = "",

    @SerializedName("title")
    var title: String = "",

    @SerializedName("description")
    var description: String = "",

    @SerializedName("duration")
    var duration: Int = 0
)
