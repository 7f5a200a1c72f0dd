/*
 * Long-click listener that hands each long click to Embrace's pre-long-click hook before anything
 * else runs.
 */
package com.yahoo.canvass.userprofile.ui.widget

import android.view.View

import io.embrace.android.embracesdk.ViewSwazzledHooks

class UserProfileHeaderLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        ViewSwazzledHooks.OnLongClickListener._preOnLongClick(this, v)
        throw NullPointerException()
    }
}
