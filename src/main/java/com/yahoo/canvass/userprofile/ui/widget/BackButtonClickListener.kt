/*
 * Click listener for the header's back button: each click is first reported to Embrace's click
 * hook, then forwarded as onBackButtonClicked.
 */
package com.yahoo.canvass.userprofile.ui.widget

import android.view.View

import io.embrace.android.embracesdk.ViewSwazzledHooks

class BackButtonClickListener(val listener: UserProfileHeaderView.UserProfileHeaderViewClickListener) :
    View.OnClickListener {
    override fun onClick(view: View) {
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view)
        listener.onBackButtonClicked()
    }
}
