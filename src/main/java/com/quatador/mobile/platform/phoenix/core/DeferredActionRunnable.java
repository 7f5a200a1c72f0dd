/*
 * A Runnable whose id picks one of six deferred actions on a single stored target, cast to the
 * type that case expects. The actions are: registering a lifecycle observer, failing a token-hint
 * or token request with -21, caching accounts, syncing an account row's switch and content
 * descriptions with the account's active state, or building and dispatching an auth provider
 * result.
 */
package com.quatador.mobile.platform.phoenix.core;

public final class DeferredActionRunnable implements Runnable {
    public final Object target;
    public final int id;

    public DeferredActionRunnable(Object callback, int id) {
        this.id = id;
        this.target = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any id of 5 or more, or below 0, runs the default provider branch.
        switch (this.id) {
            case 0:
                ((AppLifecycleObserver) this.target).registerLifecycleObserver();
                return;
            case 1:
                OnBaseTokenResponse onBaseTokenResponse = (OnFetchIdTokenHintResponse) this.target;
                String key = PhoenixAccount.tokenKey;
                onBaseTokenResponse.onError(-21);
                return;
            case 2:
                ((OnGetTokenResponse) this.target).onError(-21);
                return;
            case 3:
                ((AuthManager) this.target).cacheAccounts();
                return;
            case 4:
                ManageAccountsAdapter.AccountViewHolder accountViewHolder = (ManageAccountsAdapter.AccountViewHolder) this.target;
                accountViewHolder.stateToggle.setChecked(accountViewHolder.account.isActive());
                accountViewHolder.updateContentDescriptions();
                return;
            default:
                VerizonAuthProvider verizonAuthProvider = (VerizonAuthProvider) this.target;
                VerizonAuthProvider.AuthResult2 buildResult = verizonAuthProvider.buildResult();
                // A result that is still WAITING_ON_OBSERVER is not dispatched, so the run ends
                // without delivering anything.
                if (buildResult.resultCode != VerizonAuthProvider.ResultCode.WAITING_ON_OBSERVER) {
                    verizonAuthProvider.dispatchResult(buildResult);
                    return;
                }
                return;
        }
    }
}
