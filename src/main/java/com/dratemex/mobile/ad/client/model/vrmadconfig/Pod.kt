/*
 * Pod groups slots under a position type name.
 */
package com.dratemex.mobile.ad.client.model.vrmadconfig

import com.dratemex.mobile.client.android.commondatautils.AdPosition

data class Pod(
    val slots: List<Slot> = emptyList(),
    val type: String = ""
) {
    fun hasPrerollOpp(): Boolean {
        // True only if this pod and at least one of its slots are preroll, and that slot has
        // opportunities; no slots gives false.
        return if (isPreroll()) slots.any { it.hasPrerollOpp() } else false
    }

    fun isPreroll(): Boolean {
        return type == AdPosition.PREROLL.name
    }
}
