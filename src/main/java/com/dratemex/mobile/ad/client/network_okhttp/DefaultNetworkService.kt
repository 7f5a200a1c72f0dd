/*
 * Sends HTTP requests through a lazily built OkHttp client whose retry interceptor and timeouts
 * come from the network policy. Both the blocking GET and the queued JSON POST pass their
 * NetworkRequest through prepareRequestBuilder, which percent-encodes the URL, appends query
 * parameters, sets the method and body, then adds headers. The POST path first checks connectivity
 * and airplane mode, times the call into a NetworkStats and reports to a NetworkListener with
 * either the HTTP status or a local error code. A CancellationSignal registered after enqueueing
 * cancels the in-flight call.
 */
package com.dratemex.mobile.ad.client.network_okhttp

import android.content.Context
import android.net.ConnectivityManager
import android.os.CancellationSignal
import android.provider.Settings
import android.util.Log

import com.dratemex.mobile.ad.client.extensions.getTAG
import com.dratemex.mobile.ad.client.network.NetworkPolicy
import com.dratemex.mobile.ad.client.network.NetworkService
import com.dratemex.mobile.ad.client.network.listener.NetworkListener
import com.dratemex.mobile.ad.client.network.model.NetworkRequest
import com.dratemex.mobile.ad.client.network.model.NetworkStats
import com.yahoo.mobile.client.share.yokhttp.YOkHttp

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 *  Default implementation for [NetworkService] to perform http requests
 *
 * @property context Context
 */

open class DefaultNetworkService constructor(private val context: Context) : NetworkService {
    /**
     * Built on first use, so createOkHttpClient and getNetworkPolicy, which subclasses may
     * override, run once per service instance and not during construction.
     */
    private val okHttpClient by lazy {
        createOkHttpClient()
    }

    /**
     * The request types select the method in prepareRequestBuilder; codes 100 to 102 are local
     * failure codes passed to the listener in place of an HTTP status.
     */
    companion object {
        const val MEDIA_TYPE_JSON = "application/json; charset=utf-8"
        const val REQUEST_TYPE_POST = 1
        const val REQUEST_TYPE_GET = 2
        const val GENERIC_ERROR_MESSAGE = "Generic Network Error"
        const val NETWORK_NOT_AVAILABLE_ERROR_MESSAGE =
            "Network not available or in Airplane mode."
        const val CALL_CANCELLATION_ERROR_MESSAGE = "Call got cancelled. "
        const val GENERIC_ERROR_CODE = 100
        const val NETWORK_NOT_AVAILABLE_ERROR_CODE = 101
        const val CALL_CANCELLATION_ERROR_CODE = 102

 }

    /**
     * Runs a GET on the calling thread and returns its HTTP status, or 0 when executing the call
     * throws; exceptions from building the request happen before the try and propagate.
     */
    override fun executeGetSync(
        networkRequest: NetworkRequest,
        cancellationSignal: CancellationSignal
    ): Int {

        val requestBuilder: Request.Builder = prepareRequestBuilder(networkRequest, REQUEST_TYPE_GET)
        val networkCall = okHttpClient.newCall(requestBuilder.build())
        return try {
            val response:Response = networkCall.execute()
            // use closes the response after its code is read, so no body is left open.
            response.use {
                response.code
            }
        } catch (exception: Exception) {
            return 0
        }
    }

    /**
     * Executes an http post request with a JSON body and reports the result to the listener.
     *
     * @param networkRequest NetworkRequest
     * @param networkListener NetworkListener<String>
     * @param cancellationSignal CancellationSignal
     */
    override fun executeJsonPostAsync(networkRequest: NetworkRequest,
                                      networkListener: NetworkListener<String>,
                                      cancellationSignal: CancellationSignal) {
        // Created before the connectivity check so even the early error carries stats, with
        // latencyMs still at -1.
        val networkStats=NetworkStats();
        // Check Network connection first
        if (!isNetworkAvailable(context) || isAirplaneModeOn(context)) {
            networkListener.onError(NETWORK_NOT_AVAILABLE_ERROR_CODE, NETWORK_NOT_AVAILABLE_ERROR_MESSAGE,networkStats)
            return
        }

        val call = prepareRequestBuilder(networkRequest,REQUEST_TYPE_POST)
        // Taken just before enqueueing, so the latency includes dispatcher queueing and any 429
        // retries in the interceptor, but not reading the body.
        val startTimeMs =System.currentTimeMillis();
        val networkCall = okHttpClient.newCall(call.build())

        networkCall.enqueue(object : Callback {
            // Runs on an OkHttp background thread; an IOException after cancel is reported as code
            // 102, any other as 100, preferring the exception message over the fixed text.
            override fun onFailure(call: Call, e: IOException) {
                networkStats.latencyMs=System.currentTimeMillis()-startTimeMs;
                if (call.isCanceled()) {
                    networkListener.onError(CALL_CANCELLATION_ERROR_CODE, e.message
                            ?: CALL_CANCELLATION_ERROR_MESSAGE,networkStats)
                } else {
                    networkListener.onError(GENERIC_ERROR_CODE, e.message ?: GENERIC_ERROR_MESSAGE,networkStats)
                }
            }

            // Also runs on a background thread. Non-2xx statuses go to onError with the body text,
            // e.g. a 404 with body "not found" gives onError(404, "not found", stats); an
            // exception while reading the body reports the status code with that exception's
            // message.
            override fun onResponse(call: Call, response: Response) {
                try {
                    networkStats.latencyMs=System.currentTimeMillis()-startTimeMs;
                    // string() reads the whole body into memory and closes it, so it cannot be
                    // read a second time.
                    val responseBody = response.body?.string()
                    Log.d(getTAG(), "Network response:  $responseBody")
                    if (response.isSuccessful) {
                        networkListener.onSuccess(response.code, responseBody ?: "",networkStats)
                    } else {
                        networkListener.onError(response.code, responseBody ?: GENERIC_ERROR_MESSAGE,networkStats)
                    }
                } catch (e: Exception) {
                    networkListener.onError(response.code, "DefaultNetworkService: onResponse: ${e.message}",networkStats)
                }

            }
        })
        // Set after enqueueing; a CancellationSignal that is already canceled runs the listener at
        // once, so the call is still cancelled.
        cancellationSignal?.setOnCancelListener {
            Log.d(getTAG(), "called networkCall.cancel()")
            networkCall.cancel()
        }
    }

    /**
     * Returns a new policy on each call; createOkHttpClient calls it three times.
     */
    override fun getNetworkPolicy(): NetworkPolicy {
        return DefaultNetworkPolicy();
    }

    private fun prepareRequestBuilder(networkRequest: NetworkRequest, requestType: Int): Request.Builder {
        Log.d(getTAG(), "Network request $networkRequest")
        val encodedUrl = selectiveEncode(networkRequest.url)
        val url = encodedUrl.toHttpUrlOrNull()?.newBuilder()
        val queryParams = networkRequest.queryParams;
        // initial query parameter
        for ((key, value) in queryParams.entries) {
            url?.addQueryParameter(key, value)
        }
        val requestBuilder = Request.Builder()
                .url(url!!.build())
        when(requestType){
            // A POST with null data gets no body, so the builder keeps its default GET method.
            REQUEST_TYPE_POST->if (networkRequest?.data != null) {
                val mediaType = MEDIA_TYPE_JSON.toMediaTypeOrNull();
                val body =
                        RequestBody.create(mediaType, networkRequest?.data)
                requestBuilder.post(body)
            }
            REQUEST_TYPE_GET-> requestBuilder.get();
        }
        val requestHeaders = networkRequest.headers
        for ((key, value) in requestHeaders.entries) {
            requestBuilder.addHeader(key, value)
        }
        return requestBuilder
    }

    /**
     * True only when an active network is connected or connecting; no active network, or any
     * exception such as a missing permission, gives false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Reads the airplane-mode setting with a default of 0, so an absent value or any exception
     * counts as off and only the value 1 counts as on.
     */
    private fun isAirplaneModeOn(context: Context): Boolean {
        return try {
            val airplaneModeStatus =
                    Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)
            airplaneModeStatus == 1
        } catch (e: Exception) {
            false
        }
    }

    /**
     * create OkHttpClient instance with the retry interceptor and the policy's timeouts
     *
     * @return OkHttpClient
     */
    open fun createOkHttpClient(): OkHttpClient {
        Log.d(getTAG(), "createOkHttpClient")
        val networkInterceptors = ArrayList<Interceptor>()
        // The retry interceptor gets the policy's retry count and is handed to YOkHttp.create.
        networkInterceptors.add(NetworkInterceptor.create(getNetworkPolicy().getMaxRetries()))
        val yOkHttpClient = YOkHttp.create(networkInterceptors)
        // The created client is rebuilt and then extended, so its existing configuration is kept
        // and only the read and connect timeouts are replaced by the policy's values.
        val okHttpClient = yOkHttpClient.newBuilder().build()
        val okHttpNewBuilder = okHttpClient.newBuilder()

        return okHttpNewBuilder
                .readTimeout(
                        getNetworkPolicy().getReadTimeOutMs(),
                        TimeUnit.MILLISECONDS
                )
                .connectTimeout(
                        getNetworkPolicy().getConnectTimeOutMs(),
                        TimeUnit.MILLISECONDS
                )
                .build()
    }

    /**
     * Percent-encodes a fixed set of unsafe characters anywhere in the URL
     *
     * @param inputUrl URL to be encoded
     * @return Encoded URL
     */
    private fun selectiveEncode(inputUrl: String): String {

        var output = inputUrl

        // Empty input is returned unchanged.
        if (inputUrl.isNotEmpty()) {
            val buffer = StringBuilder(inputUrl)

            // None of the replacement texts contain any later search character, so the order does
            // not change the result, e.g. "a b|c" becomes "a%20b%7Cc". A "%" already in the URL is
            // left as is, and "#" is encoded too, so the URL keeps no fragment.
            replace("|", "%7C", buffer)
            replace("\"", "%22", buffer)
            replace("<", "%3C", buffer)
            replace(">", "%3E", buffer)
            replace("#", "%23", buffer)
            replace("{", "%7B", buffer)
            replace("}", "%7D", buffer)
            replace("[", "%5B", buffer)
            replace("]", "%5D", buffer)
            replace(" ", "%20", buffer)

            output = buffer.toString()
        }

        return output
    }

    /**
     * Replaces every occurrence in place, rescanning from the start after each replacement; a null
     * buffer or search returns the buffer untouched, and a null replacement deletes the matches.
     */
    private fun replace(search: String?, replacement: String?, buffer: StringBuilder?): StringBuilder? {
        if (buffer != null && search != null) {
            while (true) {
                val index = buffer.indexOf(search)
                if (index >= 0) {
                    buffer.replace(index, index + search.length, replacement ?: "")
                } else {
                    break
                }
            }
        }
        return buffer
    }
}
