/*
 * Handles events for the first connection attempt. An open event calls
 * changeToClientServerSyncState, and a failure calls changeToSyncConnectionFailureState. Sync
 * messages and sends pass straight through to the publisher and its session.
 */
package com.dratemex.video.serverSync.publisher.offsetPublisherStates

import com.dratemex.video.serverSync.publisher.RandomizedExponentialBackoffRetry
import com.dratemex.video.serverSync.publisher.ServerSyncOffsetPublisherImpl

internal class InitialConnectionState(override val serverSyncOffsetPublisherImpl: ServerSyncOffsetPublisherImpl) :
    IServerSyncOffsetPublisherPhaseState {

    override fun onConnectionFailure() {
        serverSyncOffsetPublisherImpl.assertMainThread()
        serverSyncOffsetPublisherImpl.changeToSyncConnectionFailureState()
    }

    override fun onConnectionOpen() {
        serverSyncOffsetPublisherImpl.assertMainThread()
        serverSyncOffsetPublisherImpl.changeToClientServerSyncState()
    }

    override fun onSyncMessage(message: String) {
        serverSyncOffsetPublisherImpl.assertMainThread()
        serverSyncOffsetPublisherImpl.onSyncMessageReceived(message)
    }

    /**
     * The callback is passed on unchanged. With a null webSocketSession nothing is sent and the
     * callback is never invoked.
     */
    override fun socketSend(payload: String, callback: (Boolean) -> Unit) {
        serverSyncOffsetPublisherImpl.webSocketSession?.socketSend(payload, callback)
    }

    /**
     * The backoff object is ignored, and the publisher is moved via changeToIllegalState.
     */
    override fun startExponentialRetry(randomizedExponentialBackoffRetry: RandomizedExponentialBackoffRetry) {
        serverSyncOffsetPublisherImpl.changeToIllegalState()
    }
}
