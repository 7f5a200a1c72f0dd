/*
 * Sends one HTTPS request and passes a successful response body to a subclass, which turns it into
 * a result of type T. dispatchRequest opens the connection and rejects statuses outside the
 * success range with NetworkException.HttpError. It unzips gzip bodies and disconnects in a
 * finally block. executeSync repeats dispatchRequest only after socket timeouts. executeAsync runs
 * a single dispatch on a shared thread pool.
 */
package com.mellabex.arsdkadintegration.network

import android.annotation.TargetApi
import android.net.TrafficStats
import android.os.Build
import com.mellabex.arsdk.exceptions.NetworkException
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import javax.net.ssl.HttpsURLConnection

/**
 * retryAttempts counts extra tries after the first one, and only executeSync uses it.
 */
@TargetApi(Build.VERSION_CODES.N)
abstract class BaseRequest<T : Any?>(val url: String, private val retryAttempts: Int) {
    private val environment = ApiEnvironment()
    enum class RequestMethod(val httpName: String) { HEAD("HEAD"), GET("GET") }

    companion object {

        /**
         * One cached pool is shared by all requests; it creates threads on demand and reuses idle
         * ones.
         */
        private val threadPool: ExecutorService = Executors.newCachedThreadPool()
        const val SOCKET_THREAD_TAG_ID = 100001

        fun getDefaultExecutor(): ExecutorService = threadPool
    }

    abstract fun getMethod(): RequestMethod

    abstract fun onSuccessInputStreamAvailable(
        stream: InputStream,
        responseCode: Int,
        contentLength: Int,
        lastModified: Long
    ): T

    fun dispatchRequest(): T {
        val url = URL(url)

        val connection = (url.openConnection() as HttpsURLConnection)
        // The settings hold Long milliseconds; for example, 15 seconds becomes 15000.
        connection.readTimeout = environment.readTimeout.toInt()
        connection.connectTimeout = environment.connectionTimeout.toInt()
        connection.useCaches = environment.useCache
        connection.instanceFollowRedirects = false
        connection.setRequestProperty("charset", environment.charset.name())
        connection.requestMethod = getMethod().httpName
        connection.instanceFollowRedirects = true
        connection.setRequestProperty("Accept-Encoding", "gzip")
        try {
            // tag the socket traffic of this thread so it can be told apart in network statistics
            TrafficStats.setThreadStatsTag(SOCKET_THREAD_TAG_ID)
            connection.connect()
            if (!environment.succeedHttpStatusCodes.contains(connection.responseCode)) {
                // When the server sends an error body, that body is read into the exception;
                // otherwise the exception carries only the status code.
                connection.errorStream?.let {
                    throw NetworkException.HttpError(
                        this.url,
                        connection.responseCode,
                        readStringData(it)
                    )
                }
                throw NetworkException.HttpError(
                    this.url,
                    connection.responseCode
                )
            }

            // Accept-Encoding is set by hand, so a gzip body has to be unwrapped here.
            val inputStream = if (connection.contentEncoding == "gzip") {
                GZIPInputStream(connection.inputStream)
            } else {
                connection.inputStream
            }
            // The subclass must read the stream fully before returning, because the finally block
            // disconnects right afterwards.
            return onSuccessInputStreamAvailable(
                inputStream, connection.responseCode, connection.contentLength,
                connection.lastModified
            )
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Runs dispatchRequest once, with no retries; a failure completes the returned future
     * exceptionally.
     */
    fun executeAsync(useExecutor: ExecutorService? = null): CompletableFuture<T> {
        val executor = useExecutor ?: getDefaultExecutor()
        return CompletableFuture.supplyAsync(
            { dispatchRequest() }, executor
        )
    }

    fun executeSync(): T {
        var callAttemt = 0
        while (true) {
            callAttemt++
            try {
                return dispatchRequest()
            } catch (e: Throwable) {
                // With retryAttempts = 2, up to 3 calls are made: the third timeout gives 3 > 2
                // and is rethrown. Any other error is rethrown at once.
                if (callAttemt > retryAttempts || e !is SocketTimeoutException) {
                    throw e
                }
            }
        }

    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes as
     * UTF-8; the stream is left open.
     */
    fun readStringData(stream: InputStream): String {
        val outputStream = ByteArrayOutputStream()

        val internalBuffer = ByteArray(1024)
        var length: Int
        while (true) {
            length = stream.read(internalBuffer)
            if (length == -1) {
                break
            }
            outputStream.write(internalBuffer, 0, length)
        }
        return outputStream.toString(StandardCharsets.UTF_8.name())
    }
}
