/*
 * True when any pod has a preroll opportunity; no pods gives false.
 */
package com.dratemex.mobile.ad.client.model.vrmadconfig

data class Schema(
    val pods: List<Pod> = emptyList()
) {
    fun hasPrerollOpp(): Boolean {
        return pods.any { it.hasPrerollOpp() }
    }
}
