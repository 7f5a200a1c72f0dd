package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * What {@link AuthHelper} reads from an account to build token requests and headers.
 */
public interface IAuthHelperInfo {

    String getRefreshToken();

    String getGUID();

    @Nullable
    Map<String, String> getAuthorizationHeaders();
}
