package com.dratemex.mobile.client.android.mediaitemprovider.base

import com.dratemex.mobile.client.android.mediaitemprovider.data.Source
import kotlinx.android.parcel.Parcelize

/**
 * Where a plain-URL media item plays from: its URL, content type, an optional manifest text and
 * source items.
 */
@Parcelize
data class DefaultSource @JvmOverloads constructor(
    private val streamingUrl: String?,
    private val contentType: String?,
    private val manifest: String? = null,
    private val sourceItems: List<DefaultSourceItem> = emptyList()
) : Source<DefaultSourceItem> {
    override fun getManifest(): String? = manifest
    override fun getSourceItemList(): List<DefaultSourceItem> = sourceItems
    override fun getContentType(): String? = contentType
    override fun getStreamingUrl(): String? = streamingUrl
    override fun updateSourceUrl(streamingUrl: String?): Source<DefaultSourceItem> = copy(streamingUrl = streamingUrl)
}
