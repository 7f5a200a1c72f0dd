/*
 * Opens an OkHttp websocket on each connect() and forwards open, text messages and failures to the
 * Listener. A close from either side also reaches the listener as onFailure(null) if the closed
 * socket is still the current one; once close() has cleared the reference, that check skips it.
 */
package com.dratemex.video.serverSync.publisher

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * One websocket connection to the sync server; its open, message and failure events are handed to
 * the listener.
 */
class WebSocketSession(
    private val okHttpClient: OkHttpClient,
    val url: String,
    private val listener: Listener
) {
    interface Listener {
        fun onOpen()
        fun onMessage(message: String)
        fun onFailure(t: Throwable?)
    }

    private var webSocket: WebSocket? = null

    fun connect() {
        webSocket = okHttpClient.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = listener.onOpen()
            override fun onMessage(webSocket: WebSocket, text: String) = listener.onMessage(text)
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = listener.onFailure(t)
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close with a normal close (1000), so the closing handshake
                // completes and onClosed follows.
                webSocket.close(NORMAL_CLOSURE, null)
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (webSocket === this@WebSocketSession.webSocket) listener.onFailure(null)
            }
        })
    }

    fun socketSend(payload: String, callback: (Boolean) -> Unit) {
        // Reports false when no socket is open or it was closed; otherwise OkHttp's send result,
        // true when the message was queued.
        callback(webSocket?.send(payload) ?: false)
    }

    fun close() {
        webSocket?.close(NORMAL_CLOSURE, null)
        webSocket = null
    }

    companion object {
        private const val NORMAL_CLOSURE = 1000
    }
}
