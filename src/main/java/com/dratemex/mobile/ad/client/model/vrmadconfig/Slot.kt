/*
 * A slot has a preroll opportunity only when its type equals the PREROLL name and its aeg list is
 * non-empty.
 */
package com.dratemex.mobile.ad.client.model.vrmadconfig

import com.dratemex.mobile.client.android.commondatautils.AdPosition

data class Slot(
    val aeg: List<Any> = emptyList(),
    val type: String = ""
) {
    fun hasPrerollOpp(): Boolean {
        return isPreroll() && hasOpp()
    }

    fun hasOpp(): Boolean {
        return aeg.isNotEmpty()
    }

    fun isPreroll(): Boolean {
        // Exact, case-sensitive match with the enum name, so the default empty type never matches.
        return type == AdPosition.PREROLL.name
    }
}
