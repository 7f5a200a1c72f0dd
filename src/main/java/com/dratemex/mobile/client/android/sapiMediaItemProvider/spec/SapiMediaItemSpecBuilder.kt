/*
 * Finishes the identifier builder with the spec's ad debug, instrumentation and annotation type,
 * then builds the identifier and copies the spec's remaining settings onto a new SapiMediaItem.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.spec

import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItemIdentifier
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.annotations.VideoAnnotationDetails

/**
 * Builds the media item of a spec around the identifier its IdentifierSpec started.
 */
internal fun SapiMediaItemSpec.build(
    identifierBuilder: SapiMediaItemIdentifier.Builder,
    isAudioOnly: Boolean = false
): SapiMediaItem {
    identifierBuilder.adDebug(adDebug)
    identifierBuilder.mediaItemInstrumentation(sapiMediaItemInstrumentation)
    // The annotation type is set only when the spec has annotation details; otherwise the builder
    // keeps whatever it had.
    videoAnnotationDetails?.let { identifierBuilder.annotationType(it.videoAnnotationType) }
    val item = SapiMediaItem()
    item.mediaItemIdentifier = identifierBuilder.build()
    item.aspectRatio = aspectRatio
    // Both maps are put into new HashMaps, so later changes to the spec's maps don't reach the
    // item.
    item.customOptionsMap = HashMap(customOptions)
    item.experienceName = experienceName
    item.experienceType = experienceType
    item.location = location
    item.networkHeaders = HashMap(networkHeaders)
    item.posterUrl = posterURL?.toExternalForm()
    item.mimeType = mimeType
    item.isAudioOnly = isAudioOnly
    item.syncConfig = syncConfig.copy()
    // An item without annotation details gets VideoAnnotationDetails("none") rather than null.
    item.videoAnnotationDetails = videoAnnotationDetails ?: VideoAnnotationDetails("none")
    return item
}
