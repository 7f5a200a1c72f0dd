/*
 * Reference-counts keep-screen-on requests per activity, shared through the static instance. The
 * first request for an activity sets FLAG_KEEP_SCREEN_ON on its window and stores a count of 1.
 * Later requests only increment, and releases decrement, clearing the flag when the count reaches
 * zero. Entries are keyed by the activity's hashCode.
 */
package com.dratemex.mobile.client.android.player.ui.behaviors

import android.app.Activity
import android.util.Log
import android.view.WindowManager
import java.util.HashMap

class YVideoScreenOnManager {

    private val outstandingRequests = HashMap<Int, Int>()

    fun toggleKeepScreenOn(activity: Activity?, keepScreenOn: Boolean) {

        Log.v(TAG, "ToggleKeepScreenOn Activity=$activity keepScreenOn =$keepScreenOn")

        if (activity == null || activity.window == null) return

        val key = activity.hashCode()

        val value = outstandingRequests[key]

        if (keepScreenOn) {
            if (value == null) {
                val flags = activity.window.attributes.flags
                // If the flag is already set and no count exists, nothing is recorded, so a later
                // release finds no entry and leaves the flag as it was.
                if (flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON == 0) {
                    outstandingRequests[key] = 1
                    Log.v(TAG, "... actually setting FLAG_KEEP_SCREEN_ON")
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            } else {
                Log.v(TAG, "... just incrementing outstandingRequests ")
                outstandingRequests[key] = value + 1
            }
        } else {
            // Example: two requests give count 2; one release leaves 1 with the flag on, and the
            // second removes the entry and clears the flag. A release with no entry does nothing.
            if (value != null) {
                val newValue = value - 1
                if (newValue > 0) {
                    Log.v(TAG, "... just decrementing outstandingRequests ")
                    outstandingRequests[key] = newValue
                } else {
                    outstandingRequests.remove(key)
                    Log.v(TAG, "... actually clearing FLAG_KEEP_SCREEN_ON")
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }

    companion object {
        private const val TAG = "YVideoScreenOnManager"
        @JvmStatic
        val instance = YVideoScreenOnManager()
    }
}
