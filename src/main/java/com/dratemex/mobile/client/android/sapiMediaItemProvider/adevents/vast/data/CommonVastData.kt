package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.data

import com.dratemex.mobile.client.android.sapiMediaItemProvider.VastMacros

/**
 * The tracking URLs of one VAST event and the values of the VAST macros ([ASSETURI],
 * [CONTENTPLAYHEAD], [CACHEBUSTING], [ERROR]) to put in them.
 */
data class CommonVastData(
    val urls: List<String>,
    val macros: Map<String, String>
) {
    /**
     * The given URLs with every known macro replaced.
     */
    fun expand(trackingUrls: List<String> = urls): List<String> =
        trackingUrls.filter { it.isNotBlank() }.map { VastMacros.replaceMacros(it, macros) }

    fun withErrorCode(errorCode: String): CommonVastData =
        copy(macros = macros + (VastMacros.ERROR.macro to errorCode))
}
