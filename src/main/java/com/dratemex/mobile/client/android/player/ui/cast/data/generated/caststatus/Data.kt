/*
 * Snapshot of the receiver's player state, read from a status message's "data" object, with
 * defaults that apply when the object is built without arguments.
 */
package com.dratemex.mobile.client.android.player.ui.cast.data.generated.caststatus

import com.google.gson.annotations.SerializedName

data class Data @JvmOverloads constructor(

    @SerializedName("uuid")
    var uuid: String = "",

    @SerializedName("playbackState")
    var playbackState: String = "",

    @SerializedName("mute")
    var mute: Boolean = true,

    @SerializedName("showCC")
    var showCC: Boolean = true,

    @SerializedName("playbackPosition")
    var playbackPosition: Int = 0,

    @SerializedName("duration")
    var duration: Int = 0,

    @SerializedName("title")
    var title: String = "",

    @SerializedName("selectedCCLang")
    var selectedCCLang: String = "",

    @SerializedName("isLive")
    var isLive: Boolean = false
)
