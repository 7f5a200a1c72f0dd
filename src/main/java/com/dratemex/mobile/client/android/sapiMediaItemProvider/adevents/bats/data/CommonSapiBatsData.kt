/*
 * Collects the identifiers, player state and ad-SDK init results of one video ad event and
 * flattens them into a string-keyed params map for BATS. Callers may change the `var` fields after
 * construction, and `toParamsMap` reads whatever values they hold when it is called. The result is
 * that map merged with `customAnalytics`.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics.*
import com.dratemex.mobile.client.android.mediaitemprovider.data.PlayerDimensions
import com.dratemex.mobile.client.android.mediaitemprovider.utils.BucketGroup
import com.dratemex.mobile.client.android.mediaitemprovider.utils.combineWith

/**
 * Model holding all data required by BATS. Its fields are turned into a params map,
 * merged with the custom analytics params.
 */
data class CommonSapiBatsData(
    val videoPlayerEventTag: String,
    val videoPlayerPlaybackEventTag: String,
    val videoSessionId: String,
    val playerSessionId: String,
    var spaceId: String,
    var site: String,
    val region: String,
    val source: String,
    var playerRendererType: String,
    var playerVersion: String,
    val playerSize: PlayerDimensions,
    var playerType: String,
    val playerLocation: String,
    val closedCaptionsAvailable: Boolean,
    val bucket: BucketGroup,
    val viewabilityPercentage: String,
    var UUID: String?,
    var type: String,
    val lmsId: String,
    var experienceName: String?,
    var nonceManagerInitMs: Long,
    var palInit: Int,
    var palInitErr: String,
    var om: Int,
    var pal: Int,
    var omInit: Int,
    var omInitErr: String,
    val soundState: String,
    val auto: Boolean,
    val randomValue: Int,
    val loggingObject: Map<String, String>,
    val fallbackLoggingObject: List<Map<String, String>> = listOf(),
    val refId: String?,
    val customAnalytics: Map<String, String>, // custom params merged into the params map
    val currentPlaylistPosition: Int
) : BatsAdData {

    /**
     * Builds a fresh map on every call, so two calls with mutated fields between them give
     * different maps. Each key is the `key` property of an imported analytics constant, not the
     * field name. Booleans and numbers such as `auto`, `om` and `nonceManagerInitMs` go in as
     * their own types rather than as strings.
     */
    override fun toParamsMap(): Map<String, Any?> {
        // `UUID`, `experienceName` and `refId` are nullable and enter as null-valued entries,
        // which the `Any?` return type allows. The size becomes one string, so a 640 by 360 player
        // gives "640x360", and the bucket goes in as its `value`.
        val adMap =
            mapOf(
                EVENT_TAG_KEY.key to videoPlayerEventTag,
                PLAYBACK_EVENT_TAG_KEY.key to videoPlayerPlaybackEventTag,
                VIDEO_ID.key to UUID,
                VIDEO_TYPE.key to type,
                LMS_ID.key to lmsId,
                VIDEO_SESSION.key to videoSessionId,
                PLAYER_SESSION.key to playerSessionId,
                SITE.key to site,
                REGION.key to region,
                SRC.key to source,
                EXPERIENCE_NAME.key to experienceName,
                SPACE_ID.key to spaceId,
                NONCEMANAGERINIT.key to nonceManagerInitMs,
                OM.key to om,
                PAL.key to pal,
                OMINIT.key to omInit,
                OMINITERR.key to omInitErr,
                PALINITERR.key to palInitErr,
                PALINIT.key to palInit,
                PLAYER_RENDERER_TYPE.key to playerRendererType,
                PSZ.key to "${playerSize.width}x${playerSize.height}",
                PLAYER_VERSION.key to playerVersion,
                BCKT.key to bucket.value,
                SND.key to soundState,
                AUTOPLAY.key to auto,
                PLAYER_TYPE.key to playerType,
                REF_ID.key to refId,
                CONT.key to currentPlaylistPosition
            )

        // When a key appears in both maps, which value survives is decided by `combineWith`, not
        // here.
        return adMap.combineWith(customAnalytics)
    }
}
