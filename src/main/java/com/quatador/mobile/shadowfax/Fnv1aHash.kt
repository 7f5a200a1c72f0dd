/*
 * Hashes a string with the FNV-1a 64-bit scheme and returns hex; it keeps no state between calls.
 */
package com.quatador.mobile.shadowfax

import kotlin.jvm.JvmStatic

/**
 * Fowler-Noll-Vo (FNV-1a) 64-bit hash.
 */
object Fnv1aHash {
    private const val FNV_64_INIT = -0x340d631b7bdddcdbL
    private const val FNV_64_PRIME = 0x100000001b3L
    private const val LONG_MASK = -1L

    @JvmStatic
    fun hash64(input: String): String {
        var h: Long = FNV_64_INIT
        val len = input.length
        for (i in 0 until len) {
            h = h xor input[i].code.toLong()
            h *= FNV_64_PRIME
        }
        // %016x formats the Long as unsigned hex, so negative hashes still give exactly 16
        // lowercase digits.
        return String.format("%016x", h and LONG_MASK)
    }
}
