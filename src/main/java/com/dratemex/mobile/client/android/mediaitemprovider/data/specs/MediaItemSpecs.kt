/*
 * Wraps a parcelable list of item specs and turns each spec into a media item, keeping list order.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.specs

import android.os.Parcelable

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

import kotlinx.android.parcel.Parcelize

@Parcelize
data class MediaItemSpecs(val specs: List<MediaItemSpec>) : Parcelable {

    /**
     * Copies the mapped list into a new ArrayList for callers that need that type; no specs gives
     * an empty list.
     */
    fun toMediaItemArrayList(): ArrayList<MediaItem<*, *, *, *, *, *>> {
        return ArrayList(toMediaItems())
    }

    fun toMediaItems(): List<MediaItem<*, *, *, *, *, *>> {
        return specs.map { it.toMediaItem() }
    }
}
