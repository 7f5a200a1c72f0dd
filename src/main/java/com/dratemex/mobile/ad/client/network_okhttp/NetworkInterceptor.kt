/*
 * Retries a request on the OkHttp interceptor chain while the server answers 429, returning the
 * first success, the first failure that is not 429, or the last 429 once the attempts are used up.
 */
package com.dratemex.mobile.ad.client.network_okhttp

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp interceptor
 * Retries requests answered with 429 up to maxRetries times
 *
 * @property maxRetries Int
 */
class NetworkInterceptor private constructor(private val maxRetries:Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        var response: Response? = null
        var tryCount = 0
        // The do-while makes at least one attempt and counts each 429, so there are maxRetries
        // attempts in all, or one when maxRetries is 0 or less; with maxRetries 2, two 429 answers
        // return the second.
        do {
            if (response != null) {
                // The previous 429 body is closed before proceeding again, so the earlier response
                // is released.
                response.body!!.close()
            }
            response = chain.proceed(request)

            if(response.isSuccessful){
                return response;
            }
            val responseCode = response.code;
            if(shouldRetry(responseCode)==false){
                return response;
            }
            tryCount++;
        } while (tryCount < maxRetries)
        return response!!
    }

    companion object{
        fun create(maxRetries:Int): NetworkInterceptor {
            return NetworkInterceptor(maxRetries);
        }

        /**
         * Only status 429 is retried; any other non-2xx status is returned at once.
         */
        fun shouldRetry(responseCode:Int):Boolean{
            if(responseCode==429){
                return true;
            }
            return false;
        }
    }
}
