/*
 * Helpers for URL strings: percent-encoding text as UTF-8 form data, and deciding from a URL's
 * host whether it should be included. Hosts under the .co top-level domain and short www hosts are
 * rejected.
 */
package com.yahoo.canvass.stream.utils

import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder

object UrlStringUtils {

    private const val HOST_NAME_PREFIX = "www"
    private const val PERIOD_COUNT = 2

    @JvmStatic
    fun encode(str: String): String {
        try {
            // Blank input, and input whose encoding fails, is returned unchanged.
            if (str.isNotBlank()) {
                return URLEncoder.encode(str, "UTF-8")
            }
        } catch (e: UnsupportedEncodingException) {
            LoggingUtilsImpl.logHandledException(e)
        }
        return str
    }

    @JvmStatic
    fun shouldIncludeUrl(url: String): Boolean {
        var result = false
        try {
            val host = URL(url).host
            val dotIndex = host.lastIndexOf('.')
            if ((!host.contains(HOST_NAME_PREFIX) || doesHaveValidDomain(host)) && dotIndex != -1) {
                val toplevelDomain = host.substring(dotIndex)
                result = !toplevelDomain.equals(".co", true)
            }

        } catch (t: Throwable) {
            LoggingUtilsImpl.logHandledException(t)
            result = false
        }
        return result
    }

    // A host is valid only if it has at least PERIOD_COUNT periods and does not end in ".co"
    private fun doesHaveValidDomain(host: String): Boolean {
        var shouldReturn = false
        val periodCount = host.length - host.replace(".", "").length

        if (periodCount >= PERIOD_COUNT) {
            val lastDotIndex = host.lastIndexOf('.')
            val toplevelDomain = host.substring(lastDotIndex)

            if (!toplevelDomain.equals(".co", true)) {
                shouldReturn = true
            }
        }

        return shouldReturn
    }
}
