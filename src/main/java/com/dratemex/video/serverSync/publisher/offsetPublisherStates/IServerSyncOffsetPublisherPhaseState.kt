package com.dratemex.video.serverSync.publisher.offsetPublisherStates

import com.dratemex.video.serverSync.publisher.RandomizedExponentialBackoffRetry
import com.dratemex.video.serverSync.publisher.ServerSyncOffsetPublisherImpl

/**
 * One phase of the sync connection; each reacts to the socket's events in its own way.
 */
internal interface IServerSyncOffsetPublisherPhaseState {
    val serverSyncOffsetPublisherImpl: ServerSyncOffsetPublisherImpl
    fun onConnectionFailure()
    fun onConnectionOpen()
    fun onSyncMessage(message: String)
    fun socketSend(payload: String, callback: (Boolean) -> Unit)
    fun startExponentialRetry(randomizedExponentialBackoffRetry: RandomizedExponentialBackoffRetry)
}
