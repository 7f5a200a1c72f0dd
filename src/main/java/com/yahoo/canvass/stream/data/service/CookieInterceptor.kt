/*
 * Adds caller-supplied cookies to every request whose URL starts with allowedUrl and lets all
 * other requests pass through untouched. Profile requests sent without YT cookies are answered
 * locally with a synthetic response and never reach the network. When the server answers 400, 401
 * or 403, the interceptor asks the cookie provider to refresh. If the refresh succeeds, it retries
 * the request once with a rebuilt Cookie header.
 */
package com.yahoo.canvass.stream.data.service

import com.evnolin.mobile.acookieprovider.ACookieProvider
import com.yahoo.canvass.api.CookieProvider
import com.yahoo.canvass.api.CookieRefreshListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * An interceptor that adds cookies that are provided by the consumers of this SDK.
 */
internal class CookieInterceptor @Inject constructor(
        private val cookieProvider: CookieProvider?,
        private val aCookieProvider: ACookieProvider?,
        private val allowedUrl: String) : Interceptor {

    companion object {
        private const val HEADER_NAME_COOKIE = "Cookie"

        const val ERROR_SKIPPED_REQUEST = 1337

        const val ERROR_BAD_REQUEST_OR_EXPIRED_COOKIES = 400

        const val ERROR_UNAUTHORIZED = 401

        const val ERROR_FORBIDDEN = 403

        const val REFRESH_TIMEOUT_IN_MS = 10_000L
    }

    /**
     * Appends the provider's YT cookie string as is, then "name=value;" for the A1 cookie and, if
     * present, the A3 cookie. For example, a YT string "Y=a;" plus A1 named n with value v gives
     * "Y=a;n=v;". header() replaces any existing Cookie header, so rebuilding an already-cookied
     * request overwrites the header instead of duplicating it.
     */
    private fun addCookiesToRequest(request: Request): Request {
        val cookieStringBuilder = StringBuilder()
        cookieProvider?.yTCookies?.let { cookieStringBuilder.append(it) }
        aCookieProvider?.getACookie()?.let { aCookie ->
            aCookie.a1CookieHttpCookie.let { cookieStringBuilder.append("${it.name}=${it.value};") }
            aCookie.a3CookieHttpCookie?.let {
                cookieStringBuilder.append("${it.name}=${it.value};")
            }
        }
        // A blank result leaves the request unchanged, so no empty Cookie header is ever sent.
        return if (cookieStringBuilder.isBlank()) request
        else request.newBuilder().header(HEADER_NAME_COOKIE, cookieStringBuilder.toString()).build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // The check is a plain string prefix match on the full URL, so only requests to the
        // configured API base get cookies or the retry logic.
        if (!originalRequest.url.toString().startsWith(allowedUrl)) {
            return chain.proceed(originalRequest)
        }

        val ytCookies = cookieProvider?.yTCookies
        // The synthetic response uses ERROR_SKIPPED_REQUEST as its code so callers can tell a
        // skipped profile call apart from a real server status.
        if (originalRequest.url.toString().contains("userprofile/me") &&
                (ytCookies == null || ytCookies.isBlank())) {
            return Response.Builder()
                    .code(ERROR_SKIPPED_REQUEST)
                    .request(originalRequest)
                    .protocol(Protocol.HTTP_2)
                    .message("")
                    .body(ResponseBody.create("text/plain".toMediaTypeOrNull(), ""))
                    .build()
        }

        val requestToBeProcessed = addCookiesToRequest(originalRequest)
        var originalResponse = chain.proceed(requestToBeProcessed)

        // consecutive errors to fetch data hint the expiration of cookies
        if (originalResponse.code == ERROR_BAD_REQUEST_OR_EXPIRED_COOKIES ||
                originalResponse.code == ERROR_UNAUTHORIZED ||
                originalResponse.code == ERROR_FORBIDDEN) {
            // This blocks the calling OkHttp thread for up to 10 s. With a null cookieProvider
            // no refresh starts, so there is no wait and no retry follows.
            val countDownLatch = CountDownLatch(if (cookieProvider != null) 1 else 0)
            // Only onSuccess sets this flag, so onError or a timeout leaves it false and the
            // original error response is returned.
            var updated = false
            cookieProvider?.refreshCookies(object : CookieRefreshListener {
                override fun onSuccess() {
                    updated = true
                    countDownLatch.countDown()
                }

                override fun onError() {
                    countDownLatch.countDown()
                }
            })

            // The await result is ignored. With a latch count of 0 it returns at once.
            countDownLatch.await(REFRESH_TIMEOUT_IN_MS, TimeUnit.MILLISECONDS)

            if (updated) {
                originalResponse.close() // required as this response will be replaced
                // The retry happens at most once, and a second error response is returned as it
                // is.
                originalResponse = chain.proceed(addCookiesToRequest(requestToBeProcessed))
            }
        }
        return originalResponse
    }
}
