/*
 * Runs the app's JSON client in mock mode against a local NewsStandInServer: start points
 * JsonHttpClientFactory's mock port at the server and turns mock mode on, and stop turns it off
 * and stops the server. Each call to client() gets a client with cookie Y set to reader. A client
 * with another cookie value is refused the crumb fetched under reader. Failures are checked in
 * three forms: an HTTP status as HttpError, a failed connection as null or IOException, and a
 * reply that stops short of its stated length.
 */
package com.yahoo.mobile.common.http

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.NewsStandInServer
import kotlin.concurrent.thread

/** JSON over HTTP: the app's client (mock mode) gets, posts and puts against the news stand-in; failures as HttpError. */
@RunWith(RobolectricTestRunner::class)
class JsonHttpClientTest {
    private lateinit var server: NewsStandInServer

    @Before
    fun start() {
        server = NewsStandInServer.start(0, JSONObject())
        // MOCK_SERVER_PORT is static, so later tests can repoint it, and start sets it again
        // before each test.
        JsonHttpClientFactory.MOCK_SERVER_PORT = server.port
        JsonHttpClientFactory.setEnableMockableClient(true)
    }

    @After
    fun stop() {
        JsonHttpClientFactory.setEnableMockableClient(false)
        server.stop()
    }

    private fun client() = JsonHttpClientFactory.getHrClient().apply { setCookies(mapOf("Y" to "reader")) }

    @Test
    fun followsATopicWithACrumbAndReadsItBack() = runBlocking {
        // The crumb comes back as plain text and is passed as a query parameter on the follow
        // calls.
        val crumb = client().getRaw("/v1/curation/getcrumb")
        val inserted = JSONObject(client().postJson("/v1/curation/user/follows?crumb=$crumb",
            JSONObject().put("id", "topic-1").put("is_subscribed", false)))
        assertEquals("topic-1", inserted.getJSONObject("insertedItem").getJSONArray("result").getJSONObject(0).getString("id"))

        // Putting the same id with is_subscribed true is expected to update it, after which the
        // follow count for topic-1 is 1.
        val updated = client().suspendPut("/v1/curation/user/follows?crumb=$crumb",
            JSONObject().put("id", "topic-1").put("is_subscribed", true))
        assertEquals("topic-1", updated.getJSONObject("updatedItem").getJSONArray("result").getJSONObject(0).getString("id"))
        val count = client().suspendGet("/v1/follows/count?id=topic-1")
        assertEquals(1, count.getJSONObject("following_count").getJSONArray("result").getJSONObject(0).getInt("count"))
        // another user's crumb is no good for this one
        val other = JsonHttpClientFactory.getHrClient().apply { setCookies(mapOf("Y" to "other")) }
        val refused = other.suspendPost("/v1/curation/user/follows?crumb=$crumb", JSONObject().put("id", "topic-2"))
        assertEquals("invalid crumb", refused.getJSONObject("insertedItem").getString("error"))
    }

    @Test
    fun failuresComeBackAsHttpErrorOrNull() = runBlocking {
        try {
            client().suspendGet("/v1/no/such/route")
            fail("a 404 must throw")
        } catch (e: HttpError) {
            assertEquals(ERROR_NOT_FOUND, e.statusCode)
        }
        JsonHttpClientFactory.MOCK_SERVER_PORT = 1 // nothing listens there
        // post gives null when the connection fails, while suspendRawGet throws IOException for
        // the same failure.
        assertNull(client().post("/v1/curation/user/follows", listOf(NameValuePair("id", "x"))))
        try {
            client().suspendRawGet("/v1/curation/getcrumb")
            fail("no server must throw")
        } catch (e: java.io.IOException) {
            // a failed connection, not an HTTP status
        }
    }

    @Test
    fun aReplyCutShortFailsInsteadOfHanging() = runBlocking {
        val socket = java.net.ServerSocket(0)
        thread { // promises 100 bytes, sends a few, then the connection drops
            socket.accept().use {
                val request = it.getInputStream().bufferedReader()
                // Reads the request headers up to the blank line before answering, so the client
                // has finished sending.
                while (!request.readLine().isNullOrEmpty()) {}
                // Content-Length says 100 but only five body bytes follow; the socket closes when
                // use ends, cutting the reply.
                it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"a\":".toByteArray())
            }
        }
        JsonHttpClientFactory.MOCK_SERVER_PORT = socket.localPort
        try {
            // withTimeout caps the wait at 5 seconds; its cancellation is not an IOException, so a
            // client that kept waiting for the missing bytes would fail the test rather than hang
            // it.
            withTimeout(5000) { client().suspendRawGet("/v1/curation/getcrumb") }
            fail("a cut reply must throw")
        } catch (e: java.io.IOException) {
            // the dropped connection, not a wait without end
        } finally {
            // Closed in finally so the port is freed even when an assert fails.
            socket.close()
        }
    }
}
