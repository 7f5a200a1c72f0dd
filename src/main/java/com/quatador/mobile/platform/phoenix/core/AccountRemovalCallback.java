/*
 * Finishes account sign-out after AccountManager.removeAccount completes asynchronously. It waits
 * on the future, clears privacy data for the account's guid when one exists, tells AuthManager
 * that an account was removed, and then reports completion to the listener. AccountRevokeHandler
 * creates it in its branch for devices below API 22, where removeAccountExplicitly is not used.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.quatador.mobile.privacy.PrivacyTrapsManager;

import java.io.IOException;

/**
 * Callback called after account removal (used below API 22)
 */
public final class AccountRemovalCallback implements AccountManagerCallback {

    public final AccountRevokeHandler accountRevokeHandler;
    public final Context context;
    public final String guid;
    public final AccountRevokeListener listener;

    public AccountRemovalCallback(AccountRevokeHandler accountRevokeHandler, Context context, String guid, AccountRevokeListener listener) {
        this.accountRevokeHandler = accountRevokeHandler;
        this.context = context;
        this.guid = guid;
        this.listener = listener;
    }

    @Override
    public final void run(AccountManagerFuture future) {
        try {
            // getResult blocks until removal finishes; its exceptions are ignored, so cleanup and
            // onComplete still run whether or not the removal itself succeeded.
            future.getResult();
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
        }
        if (this.guid != null) {
            PrivacyTrapsManager.with(this.context).clearPrivacyDataForGuid(this.guid);
        }
        ((AuthManager) AuthManager.getInstance(this.context)).onAccountRemoved();
        this.listener.onComplete();
    }
}
