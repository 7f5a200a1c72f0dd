/*
 * Wraps the header callback for taps on the following count, calling Embrace's pre-click hook
 * first and then onFollowingButtonClicked.
 */
package com.yahoo.canvass.userprofile.ui.widget

import android.view.View

import io.embrace.android.embracesdk.ViewSwazzledHooks

class FollowingClickListener(val listener: UserProfileHeaderView.UserProfileHeaderViewClickListener) :
    View.OnClickListener {
    override fun onClick(v: View) {
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v)
        listener.onFollowingButtonClicked()
    }
}
