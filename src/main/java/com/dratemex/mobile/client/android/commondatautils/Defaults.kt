/*
 * Holds shared sentinels and status codes. -1 marks an undefined number, and small integer codes
 * report whether OMSDK and PAL were provided and enabled, whether OMSDK initialized, and whether
 * PAL produced a nonce string.
 */
package com.dratemex.mobile.client.android.commondatautils

class Defaults {
    companion object {
        const val UNDEFINED_INT: Int = -1
        const val UNDEFINED_LONG: Long = -1
        const val UNDEFINED_FLOAT: Float = -1f
        const val UNDEFINED_STRING: String = ""
        const val NO_OPP_NETWORK_LATENCY: Long = 0L

        // OMSDK
        const val OM_NOT_PROVIDED = 0
        const val OM_PROVIDED_ENABLED = 1
        const val OM_PROVIDED_DISABLED = 2

        // OMSDK initialization status
        const val OM_INIT_NOT_INITIALIZED = 0
        const val OM_INIT_INITIALIZED = 1
        const val OM_INIT_FAILED = 2

        // PAL
        const val PAL_NOT_PROVIDED = 0
        const val PAL_PROVIDED_ENABLED = 1
        const val PAL_PROVIDED_DISABLED = 2
        //PAL NONCE String Generation Status
        const val PAL_NONCESTRING_GENERATION_SUCCESS = 1
        const val PAL_NONCESTRING_GENERATION_FAILED = 2
    }
}
