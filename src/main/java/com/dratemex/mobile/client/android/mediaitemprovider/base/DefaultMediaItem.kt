/*
 * Lets a bare URL be played as a media item without any provider lookup. DefaultMediaItem keeps
 * its source, metadata, breaks and custom info in mutable fields and is made parcelable by
 * @Parcelize. Its delegate is the DefaultMediaItemDelegate singleton, which answers a fetch
 * synchronously with the item itself and a ping with null, so callers never get a request to
 * cancel.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.base

import com.dratemex.mobile.client.android.mediaitemprovider.api.AdsDelegate
import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemDelegate
import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemRequest
import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener
import com.dratemex.mobile.client.android.mediaitemprovider.api.PingResponseListener
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener
import com.dratemex.mobile.client.android.mediaitemprovider.data.Break
import com.dratemex.mobile.client.android.mediaitemprovider.data.DefaultMediaItemInstrumentation
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MetaData
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

/**
 * A media item played straight from a URL: no metadata service, no ads, no breaks of its own.
 */
@Parcelize
class DefaultMediaItem @JvmOverloads constructor(
    private val id: String,
    private var source: DefaultSource,
    private val instrumentation: DefaultMediaItemInstrumentation? = null,
    private var metaData: @RawValue MetaData? = null,
    private val breaks: @RawValue MutableList<Break> = mutableListOf(),
    private val customInfo: @RawValue MutableMap<String, Any> = mutableMapOf()
) : MediaItem<Break, DefaultSource, DefaultMediaItemIdentifier, MediaItemDelegate<*, *, *>, MetaData, AdsDelegate<*>> {

    /**
     * The URL doubles as the id, so two items made from the same URL get equal identifiers; e.g.
     * url "a.m3u8" gives id "a.m3u8" and DefaultSource("a.m3u8", contentType).
     */
    constructor(url: String, contentType: String) : this(url, DefaultSource(url, contentType))

    /**
     * Built anew on each call; as a data class it compares by id and instrumentation, so isSameAs
     * matches items with equal values rather than only the same instance.
     */
    override fun getMediaItemIdentifier(): DefaultMediaItemIdentifier = DefaultMediaItemIdentifier(id, instrumentation)
    override fun getSource(): DefaultSource = source
    override fun setSource(source: DefaultSource) {
        this.source = source
    }
    override fun getMetaData(): MetaData? = metaData
    override fun setMetaData(metaData: MetaData?) {
        this.metaData = metaData
    }
    /**
     * Hands out the backing list itself, so breaks added later through addBreaks show up in a list
     * obtained earlier.
     */
    override fun getBreaks(): List<Break> = breaks
    /**
     * A null list is ignored; items are appended in order with no duplicate check.
     */
    override fun addBreaks(breaks: List<Break>?) {
        breaks?.let { this.breaks.addAll(it) }
    }
    override fun getCustomInfo(): MutableMap<String, Any> = customInfo
    override fun isLiveScrubbingAllowed(): Boolean = false
    override fun getEventStart(): Long = -1L
    override fun getMediaItemDelegate(): MediaItemDelegate<*, *, *>? = DefaultMediaItemDelegate
    override fun getAdsDelegate(): AdsDelegate<*>? = null
}

/** The delegate of plain-URL items: an item is its own answer and a ping is answered at once with none; no request is made. */
object DefaultMediaItemDelegate : MediaItemDelegate<DefaultMediaItem, Any?, MediaItemRequest> {
    /**
     * The listener is called synchronously, before this returns, with a one-element list holding
     * the item passed in; null is returned since nothing is pending to cancel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getMediaItem(telemetryListener: VideoAPITelemetryListener<*>?, mediaItem: DefaultMediaItem,
                              mediaItemResponseListener: MediaItemResponseListener<*>?): MediaItemRequest? {
        (mediaItemResponseListener as MediaItemResponseListener<DefaultMediaItem>?)?.onMediaItemsAvailable(listOf(mediaItem))
        return null
    }

    override fun getPingInformation(duration: Long, sessionUptime: Long, mediaItem: DefaultMediaItem,
                                    pingResponseListener: PingResponseListener?) {
        pingResponseListener?.onPing(null)
    }

    override fun getRecommendedMediaItems(telemetryListener: VideoAPITelemetryListener<*>?, mediaItem: DefaultMediaItem,
                                          listener: MediaItemResponseListener<*>?, recommendationsConfig: Any?): MediaItemRequest? = null

    override fun isRecommendationSupported(): Boolean = false
}
