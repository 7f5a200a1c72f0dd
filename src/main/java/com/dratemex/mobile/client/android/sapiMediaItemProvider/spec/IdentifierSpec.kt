package com.dratemex.mobile.client.android.sapiMediaItemProvider.spec

import android.os.Parcelable
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem

/**
 * How a SAPI video is identified (video id, channel id or channel name).
 */
interface IdentifierSpec : Parcelable {
    fun toMediaItem(sapiMediaItemSpec: SapiMediaItemSpec): SapiMediaItem
}
