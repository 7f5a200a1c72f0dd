/*
 * Holds a request path and its query parameters. The private constructor means instances come only
 * from the companion factory, which joins fixed namespace, id, version, site, subsite, region and
 * lang entries with any extra caller parameters.
 */
package com.yahoo.mobile.client.android.newsabu.io.request

class NcpRequest private constructor(
    val path: String,
    val params: Map<String, String>,
) {
    companion object {

        fun createNcpRequest(
            path: String,
            namespace: String = "abu",
            id: String,
            version: String = "v1",
            site: String, // ex: news
            subsite: String, // ex: home
            region: String = "AU",
            lang: String = "en-AU",
            params: Map<String, String>? = null,
        ): NcpRequest {
            val paramsWithCommon = mutableMapOf(
                "namespace" to namespace,
                "id" to id,
                "version" to version,
                "site" to site,
                "subsite" to subsite,
                "region" to region,
                "lang" to lang
            )
            // Extras are added after the common entries, so a caller key such as "lang" replaces
            // the default.
            params?.let { paramsWithCommon.putAll(it) }
            return NcpRequest(
                path, paramsWithCommon
            )
        }
    }
}
