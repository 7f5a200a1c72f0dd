/*
 * Collects the values behind the fields shared by every SAPI ad beacon, and build flattens them
 * into CommonSapiBatsData with defaults applied. AdEventMediator passes one instance to each ad
 * event it creates. It also calls build directly for the request timeout beacon, so all beacons
 * from one event share the same common fields.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.mediaitemprovider.data.PlayerDimensions
import com.dratemex.mobile.client.android.mediaitemprovider.utils.BucketGroup
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.CommonSapiBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem

/**
 * Everything the common beacon data of one ad is built from: fixed player facts, the config of the
 * metadata provider, the sessions, the media item and the ad's break item.
 */
data class CommonSapiDataBuilderInputs(
    val closedCaptionsAvailable: Boolean,
    val playerType: String,
    val videoPlayerEventTag: String,
    val videoPlayerPlaybackEventTag: String,
    val playerVersion: String,
    val playerRendererType: String,
    val playerLocation: String,
    val randomValue: Int,
    val site: String?,
    val region: String?,
    val nonceManagerInitMs: Long,
    val palInit: Int,
    val palInitErr: String,
    val spaceId: String?,
    val source: String,
    val bucket: BucketGroup,
    val om: Int,
    val pal: Int,
    val videoSessionId: String,
    val playerSessionId: String,
    val soundState: String,
    val auto: Boolean,
    val mediaItem: SapiMediaItem,
    val breakItem: SapiBreakItem,
    val currentPositionMs: Long,
    val playerSize: PlayerDimensions,
    val currentPlaylistPosition: Int
) {

    /**
     * Nullable inputs get defaults. A missing spaceId, site or region becomes "", a null type
     * becomes "vod" and a missing provider id gives an empty lmsId, but a missing identifier
     * leaves UUID null. viewabilityPercentage is "100" whatever the player state.
     */
    fun build(): CommonSapiBatsData {
        // Read with a safe call below, so an item without an identifier yields a null UUID rather
        // than an exception.
        val identifier = mediaItem.mediaItemIdentifier
        // The break item's OM init info supplies both omInit and omInitErr.
        val omInitInfo = breakItem.omInitInfo
        // The cast can only check that the value is a Map, because generic types are erased; the
        // suppression covers the unchecked key and value types. Any value that is absent or not a
        // Map gives an empty map.
        @Suppress("UNCHECKED_CAST")
        val customAnalytics = (mediaItem.customInfo["customAnalytics"] as? Map<String, String>) ?: emptyMap()
        // The remaining fields are copied unchanged, including the break item's loggingObject,
        // which each BATS event class merges last into its parameter map.
        return CommonSapiBatsData(
            videoPlayerEventTag = videoPlayerEventTag,
            videoPlayerPlaybackEventTag = videoPlayerPlaybackEventTag,
            videoSessionId = videoSessionId,
            playerSessionId = playerSessionId,
            spaceId = spaceId ?: "",
            site = site ?: "",
            region = region ?: "",
            source = source,
            playerRendererType = playerRendererType,
            playerVersion = playerVersion,
            playerSize = playerSize,
            playerType = playerType,
            playerLocation = playerLocation,
            closedCaptionsAvailable = closedCaptionsAvailable,
            bucket = bucket,
            viewabilityPercentage = "100",
            UUID = identifier?.id,
            type = mediaItem.type ?: "vod",
            lmsId = mediaItem.metaData?.providerId ?: "",
            experienceName = mediaItem.experienceName,
            nonceManagerInitMs = nonceManagerInitMs,
            palInit = palInit,
            palInitErr = palInitErr,
            om = om,
            pal = pal,
            omInit = omInitInfo.omInit,
            omInitErr = omInitInfo.omInitErr,
            soundState = soundState,
            auto = auto,
            randomValue = randomValue,
            loggingObject = breakItem.loggingObject,
            fallbackLoggingObject = breakItem.fallbackLoggingObject,
            refId = breakItem.refId,
            customAnalytics = customAnalytics,
            currentPlaylistPosition = currentPlaylistPosition
        )
    }
}
