/*
 * A Gson model that wraps the audio section found under the "audio" key.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("audio") val audio: Audio
)
