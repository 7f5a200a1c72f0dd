package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hands out the identity provider configuration for a request. Callers name the provider by an
 * app id, an account type or a host; this app signs in with one provider, the configured one.
 */
public final class AccountConnectors {

    public static final AccountConnectors INSTANCE = new AccountConnectors();

    private AccountConnectors() {
    }

    @NonNull
    public AuthConfig obtainAccountProvider(@NonNull Context context, @Nullable String provider) {
        return new AuthConfig(context);
    }
}
