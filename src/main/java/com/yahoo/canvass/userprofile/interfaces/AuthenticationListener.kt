/*
 * Callback a screen invokes when an action needs a signed-in user.
 */
package com.yahoo.canvass.userprofile.interfaces

interface AuthenticationListener {
    fun onUserSignInRequired()
}
