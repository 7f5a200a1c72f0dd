package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of {@link IAuthManager#isGDPR}: whether GDPR applies to the account, or the error.
 */
public interface AccountGDPRStatusCallback {
    void success(boolean isGDPR);

    void failure(Exception e);
}
