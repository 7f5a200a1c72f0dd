/*
 * Wraps each outgoing request body in a gzip stream and marks the request with a gzip
 * Content-Encoding.
 */
package com.yahoo.canvass.common.network

import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * Compresses request bodies with gzip; requests without a body, or already encoded, go as they are.
 */
class GzipRequestInterceptor @Inject constructor() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val body = original.body
        // The existing Content-Encoding check keeps a body from being compressed twice.
        if (body == null || original.header("Content-Encoding") != null) {
            return chain.proceed(original)
        }
        val compressed = original.newBuilder()
            .header("Content-Encoding", "gzip")
            .method(original.method, gzip(body))
            .build()
        return chain.proceed(compressed)
    }

    private fun gzip(body: RequestBody): RequestBody = object : RequestBody() {
        override fun contentType(): MediaType? = body.contentType()

        // The compressed size is unknown until the body is written, so the length is reported as
        // unknown.
        override fun contentLength(): Long = -1

        override fun writeTo(sink: BufferedSink) {
            val gzipSink = GzipSink(sink).buffer()
            body.writeTo(gzipSink)
            // Closing writes the gzip trailer; without it the server would get a truncated stream.
            gzipSink.close()
        }
    }
}
