package com.quatador.mobile.platform.phoenix.core;

/**
 * The {@link TrapFetchTask} callback for one account: results are posted to the helper's
 * handler, and the helper's in-flight mark for the account is cleared when the fetch ends.
 */
public class AccountsHolder implements TrapFetchTask.TrapCallback {

    /** Holds the in-flight marks ({@code checks}). */
    public final TrapHelper pending;
    /** Holds the handler results are posted to. */
    public final TrapHelper handlerHolder;
    public final PhoenixAccount account;

    public AccountsHolder(TrapHelper helper, PhoenixAccount account) {
        this.pending = helper;
        this.handlerHolder = helper;
        this.account = account;
    }

    /** 1 unreadable response, 2 no valid session or identity token, else the HTTP status. */
    public void notifyError(int errorCode) {
        pending.checks.remove(account.getUserName());
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("error_code", errorCode);
        AnalyticsTracker.getInstance().trackEvent("phnx_trap_retrieval_account_fetch_failure", params);
    }
}
