/*
 * Records PAL init results: nonce manager init time in milliseconds, an init code and error text,
 * each defaulting to a companion constant.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

data class PALInfo(
    var nonceManagerInitMs: Long = INVALID_INIT_MILLISECOND,
    var palInit: Int = DEFAULT_PALINIT,
    var palErr: String = DEFAULT_PALINIT_ERROR) {
    companion object {
        const val DEFAULT_PALINIT = 0
        const val DEFAULT_PALINIT_ERROR = ""
        const val INVALID_INIT_MILLISECOND = -1L
    }
}
