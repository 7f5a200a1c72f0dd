/*
 * Handles socket events once the connection is open. An open event keeps this phase while the
 * server's reply is awaited, and sync messages go to the publisher. A failure calls
 * changeToSyncFailureMemorizeOffsetState, and sends use the live session.
 */
package com.dratemex.video.serverSync.publisher.offsetPublisherStates

import android.util.Log
import com.dratemex.video.serverSync.publisher.RandomizedExponentialBackoffRetry
import com.dratemex.video.serverSync.publisher.ServerSyncOffsetPublisherImpl

internal class ClientServerSyncState(override val serverSyncOffsetPublisherImpl: ServerSyncOffsetPublisherImpl):
    IServerSyncOffsetPublisherPhaseState {

    override fun onConnectionFailure() {
        serverSyncOffsetPublisherImpl.assertMainThread()
        serverSyncOffsetPublisherImpl.changeToSyncFailureMemorizeOffsetState()
    }

    override fun onConnectionOpen() {
        serverSyncOffsetPublisherImpl.assertMainThread()
        Log.d(TAG, "onConnectionOpen: remains in the same state and waits for the server's response")
    }

    override fun onSyncMessage(message: String) {
        serverSyncOffsetPublisherImpl.assertMainThread()
        serverSyncOffsetPublisherImpl.onSyncMessageReceived(message)
    }

    /**
     * When webSocketSession is null, the safe call skips the send and the callback is never
     * invoked.
     */
    override fun socketSend(payload: String, callback: (Boolean) -> Unit) {
        // the callback is told what the session reports
        serverSyncOffsetPublisherImpl.webSocketSession?.socketSend(payload) { callback(it) }
    }

    /**
     * The backoff object is ignored, and a retry request in this phase moves the publisher through
     * changeToIllegalState.
     */
    override fun startExponentialRetry(randomizedExponentialBackoffRetry: RandomizedExponentialBackoffRetry) {
        serverSyncOffsetPublisherImpl.changeToIllegalState()
    }

    companion object {
        private const val TAG = "ClientServerSyncState"
    }
}
