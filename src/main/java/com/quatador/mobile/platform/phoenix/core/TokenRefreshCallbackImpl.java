package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

/**
 * Retry callback when attempting to fetch user info. If the "fetch" operation flow
 * requires to refresh cookies or refresh app credentials, then this retry callback will be used
 * to retry the operation
 */
public class TokenRefreshCallbackImpl implements OnRefreshTokenResponse {

    public final AccountInfoFetchTask owner;
    public final Context context;
    public final PhoenixAccount account;
    public final boolean forceRefresh;
    public final String source;

    public TokenRefreshCallbackImpl(AccountInfoFetchTask owner, Context context, PhoenixAccount account, boolean forceRefresh, String source) {
        this.owner = owner;
        this.context = context;
        this.account = account;
        this.forceRefresh = forceRefresh;
        this.source = source;
    }

    @Override
    public void onError(int errorCode) {
        // The owner's listener takes the profile result.
        ((PhoenixAccount.AccountCallback) owner.listener).onError(errorCode, "Cannot get app credentials when retrying to fetch user profile");
    }

    /**
     * Retries with the stored forceRefresh and source unchanged.
     */
    @Override
    public void onSuccess() {
        //Now go ahead with the already scheduled task of fetching the profile
        owner.fetchProfile(this.context, this.account, forceRefresh, this.source);
    }
}
