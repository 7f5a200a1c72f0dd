/*
 * Passes each request through the chain unchanged. When the response is not successful, it logs a
 * network-failure analytics event with the current context id and tags, the URL, the status code
 * and the message. The response is returned as received either way.
 */
package com.yahoo.canvass.common.network

import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

class NetworkLoggingInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        // Only responses outside the 2xx range are logged. An exception thrown by proceed
        // propagates, and no event is sent.
        if (!response.isSuccessful) {
            val eventParams = HashMap<String?, Any?>()
            eventParams["context"] = CanvassParamsProvider.canvassParams?.contextId
            eventParams["tags"] = CanvassParamsProvider.tags
            eventParams["url"] = request.url
            eventParams["error_code"] = response.code
            eventParams["fail_reason"] = response.message


            Analytics.logEvent("canvass_network_failure", false, Config.EventTrigger.UNCATEGORIZED, eventParams)
        }

        return response
    }
}
