package com.dratemex.mobile.client.android.comscore

/**
 * Reports errors raised inside the comScore measurement as analytics warnings.
 */
interface SnoopyEmitter {
    fun logSnoopyWarning(error: Throwable)
}
