package com.dratemex.video.serverSync.publisher

/**
 * The player's side of the sync server connection.
 */
interface ServerSyncOffsetPublisher {
    fun connectWebSocket(mediaItemId: String?)
    fun socketSend(payload: String, callback: (Boolean) -> Unit)
    fun disconnect()
}
