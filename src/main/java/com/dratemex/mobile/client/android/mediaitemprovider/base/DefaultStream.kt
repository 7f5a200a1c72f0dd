package com.dratemex.mobile.client.android.mediaitemprovider.base

import android.os.Parcelable
import com.dratemex.mobile.client.android.mediaitemprovider.data.AudioStreamMetaData
import com.dratemex.mobile.client.android.mediaitemprovider.data.VideoStreamMetaData
import kotlinx.android.parcel.Parcelize

/**
 * One stream (rendition) of a media item played from plain URLs.
 */
@Parcelize
data class DefaultStream(
    val streamUrl: String,
    val mimeType: String?,
    val manifest: String?,
    val videoStreamMetaData: VideoStreamMetaData?,
    val audioStreamMetaData: AudioStreamMetaData?
) : Parcelable
