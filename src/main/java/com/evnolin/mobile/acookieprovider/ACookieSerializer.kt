package com.evnolin.mobile.acookieprovider

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The binary form of an A Cookie: version, flags, creation time in seconds (4 bytes, big-endian),
 * the 16-byte temp ID and, when there is one, the 8-byte BID.
 */
internal object ACookieSerializer {
    fun serialize(aCookie: ACookie): ByteArray {
        val bid = aCookie.bid
        val buffer = ByteBuffer.allocate(2 + 4 + aCookie.tempId.size + (bid?.size ?: 0))
            .order(ByteOrder.BIG_ENDIAN)
        buffer.put(aCookie.getVersion().toByte())
        buffer.put(aCookie.flags)
        buffer.putInt(aCookie.creationTime.toInt())
        buffer.put(aCookie.tempId)
        if (bid != null) {
            buffer.put(bid)
        }
        return buffer.array()
    }
}
