/*
 * Absorbs every event with a warning and no state change, so nothing handled in this class leaves
 * the phase. assertMainThread guards only the three connection callbacks.
 */
package com.dratemex.video.serverSync.publisher.offsetPublisherStates

import android.util.Log
import com.dratemex.video.serverSync.publisher.RandomizedExponentialBackoffRetry
import com.dratemex.video.serverSync.publisher.ServerSyncOffsetPublisherImpl

internal class IllegalState(override val serverSyncOffsetPublisherImpl: ServerSyncOffsetPublisherImpl) :
    IServerSyncOffsetPublisherPhaseState {

    override fun onConnectionFailure() {
        serverSyncOffsetPublisherImpl.assertMainThread()
        Log.w(TAG, "should not be here")
    }

    override fun onConnectionOpen() {
        serverSyncOffsetPublisherImpl.assertMainThread()
        Log.w(TAG, "should not be here")
    }

    override fun onSyncMessage(message: String) {
        serverSyncOffsetPublisherImpl.assertMainThread()
        Log.w(TAG, "should not be here")
    }

    /**
     * Still answers the callback with false, so a caller waiting on the send result gets a reply.
     */
    override fun socketSend(payload: String, callback: (Boolean) -> Unit) {
        Log.w(TAG, "should not be here")
        callback(false)
    }

    /**
     * The backoff object is not touched, so no retry is scheduled from this phase.
     */
    override fun startExponentialRetry(randomizedExponentialBackoffRetry: RandomizedExponentialBackoffRetry) {
        Log.w(TAG, "should not be here")
    }

    companion object {
        private const val TAG = "IllegalState"
    }
}
