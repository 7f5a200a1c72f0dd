package com.yahoo.canvass.stream.external.api

import android.app.Activity

/**
 * The host signs the user in when an action (post, vote, follow) needs it.
 */
interface UserAuthenticationListener {
    fun userActionRequiresSignIn(activity: Activity)
}
