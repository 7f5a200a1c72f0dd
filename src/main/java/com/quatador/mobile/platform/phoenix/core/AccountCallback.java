package com.quatador.mobile.platform.phoenix.core;

/**
 * A callback that takes both the token-refresh result and the account action result, so one
 * object can follow a refresh and the action that the refresh makes possible.
 */
public interface AccountCallback extends OnRefreshTokenResponse, AccountActionCallback {
}
