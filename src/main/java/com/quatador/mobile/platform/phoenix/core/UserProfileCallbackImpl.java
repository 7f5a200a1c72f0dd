package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

/**
 * Retry callback when attempting to fetch user info, the app credentials are renewed (if possible)
 * If the "fetch" operation flow requires to refresh cookies or refresh app credentials, then
 * this retry callback will be used to retry the operation
 */
public class UserProfileCallbackImpl implements OnRefreshTokenResponse {

    public final AccountInfoFetchTask owner;
    public final Context context;
    public final PhoenixAccount account;
    public final String source;

    public UserProfileCallbackImpl(AccountInfoFetchTask owner, Context context, PhoenixAccount account, String source) {
        this.owner = owner;
        this.context = context;
        this.account = account;
        this.source = source;
    }

    @Override
    public void onError(int errorCode) {
        // The owner's listener takes the profile result.
        ((PhoenixAccount.AccountCallback) owner.listener).onError(errorCode, "Cannot get app credentials when retrying to fetch user profile");
    }

    @Override
    public void onSuccess() {
        // Retries with false as the third argument, where TokenRefreshCallbackImpl passes its stored
        // forceRefresh.
        owner.fetchProfile(this.context, this.account, false, this.source);
    }
}
