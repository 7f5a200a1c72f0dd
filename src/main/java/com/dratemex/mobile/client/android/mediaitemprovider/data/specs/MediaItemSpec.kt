package com.dratemex.mobile.client.android.mediaitemprovider.data.specs

import android.os.Parcelable
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

/**
 * A parcelable description of a media item, turned into the item when it is to be played.
 */
interface MediaItemSpec : Parcelable {
    fun toMediaItem(): MediaItem<*, *, *, *, *, *>
}
