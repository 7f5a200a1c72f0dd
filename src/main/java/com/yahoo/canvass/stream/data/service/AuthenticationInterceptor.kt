/*
 * Prepares OkHttp calls whose URL starts with allowedUrl by attaching a Bearer token, the
 * ACookieProvider cookies, a cpNamespace query parameter and a Base64 Client-Info header, and lets
 * every other call through unchanged. When the response status is 400, 401 or 403 it asks the
 * AuthenticationProvider to refresh the token and blocks for up to REFRESH_TIMEOUT_IN_MS for the
 * callback. On success it retries once with the new token. A user-details call made without a
 * token is answered locally and never reaches the network.
 */
package com.yahoo.canvass.stream.data.service

import com.evnolin.mobile.acookieprovider.ACookieProvider
import com.yahoo.canvass.api.AuthenticationProvider
import com.yahoo.canvass.api.TokenRefreshListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.ByteString.Companion.encodeUtf8

/** OKHttp Interceptor to perform interception on canvass http calls.
 *  Try to refresh the token in case of unauthorized.
 *  Forbidden state is also considered as unauthorized
 */
class AuthenticationInterceptor @Inject constructor(private val authenticationProvider: AuthenticationProvider?,
                                                    private val aCookieProvider: ACookieProvider?,
                                                    private val cpNamespace: String?,
                                                    private val oAuthConsumerKey: String?,
                                                    private val allowedUrl: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var refreshed = false
        val currentRequestUrl = request.url.toString()

        // Plain prefix match on the full URL string; any other host or path gets no credentials
        // attached.
        if(!currentRequestUrl.startsWith(allowedUrl)) {
            return chain.proceed(request)
        }

        val authToken = authenticationProvider?.token
        // Substring match, so any URL containing the user-details path counts; with a null or
        // blank token a local response with ERROR_SKIPPED_REQUEST and an empty body is returned
        // without calling chain.proceed.
        if(currentRequestUrl.contains(CanvassApi.LOGGED_IN_USER_DETAILS) && (authToken ==  null || authToken.isBlank())) {
            val body = ResponseBody.create("text/plain".toMediaTypeOrNull(), "")
            return Response.Builder()
                .code(ERROR_SKIPPED_REQUEST)
                .request(request)
                .protocol(Protocol.HTTP_2)
                .message("")
                .body(body)
                .build()
        }

        // Each helper returns the same request when it has nothing to add, so a missing provider
        // or blank value just skips that step.
        request = addTokenToRequest(request)
        request = addCookiesToRequest(request)
        request = addCPNamespaceToRequest(request)
        request = addClientInfoToRequest(request)
        var response = chain.proceed(request)
        if (response.code == ERROR_BAD_REQUEST_OR_EXPIRED_CREDENTIALS
            || response.code == ERROR_UNAUTHORIZED
            || response.code == ERROR_FORBIDDEN) {
            // With no provider the count is 0, so await returns at once, refreshed stays false and
            // the first error response is returned as is.
            val latch = CountDownLatch(if (authenticationProvider != null) 1 else 0)
            authenticationProvider?.refreshToken(object: TokenRefreshListener {
                override fun onSuccess() {
                    refreshed = true
                    latch.countDown()
                }

                override fun onError() {
                    latch.countDown()
                }
            })
            // Blocks this thread for at most 10 s; onError leaves refreshed false, so only a
            // successful refresh leads to a retry.
            latch.await(REFRESH_TIMEOUT_IN_MS, TimeUnit.MILLISECONDS)
            if(refreshed) {
                // Only one retry is made and its status is returned whatever it is; the first
                // response is closed so its body is released before the second call.
                response.close()
                // Cookies, cpNamespace and Client-Info are already on request; header() replaces
                // the old Authorization value with the refreshed token.
                response = chain.proceed(addTokenToRequest(request))
            }
        }

        return response
    }

    private fun addTokenToRequest(request: Request): Request {
        val authToken = authenticationProvider?.token
        var updatedRequest = request
        if (authToken?.isNotBlank() == true) {
            updatedRequest = updatedRequest.newBuilder()
                .header(HEADER_NAME_AUTHORIZATION, "Bearer $authToken")
                .build()
        }

        return updatedRequest
    }

    private fun addCPNamespaceToRequest(request: Request): Request {
        var updatedRequest = request
        // addQueryParameter appends, so a URL that already carries cpNamespace ends up with two.
        if (!cpNamespace.isNullOrBlank()) {
            val url = updatedRequest.url.newBuilder()
                .addQueryParameter(QUERY_NAME_CP_NAMESPACE, cpNamespace).build()
            updatedRequest = updatedRequest.newBuilder().url(url).build()
        }

        return updatedRequest
    }

    private fun addClientInfoToRequest(request: Request): Request {
        var updatedRequest = request
        if (!oAuthConsumerKey.isNullOrBlank()) {
            // Base64 of the key's UTF-8 bytes, e.g. "abc" becomes "YWJj".
            val encodedClientInfo = oAuthConsumerKey.encodeUtf8().base64()
            updatedRequest = updatedRequest.newBuilder()
                .header(HEADER_CLIENT_INFO, encodedClientInfo).build()
        }

        return updatedRequest
    }

    private fun addCookiesToRequest(request: Request): Request {
        var updatedRequest = request
        val cookieStringBuilder = StringBuilder()

        // Builds e.g. "n1=v1;n3=v3;" from the cookies' own names and values; the second cookie is
        // optional.
        aCookieProvider?.getACookie()?.also { aCookie ->
            aCookie.a1CookieHttpCookie.also { a1Cookie ->
                cookieStringBuilder.append("${a1Cookie.name}=${a1Cookie.value};")
            }
            aCookie.a3CookieHttpCookie?.also { a3Cookie ->
                cookieStringBuilder.append("${a3Cookie.name}=${a3Cookie.value};")
            }
        }

        // Stays blank when the provider or its cookie is missing, so no Cookie header is set;
        // otherwise any existing Cookie header is replaced.
        if (cookieStringBuilder.isNotBlank()) {
            updatedRequest = updatedRequest.newBuilder()
                .header(HEADER_NAME_COOKIE, cookieStringBuilder.toString())
                .build()
        }

        return updatedRequest
    }

    companion object {
        private const val HEADER_NAME_AUTHORIZATION = "Authorization"
        private const val HEADER_NAME_COOKIE = "Cookie"
        private const val QUERY_NAME_CP_NAMESPACE = "cpNamespace"
        private const val HEADER_CLIENT_INFO = "Client-Info"
        internal const val REFRESH_TIMEOUT_IN_MS = 10000L
        const val ERROR_BAD_REQUEST_OR_EXPIRED_CREDENTIALS = 400
        const val ERROR_UNAUTHORIZED = 401
        const val ERROR_FORBIDDEN = 403
        const val ERROR_SKIPPED_REQUEST = 1337
    }
}
