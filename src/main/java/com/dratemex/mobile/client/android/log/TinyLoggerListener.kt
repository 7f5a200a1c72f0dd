package com.dratemex.mobile.client.android.log

/** Told of each error the logger logs. */
interface TinyLoggerListener {
    fun logE(tag: String, msg: String, e: Throwable)
}
