/*
 * Identifier of a plain-URL media item; as a data class, two identifiers are equal when both id
 * and instrumentation are equal.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.base

import android.os.Parcelable
import com.dratemex.mobile.client.android.mediaitemprovider.data.DefaultMediaItemInstrumentation
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItemIdentifier
import kotlinx.android.parcel.Parcelize

/**
 * Identifies a plain-URL media item by the id it was given.
 */
@Parcelize
data class DefaultMediaItemIdentifier(
    private val id: String?,
    private val mediaItemInstrumentation: DefaultMediaItemInstrumentation? = null
) : MediaItemIdentifier, Parcelable {
    override fun getId(): String? = id
    /**
     * Always null, like getQueryString, since DefaultMediaItemDelegate looks nothing up for these
     * items.
     */
    override fun getBaseUrl(): String? = null
    override fun getMediaItemInstrumentation(): DefaultMediaItemInstrumentation? = mediaItemInstrumentation
    override fun getQueryString(): String? = null
}
