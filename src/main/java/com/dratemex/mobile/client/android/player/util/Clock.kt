/*
 * Repeatedly notifies registered listeners on a Handler, by default the main looper's, at a fixed
 * interval. start posts a single tick runnable after an initial delay. Each tick calls onTick with
 * the clock's name on every listener, then reposts itself after mInterval while running is still
 * set. stop clears the flag and removes any pending tick.
 */
package com.dratemex.mobile.client.android.player.util

import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.annotation.VisibleForTesting

import com.dratemex.mobile.client.android.SafeRunnable
import com.dratemex.mobile.client.android.safePostDelayed

class Clock @VisibleForTesting
constructor(private val mName: String?,
            private val mInterval: Long,
            private val mHandler: Handler) {

    constructor(name: String?, interval: Long) : this(name, interval, Handler(Looper.getMainLooper()))

    private var running = false
    private val listeners = mutableListOf<ClockEventListener>()
    // One shared instance, so that removeCallbacks in stop finds the posted tick.
    private val tickRunnable = TickRunnable()

    inner class TickRunnable : SafeRunnable() {
        override fun safeRun() {
            // Iterates over a snapshot, so listeners may add or remove listeners from inside onTick.
            for (listener in listeners.toList()) {
                listener.onTick(mName)
            }
            // If a listener calls stop during onTick, the tick is not reposted.
            if (running) {
                mHandler.safePostDelayed(this, mInterval)
            }
        }
    }

    fun addClockEventListener(listener: ClockEventListener) {
        // Duplicates are kept, so a listener added twice gets two onTick calls per tick.
        listeners.add(listener)
    }

    fun containClockEventListener(listener: ClockEventListener?): Boolean {
        return listener in listeners
    }

    fun isRunning(): Boolean {
        return running
    }

    fun removeAllClockEventListeners() {
        listeners.clear()
    }

    fun removeClockEventListener(listener: ClockEventListener?) {
        listeners.remove(listener)
    }

    // For example, start(500) with an interval of 1000 ticks at about 500, 1500 and 2500 ms. A
    // second start while running only logs and keeps the first schedule.
    fun start(delay: Long) {
        if (!running) {
            running = true
            mHandler.safePostDelayed(tickRunnable, delay)
        } else {
            Log.i(TAG, "Clock is running already!")
        }
    }

    fun stop() {
        if (running) {
            running = false
            mHandler.removeCallbacks(tickRunnable)
        } else {
            Log.i(TAG, "Cannot stop! Clock is not running!")
        }
    }

    interface ClockEventListener {
        fun onTick(clockName: String?)
    }

    companion object {
        private const val TAG = "Clock"
    }
}
