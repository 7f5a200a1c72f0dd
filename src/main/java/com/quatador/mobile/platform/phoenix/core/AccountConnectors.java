package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hands out the identity provider configuration for a request. A provider given as a host name
 * replaces the configured host; anything else (an app id, an account type, nothing) uses the
 * configured provider.
 */
public final class AccountConnectors {

    public static final AccountConnectors INSTANCE = new AccountConnectors();

    private AccountConnectors() {
    }

    @NonNull
    public AuthConfig obtainAccountProvider(@NonNull Context context, @Nullable String provider) {
        AuthConfig config = new AuthConfig(context);
        if (!TextUtils.isEmpty(provider) && provider.contains(".")) {
            config.host = provider;
        }
        return config;
    }
}
