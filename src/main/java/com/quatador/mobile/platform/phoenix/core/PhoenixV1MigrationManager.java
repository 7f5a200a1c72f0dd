/*
 * Migrates accounts whose ID token lacks a device hash by refreshing their tokens one at a time on
 * the calling thread. migrateV1Accounts first selects the candidates. For each one it either
 * reports an error or posts a refresh-token request, then blocks on a shared ConditionVariable
 * until that account's listener reports success or error. After a successful refresh, an account
 * that had no token beforehand gets a device-specific revoke. The call returns only after every
 * candidate's listener has fired.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;

import app.strings.StringBuilderFactory;

import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PhoenixV1MigrationManager {
    /**
     * volatile for the double-checked locking in getInstance.
     */
    public static volatile PhoenixV1MigrationManager instance;

    public static PhoenixV1MigrationManager getInstance() {
        if (instance == null) {
            synchronized (PhoenixV1MigrationManager.class) {
                if (instance == null) {
                    instance = new PhoenixV1MigrationManager();
                }
            }
        }
        return instance;
    }

    public void migrateV1Accounts(Context context) {
        final Context appContext = context.getApplicationContext();
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        List<IAccount> accounts = authManager.getAccountList();
        ArrayList<PhoenixAccount> v1Accounts = new ArrayList<>();
        for (IAccount account : accounts) {
            PhoenixAccount acc = (PhoenixAccount) account;
            String idToken = acc.getIdToken();
            // Starts as true, so a token that fails to parse is treated as v1 and migrated, along
            // with tokens whose dsHash is empty.
            boolean isV1Token = true;
            try {
                IdTokenClaims claims = IdTokenClaims.parseIdToken(idToken);
                String deviceId = claims.dsHash;
                isV1Token = TextUtils.isEmpty(deviceId);
            } catch (JSONException | IllegalArgumentException e) {
                // ignore and migrate
            }
            if (isV1Token) {
                v1Accounts.add(acc);
            }
        }
        // migrate if no token or invalid token present
        final ConditionVariable conditionVariable = new ConditionVariable();
        for (final PhoenixAccount pendingAccount : v1Accounts) {
            // Read before the refresh starts, so onSuccess acts on whether a token existed before
            // migration.
            final boolean hasToken = pendingAccount.hasToken();

            OnRefreshTokenResponse listener = new OnRefreshTokenResponse() {
                @Override
                public void onSuccess() {
                    // Opened before revokeAccount starts, so the loop can move on while the revoke
                    // is still in progress.
                    conditionVariable.open();
                    if (!hasToken) {
                        // no token exists. So device specific logout the account
                        pendingAccount.revokeAccount(appContext, new AccountRevokeListener() {
                            @Override
                            public void onUserConfirmationRequired(Runnable callback) {
                            }

                            @Override
                            public void onComplete() {
                                // No op
                            }
                        }, true);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    conditionVariable.open();
                }
            };
            // With an invalid device session no request is sent; an ErrorReportRunnable on the
            // thread pool is given the listener and 0 instead.
            if (!pendingAccount.isDeviceSessionValid()) {
                // device ID corrupted
                ThreadPoolExecutorSingleton.getInstance().execute(
                        new ErrorReportRunnable(listener, 0));
            } else {
                AuthManager authManagerInstance = (AuthManager) AuthManager.getInstance(appContext);
                AuthConfig config = new AuthConfig(appContext);

                MigrationTokenRefreshListener tokenRefreshListener = new MigrationTokenRefreshListener(pendingAccount,
                        appContext, authManagerInstance, listener);
                String refreshToken = pendingAccount.getRefreshToken();
                if (TextUtils.isEmpty(refreshToken)) {
                    // An empty refresh token fails straight to the listener with code -21, without
                    // a network call.
                    tokenRefreshListener.onFailure(-21);
                } else {
                    String url = config.getTokenUri().toString();
                    Map<String, String> headers = AuthHelper.buildHeaders(appContext, pendingAccount);
                    AccountNetworkAPI networkAPI = AccountNetworkAPI.getInstance(appContext);

                    HashMap<String, String> params = StringBuilderFactory.newStringMap("client_id", config.clientId,
                            "grant_type", "refresh_token");
                    params.put("refresh_token", refreshToken);
                    // Device parameters are added after the fixed client_id, grant_type and
                    // refresh_token fields, then all of them are form-encoded into the request
                    // body.
                    AuthUrlBuilder.addDeviceParams(appContext, params);

                    String data = AuthUrlBuilder.encodeQuery(params);
                    // sends the refresh token request to the backend
                    networkAPI.postForm(appContext, url, headers, data, new TokenResponseFailureHandler(tokenRefreshListener));
                }
            }
            // Blocks the calling thread until this account's listener opens the condition; close
            // then re-arms it so the next account waits for its own callback.
            conditionVariable.block();
            conditionVariable.close();
        }
    }
}
