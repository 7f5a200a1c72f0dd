/*
 * Builds a default media item from a URL and optional instrumentation, and rebuilds the spec from
 * such an item.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.specs

import android.annotation.SuppressLint

import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultMediaItem
import com.dratemex.mobile.client.android.mediaitemprovider.base.DefaultSource
import com.dratemex.mobile.client.android.mediaitemprovider.data.DefaultMediaItemInstrumentation
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

import java.net.URL

import kotlinx.android.parcel.Parcelize

@Parcelize
data class UrlSpec(
    val url: URL,
    val defaultMediaItemInstrumentation: DefaultMediaItemInstrumentation? = null
) : MediaItemSpec {

    @SuppressLint("WrongConstant")
    override fun toMediaItem(): MediaItem<*, *, *, *, *, *> {
        // Empty strings go to the item's first argument and the source's second; only the URL's
        // external form and the instrumentation carry data.
        return DefaultMediaItem(
            "",
            DefaultSource(url.toExternalForm(), ""),
            defaultMediaItemInstrumentation
        )
    }

    companion object {
        /**
         * The streaming URL is parsed with java.net.URL, so a malformed string throws
         * MalformedURLException here.
         */
        internal fun fromDefaultMediaItem(defaultMediaItem: DefaultMediaItem): UrlSpec {
            return UrlSpec(
                url = URL(defaultMediaItem.source.streamingUrl),
                defaultMediaItemInstrumentation = defaultMediaItem.mediaItemIdentifier.mediaItemInstrumentation
            )
        }
    }
}
