/*
 * Builds the session's URL, opens a WebSocketSession and hands each socket event to the current
 * phase state, which calls back into the change methods here to move between phases. Socket
 * callbacks arrive on OkHttp's threads and are reposted to the main handler, so the state is read
 * and replaced on the main thread. The first sync message tells the listener to switch to
 * client-server sync, and each message with an offset is passed on whole. disconnect closes the
 * socket and leaves the publisher in IllegalState.
 */
package com.dratemex.video.serverSync.publisher

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dratemex.video.serverSync.publisher.offsetPublisherStates.ClientServerSyncState
import com.dratemex.video.serverSync.publisher.offsetPublisherStates.IServerSyncOffsetPublisherPhaseState
import com.dratemex.video.serverSync.publisher.offsetPublisherStates.IllegalState
import com.dratemex.video.serverSync.publisher.offsetPublisherStates.InitialConnectionState
import com.dratemex.video.serverSync.publisher.offsetPublisherStates.SyncConnectionTimeoutFailureState
import com.dratemex.video.serverSync.publisher.offsetPublisherStates.SyncFailureUseMemorizedOffsetState
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * Keeps the websocket to the sync server of one live session and passes the server's commands to
 * the listener. What a socket event does depends on the current phase (initial connection, in
 * sync, connection failure, failure with memorised offset); all work runs on the main thread.
 */
class ServerSyncOffsetPublisherImpl(
    private val syncSessionId: String?,
    private val viewerId: String?,
    private val listener: ServerSyncOffsetListener,
    private val okHttpClient: OkHttpClient,
    private val serverUrl: String,
    private val retry: RandomizedExponentialBackoffRetry = RandomizedExponentialBackoffRetry()
) : ServerSyncOffsetPublisher, WebSocketSession.Listener {

    interface ServerSyncOffsetListener {
        fun onSyncMessageReceivedSwitchToClientServerSync()
        fun onTargetOffsetReceived(serverCommand: String)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    internal var state: IServerSyncOffsetPublisherPhaseState = InitialConnectionState(this)
        private set

    var webSocketSession: WebSocketSession? = null
        private set

    private var switchedToServerSync = false

    override fun connectWebSocket(mediaItemId: String?) {
        assertMainThread()
        // With syncSessionId null, mediaItemId "abc" and viewerId "v1", the URL is serverUrl +
        // "abc?viewer=v1"; with no ids and no viewer it is just serverUrl.
        val url = serverUrl + (syncSessionId ?: mediaItemId ?: "") +
            (if (viewerId.isNullOrEmpty()) "" else "?viewer=$viewerId")
        // Resets to the initial phase, so a new connection starts from the first phase.
        state = InitialConnectionState(this)
        webSocketSession = WebSocketSession(okHttpClient, url, this).also { it.connect() }
    }

    override fun socketSend(payload: String, callback: (Boolean) -> Unit) {
        state.socketSend(payload, callback)
    }

    override fun disconnect() {
        webSocketSession?.close()
        webSocketSession = null
        changeToIllegalState()
    }

    fun assertMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "ServerSyncOffsetPublisher used off the main thread" }
    }

    fun onSyncMessageReceived(message: String) {
        // The flag is never cleared, so the listener hears of the switch once per publisher, even
        // across reconnects.
        if (!switchedToServerSync) {
            switchedToServerSync = true
            listener.onSyncMessageReceivedSwitchToClientServerSync()
        }
        // A message that isn't JSON is logged and dropped; JSON without an "offset" key is dropped
        // silently.
        val hasOffset = try {
            JSONObject(message).has("offset")
        } catch (e: Exception) {
            Log.w(TAG, "unreadable sync message $message")
            false
        }
        if (hasOffset) {
            listener.onTargetOffsetReceived(message)
        }
    }

    fun startExponentialRetry() {
        state.startExponentialRetry(retry)
    }

    fun changeToClientServerSyncState() {
        // Clears the attempt count, so a later failure backs off from the base delay again.
        retry.reset()
        state = ClientServerSyncState(this)
    }

    fun changeToIllegalState() {
        state = IllegalState(this)
    }

    fun changeToSyncFailureMemorizeOffsetState() {
        state = SyncFailureUseMemorizedOffsetState(this)
        // Both failure phases start a retry at once, through the newly set state's
        // startExponentialRetry.
        startExponentialRetry()
    }

    fun changeToSyncConnectionFailureState() {
        state = SyncConnectionTimeoutFailureState(this)
        startExponentialRetry()
    }

    override fun onOpen() {
        // Socket events are posted to the main handler, so phase changes happen only on the main
        // thread, in the order the events arrived.
        mainHandler.post { state.onConnectionOpen() }
    }

    override fun onMessage(message: String) {
        mainHandler.post { state.onSyncMessage(message) }
    }

    override fun onFailure(t: Throwable?) {
        mainHandler.post { state.onConnectionFailure() }
    }

    companion object {
        private const val TAG = "ServerSyncOffsetPub"
    }
}
