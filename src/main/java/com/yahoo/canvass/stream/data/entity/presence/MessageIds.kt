/*
 * Holds message ids; toString joins them with commas, so ids a and b print as a,b.
 */
package com.yahoo.canvass.stream.data.entity.presence

data class MessageIds(val ids: List<String> = emptyList()) {

    /**
     * Keeps only the map's keys and drops their Int values.
     */
    constructor(messageIdsMap: Map<String, Int>) : this(messageIdsMap.keys.toList())

    override fun toString(): String {
        return ids.joinToString(",")
    }

}
