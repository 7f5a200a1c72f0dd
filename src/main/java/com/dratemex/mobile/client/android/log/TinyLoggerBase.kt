package com.dratemex.mobile.client.android.log

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The player's logger: errors go to logcat and to each listener, breadcrumbs and tags to the
 * crash tag manager once one is set. [INSTANCE] is the one the program shares.
 */
open class TinyLoggerBase : TinyLogger {
    private val listeners = CopyOnWriteArrayList<TinyLoggerListener>()

    @Volatile
    private var crashTagManager: CrashTagManager? = null

    fun setCrashTagManager(crashTagManager: CrashTagManager?) {
        this.crashTagManager = crashTagManager
    }

    fun addListener(listener: TinyLoggerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: TinyLoggerListener) {
        listeners.remove(listener)
    }

    /** Drops the listeners and the crash tag manager. */
    fun clear() {
        listeners.clear()
        crashTagManager = null
    }

    override fun logE(tag: String, msg: String, e: Throwable) {
        Log.e(tag, msg, e)
        listeners.forEach { it.logE(tag, msg, e) }
    }

    fun leaveBreadcrumb(breadcrumb: String?) {
        crashTagManager?.leaveBreadcrumb(breadcrumb)
    }

    fun addTags(tags: Map<String, String>) {
        crashTagManager?.addTags(tags)
    }

    companion object {
        @JvmField
        val INSTANCE = TinyLoggerBase()

        fun logE(tag: String, msg: String, e: Throwable) = INSTANCE.logE(tag, msg, e)

        fun leaveBreadcrumb(breadcrumb: String?) = INSTANCE.leaveBreadcrumb(breadcrumb)
    }
}
