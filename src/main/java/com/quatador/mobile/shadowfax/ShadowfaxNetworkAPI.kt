/*
 * Runs HTTP requests through OkHttp as a lazily created singleton and turns every failure into an
 * HttpConnectionException carrying a numeric code. executeGet and executeJSONPost build a Request
 * and pass it to executeRequest. That method checks connectivity, runs the call synchronously and
 * converts thrown exceptions and non-2xx statuses. getResponseBody then reads the body and closes
 * it. Only the POST path also requires a JSON Content-Type. The client comes from
 * ShadowfaxEnvironment, and setOkHttpClient replaces it there.
 */
package com.quatador.mobile.shadowfax

import android.content.Context
import android.net.ConnectivityManager
import androidx.annotation.VisibleForTesting
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** Api for shadowfax network operations.  */
class ShadowfaxNetworkAPI private constructor(context: Context) {

    /**
     * Only the application context is kept, so the singleton does not hold on to the context
     * passed to getInstance.
     */
    private var appContext: Context = context.applicationContext

    private fun getContentTypeFromResponse(response: Response): String? {
        return response.header(ELEM_HEADER_CONTENT_TYPE)
    }

    @Throws(HttpConnectionException::class)
    fun checkContentType(context: Context, contentType: String?) {
        // The type must begin with "application/json". For example, "application/json;
        // charset=utf-8" passes, while "text/html" or a missing header throws code 1.
        if (contentType.isNullOrBlank() || contentType.indexOf(CONTENT_TYPE_JSON) != 0) {
            throw HttpConnectionException(1,
                    context.getString(R.string.shadowfax_network_data_transport_error))
        }
    }

    @Throws(HttpConnectionException::class)
    fun executeGet(context: Context, url: String, headers: Headers): String {
        val request = Request.Builder()
                .url(url)
                .headers(headers)
                .build()

        // No Content-Type check here, unlike executeJSONPost.
        return getResponseBody(executeRequest(context, request))
    }

    @Throws(HttpConnectionException::class)
    fun executeJSONPost(context: Context, url: String, headers: Map<String, String>?, data: String): String {
        val httpHeadersBuilder = Headers.Builder()
        // A null map sends the request with no extra headers.
        headers?.forEach { httpHeadersBuilder.add(it.key, it.value) }

        val response = executeRequest(context, Request.Builder()
                .url(url)
                .headers(httpHeadersBuilder.build())
                .post(data.toRequestBody(MEDIA_TYPE_JSON.toMediaTypeOrNull()))
                .build())

        // If the content type is rejected the body is never read, so the response is closed here
        // before rethrowing.
        try {
            checkContentType(context, getContentTypeFromResponse(response))
        } catch (contentTypeException: HttpConnectionException) {
            response.close()
            throw contentTypeException
        }

        return getResponseBody(response)
    }

    @Throws(HttpConnectionException::class)
    fun executeRequest(context: Context, request: Request): Response {
        // With no active connection the request is never sent, and code 2 is thrown.
        if (!isNetworkAvailable(context)) {
            throw HttpConnectionException(
                    2, context.getString(R.string.shadowfax_no_internet_connection))
        }

        val response: Response
        try {
            // execute() blocks the calling thread until the response arrives or an exception is
            // thrown.
            response = getOkHttpClient().newCall(request).execute()
        } catch (sslHandshakeException: SSLHandshakeException) {
            // SSLHandshakeException could be caused by a wrong date/time setting (certificate could look expired)
            val message = context.getString(R.string.shadowfax_network_check_date_time)
            // The handshake's own message is appended only when it exists.
            val reason = if (null == sslHandshakeException.message) message else message + " " + sslHandshakeException.message
            throw HttpConnectionException(3, reason)
        } catch (socketTimeoutException: SocketTimeoutException) {
            throw HttpConnectionException(4, context.getString(R.string.shadowfax_network_request_timeout))
        } catch (socketException: SocketException) {
            throw HttpConnectionException(4, context.getString(R.string.shadowfax_network_request_timeout))
        } catch (ioException: IOException) {
            throw HttpConnectionException(1, ioException.message)
        }
        // Non-2xx responses have their body read, which also closes it, before being mapped to an
        // exception.
        if (!response.isSuccessful) {
            val status = response.code
            val responseBody: String = getResponseBody(response)
            when (status) {
                // Server-side timeouts reuse code 4, the same code as socket timeouts, with a
                // distinct message.
                408 ->                             // HTTP_CLIENT_TIMEOUT
                    throw HttpConnectionException(
                            4, context.getString(R.string.shadowfax_network_request_timeout_client_timeout),
                            1)
                504 ->                             // HTTP_GATEWAY_TIMEOUT
                    throw HttpConnectionException(4,
                            context.getString(R.string.shadowfax_network_request_timeout_gateway_timeout), 1)

                // For these statuses the server body becomes both the message and the extra
                // payload; any other status gets the generic transport error message plus the
                // body.
                400,
                415 ->
                    throw HttpConnectionException(status, responseBody, responseBody)

                403, 404, 405 -> {
                    throw HttpConnectionException(status, responseBody, responseBody)
                }
                else -> throw HttpConnectionException(status, context.getString(R.string.shadowfax_network_data_transport_error), responseBody)
            }
        }
        // A successful response is returned still open, and the caller must pass it to
        // getResponseBody, which closes it.
        return response
    }

    fun getOkHttpClient(): OkHttpClient {
        return ShadowfaxEnvironment.getOkHttpClient(appContext)
    }

    @Throws(HttpConnectionException::class)
    fun getResponseBody(response: Response): String {
        val body = response.body
        try {
            // A missing body becomes an IOException and is reported as code 1, just like a read
            // failure.
            return body?.string() ?: throw IOException()
        } catch (ioException: IOException) {
            throw HttpConnectionException(1, ioException.message)
        } finally {
            // Runs on success and failure alike, so the body is always released.
            body?.close()
        }
    }

    /** Unit test helper function  */
    @VisibleForTesting
    fun setOkHttpClient(context: Context, httpClient: OkHttpClient?) {
        // Makes sure a config exists before its client field is overwritten.
        ShadowfaxEnvironment.buildConfigIfNotSet(context)
        ShadowfaxEnvironment.getConfig(context).sOkHttpClient = httpClient
    }

    companion object {

        const val CONTENT_TYPE_JSON = "application/json"
        const val ELEM_HEADER_CONTENT_TYPE = "Content-Type"

        /**
         * Media type for POST bodies: JSON with UTF-8 charset.
         */
        private const val MEDIA_TYPE_JSON = "$CONTENT_TYPE_JSON;charset=utf-8"

        private const val MEDIA_TYPE_SEPARATOR = ";"

        private const val UTF8 = "charset=utf-8"
        /**
         * Set once by getInstance; later calls ignore their context argument and return the first
         * instance.
         */
        private var instance: ShadowfaxNetworkAPI? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context) : ShadowfaxNetworkAPI {
            if (instance == null) {
                instance = ShadowfaxNetworkAPI(context)
            }
            return instance as ShadowfaxNetworkAPI
        }

        /**
         * Only creates the singleton ahead of time.
         */
        @JvmStatic
        fun init(context: Context) {
            getInstance(context)
        }


        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            // If the service cannot be cast or there is no active network, the method returns
            // false.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val netInfo = cm?.activeNetworkInfo
            return netInfo != null && netInfo.isConnectedOrConnecting
        }
    }
}
