/*
 * Behaves event for event like SyncConnectionTimeoutFailureState, with only the log tag differing.
 * Another failure triggers the publisher's startExponentialRetry, and an open event calls
 * changeToClientServerSyncState. Sync messages still go to onSyncMessageReceived, and sends are
 * refused.
 */
package com.dratemex.video.serverSync.publisher.offsetPublisherStates

import android.util.Log
import com.dratemex.video.serverSync.publisher.RandomizedExponentialBackoffRetry
import com.dratemex.video.serverSync.publisher.ServerSyncOffsetPublisherImpl
import com.dratemex.video.serverSync.publisher.WebSocketSession

internal class SyncFailureUseMemorizedOffsetState(override val serverSyncOffsetPublisherImpl: ServerSyncOffsetPublisherImpl):
    IServerSyncOffsetPublisherPhaseState {

    /**
     * A repeated failure goes back to the publisher rather than retrying here. This class only
     * sees the backoff object through startExponentialRetry below.
     */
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
     * Reports false immediately instead of queueing, so the payload is lost.
     */
    override fun socketSend(payload: String, callback: (Boolean) -> Unit) {
        Log.d(TAG, "socketSend: not allowed")
        callback(false)
    }

    override fun startExponentialRetry(randomizedExponentialBackoffRetry: RandomizedExponentialBackoffRetry) {
        randomizedExponentialBackoffRetry.onExponentialRetryFailure(websocketSession)
    }

    /**
     * Looked up on each access, so a null session is passed on as is.
     */
    val websocketSession: WebSocketSession?
        get() = serverSyncOffsetPublisherImpl.webSocketSession

    companion object {
        private const val TAG = "UseMemorizedOffsetState"
    }
}
