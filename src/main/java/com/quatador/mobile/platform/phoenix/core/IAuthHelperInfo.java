package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.Nullable;

import com.quatador.mobile.privacy.IPrivacyAccount;

import java.util.Map;

/**
 * What {@link AuthHelper} reads from an account to build token requests and headers; the privacy
 * library reads the same guid and headers.
 */
public interface IAuthHelperInfo extends IPrivacyAccount {

    String getRefreshToken();

    String getGUID();

    @Nullable
    Map<String, String> getAuthorizationHeaders();
}
