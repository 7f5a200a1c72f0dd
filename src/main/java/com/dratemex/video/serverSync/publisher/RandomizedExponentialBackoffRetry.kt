package com.dratemex.video.serverSync.publisher

import android.os.Handler
import android.os.Looper
import kotlin.math.min
import kotlin.random.Random

/**
 * Reconnects after a failed connection, waiting twice as long (with random jitter) after each
 * failure, up to maxRetries attempts.
 */
class RandomizedExponentialBackoffRetry(
    private val baseDelayMs: Long = 1_000L,
    private val maxDelayMs: Long = 60_000L,
    private val maxRetries: Int = 8,
    private val handler: Handler = Handler(Looper.getMainLooper()),
    private val random: Random = Random.Default
) {
    var attempts = 0
        private set

    /**
     * Schedules the next reconnect of the session; false when the retries are used up or there is
     * no session.
     */
    fun onExponentialRetryFailure(webSocketSession: WebSocketSession?): Boolean {
        if (webSocketSession == null || attempts >= maxRetries) {
            return false
        }
        val delay = nextDelayMs()
        attempts++
        handler.postDelayed({ webSocketSession.connect() }, delay)
        return true
    }

    fun nextDelayMs(): Long {
        val exponential = min(maxDelayMs, baseDelayMs shl min(attempts, 16))
        return exponential / 2 + (random.nextDouble() * exponential / 2).toLong()
    }

    fun reset() {
        attempts = 0
    }
}
