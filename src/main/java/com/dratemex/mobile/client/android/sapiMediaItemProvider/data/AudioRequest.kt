/*
 * Gson request body pairing an ids string, empty by default, with an AudioInput under
 * "audioInput".
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

import com.google.gson.annotations.SerializedName

data class AudioRequest(
        @SerializedName("ids")
        val ids: String = "",

        @SerializedName("audioInput")
        val audioInput: AudioInput = AudioInput()
)
