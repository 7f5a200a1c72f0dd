/*
 * Holds the settings a request applies to its connection: charset name, HTTP status codes treated
 * as success, timeouts in milliseconds, and cache and redirect flags.
 */
package com.mellabex.arsdkadintegration.network

import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

data class ApiEnvironment(
    val charset: Charset = Charset.forName("UTF-8"),
    val succeedHttpStatusCodes: IntRange = 200..299,
    val readTimeout: Long = TimeUnit.MILLISECONDS.convert(15, TimeUnit.SECONDS),
    val connectionTimeout: Long = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS),
    val useCache: Boolean = false,
    val followRedirects: Boolean = false
)
