/*
 * Drives ServerSyncOffsetPublisherImpl and RandomizedExponentialBackoffRetry without a live
 * server. The test calls the WebSocket callbacks itself and idles the main looper after each
 * batch, so that state changes and listener calls posted there run. A shared listener records sync
 * switches and raw server commands, and each phase is checked by the type of publisher.state. The
 * retry test records the delay chosen before each attempt and checks the attempt budget.
 */
package com.dratemex.video.serverSync

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.dratemex.video.serverSync.publisher.RandomizedExponentialBackoffRetry
import com.dratemex.video.serverSync.publisher.ServerSyncOffsetPublisherImpl
import com.dratemex.video.serverSync.publisher.WebSocketSession
import com.dratemex.video.serverSync.publisher.offsetPublisherStates.ClientServerSyncState
import com.dratemex.video.serverSync.publisher.offsetPublisherStates.SyncConnectionTimeoutFailureState
import com.dratemex.video.serverSync.publisher.offsetPublisherStates.SyncFailureUseMemorizedOffsetState
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.random.Random

/** The live-sync connection follows the server: phases, commands and reconnection. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // HomerunApplication is not in the build yet
class ServerSyncOffsetPublisherTest {

    /**
     * One entry per call to onSyncMessageReceivedSwitchToClientServerSync; only the size is
     * checked.
     */
    private val switched = mutableListOf<Boolean>()
    /**
     * Raw server messages exactly as passed to onTargetOffsetReceived; the test parses them
     * itself.
     */
    private val commands = mutableListOf<String>()
    private val listener = object : ServerSyncOffsetPublisherImpl.ServerSyncOffsetListener {
        override fun onSyncMessageReceivedSwitchToClientServerSync() {
            switched.add(true)
        }

        override fun onTargetOffsetReceived(serverCommand: String) {
            commands.add(serverCommand)
        }
    }

    @Test
    fun serverCommandsReachTheListenerAndFailuresMoveThroughThePhases() {
        // This publisher opens before it fails; the second publisher below fails without ever
        // opening and ends in a different state.
        val publisher = ServerSyncOffsetPublisherImpl("session", "viewer", listener, OkHttpClient(), "ws://127.0.0.1:1/")
        publisher.onOpen()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(publisher.state is ClientServerSyncState)

        // Of these three messages only the sync one may reach the listener: the ping and the
        // non-JSON text are dropped without an exception, so the switch fires once and commands
        // holds a single entry.
        publisher.onMessage("{\"act\":\"sync\",\"offset\":1500}")
        publisher.onMessage("{\"act\":\"ping\"}")
        publisher.onMessage("not json")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, switched.size)
        assertEquals(listOf("{\"act\":\"sync\",\"offset\":1500}"), commands)
        // The command arrives unparsed; Gson reads it into SyncServerResponse here, giving offset
        // 1500.
        val parsed = com.google.gson.Gson().fromJson(commands[0], SyncServerResponse::class.java)
        assertEquals(1500L, parsed.offset)

        // A failure after the client-server sync phase moves the publisher to
        // SyncFailureUseMemorizedOffsetState.
        publisher.onFailure(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(publisher.state is SyncFailureUseMemorizedOffsetState)

        // Never opened and given null session and viewer ids, this publisher ends in
        // SyncConnectionTimeoutFailureState on failure.
        val first = ServerSyncOffsetPublisherImpl(null, null, listener, OkHttpClient(), "ws://127.0.0.1:1/")
        first.onFailure(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(first.state is SyncConnectionTimeoutFailureState)
    }

    @Test
    fun retriesBackOffExponentiallyAndStopAfterTheLimit() {
        val handler = Handler(Looper.getMainLooper())
        // Base 1000 ms, cap 4000 ms and 3 attempts; the seeded Random makes the jitter repeat from
        // run to run.
        val retry = RandomizedExponentialBackoffRetry(1_000L, 4_000L, 3, handler, Random(7))
        val delays = mutableListOf<Long>()
        val session = WebSocketSession(OkHttpClient(), "ws://127.0.0.1:1/", object : WebSocketSession.Listener {
            override fun onOpen() {}
            override fun onMessage(message: String) {}
            override fun onFailure(t: Throwable?) {}
        })
        repeat(3) {
            // The delay is read before each counted failure, so delays holds the values for
            // attempts 0, 1 and 2.
            delays.add(retry.nextDelayMs())
            assertTrue(retry.onExponentialRetryFailure(session))
        }
        // After three retries the budget is spent, and a null session is refused as well; neither
        // refusal adds to attempts, which stays 3.
        assertFalse(retry.onExponentialRetryFailure(session))
        assertFalse(retry.onExponentialRetryFailure(null))
        // Each delay lies between half and all of base times 2 to the attempt number, capped at
        // 4000: 500 to 1000, then 1000 to 2000, then 2000 to 4000.
        assertTrue(delays[0] in 500L..1_000L)
        assertTrue(delays[1] in 1_000L..2_000L)
        assertTrue(delays[2] in 2_000L..4_000L)
        assertEquals(3, retry.attempts)
    }
}
