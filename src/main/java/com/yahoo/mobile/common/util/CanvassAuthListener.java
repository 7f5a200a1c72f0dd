/*
 * Forwards the comment stream's sign-in requests to the app's account flow. When a user action
 * needs sign-in, it opens the sign-in screen through the held manager's account manager and does
 * not use the passed activity.
 */
package com.yahoo.mobile.common.util;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.yahoo.canvass.stream.external.api.UserAuthenticationListener;

public final class CanvassAuthListener implements UserAuthenticationListener {

    @NonNull
    public final CanvassManager canvassManager;

    public CanvassAuthListener(@NonNull final CanvassManager canvassManager) {
        this.canvassManager = canvassManager;
    }

    @Override
    public void userActionRequiresSignIn(@NonNull final Activity activity) {
        canvassManager.accountManager.openSignInScreen();
    }

}
