package com.dratemex.video.serverSync

import com.dratemex.video.serverSync.publisher.ServerSyncOffsetPublisher
import com.dratemex.video.serverSync.publisher.ServerSyncOffsetPublisherImpl
import okhttp3.OkHttpClient

/**
 * Makes the publisher that keeps a live player in step with the sync server.
 */
object ServerSyncOffsetPublisherFactory {
    @JvmStatic
    fun create(
        syncSessionId: String?,
        viewerId: String?,
        listener: ServerSyncOffsetPublisherImpl.ServerSyncOffsetListener,
        okHttpClient: OkHttpClient,
        serverUrl: String
    ): ServerSyncOffsetPublisher =
        ServerSyncOffsetPublisherImpl(syncSessionId, viewerId, listener, okHttpClient, serverUrl)
}
