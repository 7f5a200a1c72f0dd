/*
 * Maps GPP section ids to constants, and from returns null for an unknown id.
 */
package com.quatador.mobile.privacy

enum class Gpp(val sectionId: Int) {
    IAB_CCPA(6),
    US_NATIONAL(7),
    CPRA(8),
    VDCPA(9);

    companion object {
        private val map = values().associateBy(Gpp::sectionId)
        @JvmStatic
        fun from(id: Int) = map[id]
    }
}
