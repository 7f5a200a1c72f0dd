/*
 * Fetches a URL with GET and returns the whole response body as a UTF-8 string.
 */
package com.mellabex.arsdkadintegration.network

import com.mellabex.arsdk.exceptions.NetworkException
import java.io.InputStream

class StringDataRequest(url: String, retryAttempts: Int) : BaseRequest<String>(url, retryAttempts) {

    override fun getMethod(): RequestMethod = RequestMethod.GET

    override fun onSuccessInputStreamAvailable(
        stream: InputStream,
        responseCode: Int,
        contentLength: Int,
        lastModified: Long
    ): String {
        val data = readStringData(stream)
        // An empty body on a success status, such as 204, raises EmptyResponseException with that
        // status code.
        if (data.length > 0) {
            return data
        }
        throw NetworkException.EmptyResponseException(
            this.url,
            responseCode
        )

    }
}
