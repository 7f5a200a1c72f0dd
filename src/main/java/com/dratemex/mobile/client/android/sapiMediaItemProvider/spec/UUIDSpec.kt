/*
 * Holds a UUID-based identifier for a media item, with an annotation type that defaults to "none"
 * and an audio flag. toMediaItem puts the uuid into an identifier builder and, for audio streams
 * only, the configured audio base URL, then passes both to the given spec. A custom parceler saves
 * and restores all three values in one fixed order.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.spec

import android.os.Parcel
import android.os.Parcelable

import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier

import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
data class UUIDSpec @JvmOverloads constructor(
        val uuid: String?,
        val videoAnnotationType: String = "none"
 ): IdentifierSpec, Parcelable {
    /**
     * Declared outside the primary constructor, so it is left out of the data class equals,
     * hashCode and copy, and the custom parceler must write and read it itself.
     */
    var isAudioStream = false

    constructor(uuid: String, isAudioStream: Boolean) : this(uuid) {
        this.isAudioStream = isAudioStream
    }

    override fun toMediaItem(sapiMediaItemSpec: SapiMediaItemSpec): SapiMediaItem {
        val builder = SapiMediaItemIdentifier.builder().id(uuid)
        if (isAudioStream) {
            val singleton = SapiMediaItemProviderConfig.getInstance()
            builder.baseUrl(singleton.sapiAudioUrl)
        }
        return sapiMediaItemSpec.build(builder, isAudioStream)
    }

    companion object : Parceler<UUIDSpec> {
        override fun UUIDSpec.write(parcel: Parcel, flags: Int) {
            parcel.writeString(uuid)
            parcel.writeString(videoAnnotationType)
            parcel.writeInt(if (isAudioStream) 1 else 0)
        }

        override fun create(parcel: Parcel): UUIDSpec {
            val spec = UUIDSpec(parcel.readString(), parcel.readString() ?: "none")
            // Fields are read in the order they were written: uuid, annotation type, then the
            // audio flag as 1 or 0. A null annotation type falls back to "none".
            spec.isAudioStream = parcel.readInt() != 0
            return spec
        }
    }
}
