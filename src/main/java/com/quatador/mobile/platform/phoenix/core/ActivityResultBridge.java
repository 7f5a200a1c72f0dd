/*
 * Forwards a sign-in result to the target's handleSignInResult. The target is stored as Object and
 * cast to AuthActivity when a result arrives, so it must be one.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Intent;

public final class ActivityResultBridge implements AdsIdChangeTask.AdsIdChangeCallback, AuthHelper.SignInCallback {
    public final Object target;

    public ActivityResultBridge(Object target) {
        this.target = target;
    }

    @Override // com.quatador.mobile.platform.phoenix.core.AuthHelper.SignInCallback
    public void onResult(int resultCode, Intent i, SignInException exception) {
        ((AuthActivity) this.target).handleSignInResult(resultCode, i, exception);
    }
}
