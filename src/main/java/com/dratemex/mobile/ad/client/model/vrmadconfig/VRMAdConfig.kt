/*
 * Top-level config whose preroll check passes through Schema, Pod and Slot; the defaults give
 * false.
 */
package com.dratemex.mobile.ad.client.model.vrmadconfig

data class VRMAdConfig(
    val schema: Schema = Schema()
) {
    fun hasPrerollOpp(): Boolean {
        return schema.hasPrerollOpp()
    }
}
