/*
 * A Runnable that carries a target, an argument and an extra, with an id that selects which of
 * four deferred actions runs. Each case casts the three objects to the types it expects, so
 * whoever builds one must pair the id with matching objects. The cases deliver an auth provider
 * error, start revoking a removed account, react to a failed account enable on the manage accounts
 * screen, and store the outcome of an account traps check.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;

import java.util.List;
import java.util.Objects;

public final class CallbackPoster implements Runnable {
    public final int id;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public CallbackPoster(Object target, Object argument, Object extra, int id) {
        this.id = id;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any id other than 0, 1 or 2 runs the traps branch under default.
        switch (this.id) {
            case 0:
                VerizonAuthProvider.ResultHolder resultHolder = (VerizonAuthProvider.ResultHolder) this.target;
                VerizonAuthProvider.ResultCode resultCode = (VerizonAuthProvider.ResultCode) this.argument;
                Throwable throwable = (Throwable) this.extra;
                resultHolder.listener.onErrorResult(resultCode, throwable);
                return;
            case 1:
                ManageAccountsActivity manageAccountsActivity = (ManageAccountsActivity) this.target;
                IAccount iAccount = (IAccount) this.argument;
                AccountRevokeListener accountRevokeListener = (AccountRevokeListener) this.extra;
                Objects.requireNonNull(manageAccountsActivity);
                // Two account updates are sent with the user name before the revoke request
                // starts.
                manageAccountsActivity.sendAccountUpdate(9003, iAccount.getUserName());
                manageAccountsActivity.sendAccountUpdate(9004, iAccount.getUserName());
                PhoenixAccount phoenixAccount = (PhoenixAccount) iAccount;
                // The refresh token and device secret are revoked with retries, and
                // AccountRevokeHandler receives the account, the listener and the activity to
                // handle the result.
                AuthHelper.revokeTokenWithRetry(manageAccountsActivity, new AuthConfig(manageAccountsActivity), phoenixAccount.getRefreshToken(), phoenixAccount.getDeviceSecret(), new AccountRevokeHandler(phoenixAccount, accountRevokeListener, manageAccountsActivity), Boolean.FALSE);
                return;
            case 2:
                ManageAccountsActivity.ToggleCallback toggleCallback = (ManageAccountsActivity.ToggleCallback) this.target;
                AccountEnableListener.AccountEnableError accountEnableError = (AccountEnableListener.AccountEnableError) this.argument;
                IAccount toggledAccount = (IAccount) this.extra;
                // On both paths the progress dialog is dismissed and the list is refreshed before
                // any dialog is shown.
                toggleCallback.owner.safeDismissProgressDialog();
                // A network error only shows the no-internet dialog. Any other error offers
                // Continue, which retries through RetryClickListener with the user name, or
                // Cancel, which just dismisses.
                if (accountEnableError == AccountEnableListener.AccountEnableError.NETWORK_ERROR) {
                    toggleCallback.owner.mAdapter.refresh();
                    ManageAccountsActivity ownerActivity = toggleCallback.owner;
                    AccountErrorHelper.showNoInternetDialog(ownerActivity, ownerActivity.getString(R.string.phoenix_unable_to_turn_on_account));
                    return;
                }
                toggleCallback.owner.mAdapter.refresh();
                ManageAccountsActivity ownerActivity = toggleCallback.owner;
                String userName = toggledAccount.getUserName();
                Objects.requireNonNull(ownerActivity);
                Dialog dialog = new Dialog(ownerActivity);
                CustomDialogHelper.generateTwoVerticalButtonDialog(dialog, ownerActivity.getString(R.string.phoenix_unable_to_turn_on_account), ownerActivity.getString(R.string.phoenix_invalid_refresh_token_error), ownerActivity.getString(R.string.phoenix_continue), new RetryClickListener(ownerActivity, dialog, userName, 3), ownerActivity.getString(R.string.phoenix_cancel), new DialogDismissClickListener(dialog, 1));
                // The failure dialog can also be closed with back or an outside touch, not only
                // with its buttons.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                return;
            default:
                AccountsHolder accountsHolder = (AccountsHolder) this.target;
                PhoenixAccount trapAccount = (PhoenixAccount) this.argument;
                AccountTrapsResponse accountTrapsResponse = (AccountTrapsResponse) this.extra;
                // The account is removed from the pending checks first, whatever the response
                // holds.
                accountsHolder.pending.checks.remove(trapAccount.getUserName());
                List<AccountTrapsResponse.Trap> list = accountTrapsResponse.traps;
                // No traps, whether the list is null or empty, clears any stored traps; otherwise
                // the response's string form is saved under account_traps.
                if (list == null || list.isEmpty()) {
                    trapAccount.clearAccountTraps();
                } else {
                    trapAccount.putUserData("account_traps", accountTrapsResponse.toString());
                }
                // On both branches the next check time is saved as the string form of its
                // getTime() value.
                trapAccount.putUserData("account_traps_check_ts", String.valueOf(accountTrapsResponse.nextCheckTime.getTime()));
                AnalyticsTracker.getInstance().trackEvent("phnx_trap_retrieval_account_fetch_success", null);
                return;
        }
    }
}
