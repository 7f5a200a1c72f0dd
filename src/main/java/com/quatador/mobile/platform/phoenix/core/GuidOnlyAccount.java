package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.Nullable;

import com.quatador.mobile.privacy.IPrivacyAccount;
import com.quatador.mobile.privacy.PrivacyTrapsManager;

import java.util.Map;

/**
 * An account known to the privacy library only by its guid, as when it reads a stored consent
 * record for that guid. It carries no credentials, so it has no authorization headers.
 */
public class GuidOnlyAccount implements IPrivacyAccount {

    public final PrivacyTrapsManager manager;
    @Nullable
    public final String guid;

    public GuidOnlyAccount(PrivacyTrapsManager manager, @Nullable String guid) {
        this.manager = manager;
        this.guid = guid;
    }

    @Nullable
    @Override
    public String getGUID() {
        return guid;
    }

    @Nullable
    @Override
    public Map<String, String> getAuthorizationHeaders() {
        return null;
    }
}
