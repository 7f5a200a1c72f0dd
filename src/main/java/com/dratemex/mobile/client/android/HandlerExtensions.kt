package com.dratemex.mobile.client.android

import android.os.Handler

/**
 * Handler extensions that only accept SafeRunnables, so that exceptions thrown while the
 * posted work runs are caught and logged by SafeRunnable.
 */

fun Handler.safePost(safeRunnable: SafeRunnable) : Boolean {
    // False means the work was not queued, for example because the looper is exiting.
    return this.post(safeRunnable)
}

fun Handler.safePostDelayed(safeRunnable: SafeRunnable, delayMillis : Long) : Boolean {
    return this.postDelayed(safeRunnable, delayMillis)
}

/**
 * uptimeMillis is measured on the SystemClock.uptimeMillis() time base, not wall-clock time.
 */
fun Handler.safePostAtTime(safeRunnable: SafeRunnable, uptimeMillis: Long) : Boolean {
    return this.postAtTime(safeRunnable, uptimeMillis)
}

fun Handler.safePostAtFrontOfQueue(safeRunnable: SafeRunnable) : Boolean {
    return this.postAtFrontOfQueue(safeRunnable)
}
