/*
 * Handles events after a connection attempt has failed. A further failure asks the publisher to
 * start its exponential retry, and an open event calls changeToClientServerSyncState. Sync
 * messages still reach the publisher, while sends are refused with false.
 */
package com.dratemex.video.serverSync.publisher.offsetPublisherStates

import android.util.Log
import com.dratemex.video.serverSync.publisher.RandomizedExponentialBackoffRetry
import com.dratemex.video.serverSync.publisher.ServerSyncOffsetPublisherImpl
import com.dratemex.video.serverSync.publisher.WebSocketSession

internal class SyncConnectionTimeoutFailureState(override val serverSyncOffsetPublisherImpl: ServerSyncOffsetPublisherImpl):
    IServerSyncOffsetPublisherPhaseState {

    override fun onConnectionFailure() {
        serverSyncOffsetPublisherImpl.assertMainThread()
        serverSyncOffsetPublisherImpl.startExponentialRetry()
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
     * Sends are refused while in this phase: the callback gets false at once and the payload is
     * dropped.
     */
    override fun socketSend(payload: String, callback: (Boolean) -> Unit) {
        Log.d(TAG, "socketSend: not allowed")
        callback(false)
    }

    /**
     * Hands the backoff object the session as read at call time, which may be null.
     */
    override fun startExponentialRetry(randomizedExponentialBackoffRetry: RandomizedExponentialBackoffRetry) {
        randomizedExponentialBackoffRetry.onExponentialRetryFailure(websocketSession)
    }

    /**
     * Not cached, so each access reads the publisher's current webSocketSession.
     */
    val websocketSession: WebSocketSession?
        get() = serverSyncOffsetPublisherImpl.webSocketSession

    companion object {
        private const val TAG = "ConnectionFailureState"
    }
}
