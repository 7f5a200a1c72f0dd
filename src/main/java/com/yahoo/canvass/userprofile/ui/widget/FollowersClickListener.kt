/*
 * Wraps the header callback for taps on the followers count, calling Embrace's pre-click hook
 * first and then onFollowersButtonClicked.
 */
package com.yahoo.canvass.userprofile.ui.widget

import android.view.View

import io.embrace.android.embracesdk.ViewSwazzledHooks

class FollowersClickListener(val listener: UserProfileHeaderView.UserProfileHeaderViewClickListener) :
    View.OnClickListener {
    override fun onClick(v: View) {
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v)
        listener.onFollowersButtonClicked()
    }
}
