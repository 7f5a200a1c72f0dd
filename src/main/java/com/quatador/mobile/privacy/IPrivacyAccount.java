package com.quatador.mobile.privacy;

import androidx.annotation.Nullable;

import java.util.Map;

/** The signed-in account whose consent the privacy SDK fetches and stores. */
public interface IPrivacyAccount {

    @Nullable
    String getGUID();

    /** Headers that authenticate requests for this account, or null. */
    @Nullable
    Map<String, String> getAuthorizationHeaders();
}
