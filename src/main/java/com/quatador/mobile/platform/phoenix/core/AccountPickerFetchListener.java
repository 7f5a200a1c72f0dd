/*
 * Receives the outcome of the account picker's user info fetch. Both outcomes log an analytics
 * event, and success also tells the picker's adapter that its account set changed.
 */
package com.quatador.mobile.platform.phoenix.core;

public class AccountPickerFetchListener implements AccountActionCallback {
    public final AccountPickerActivity activity;

    public AccountPickerFetchListener(AccountPickerActivity activity) {
        this.activity = activity;
    }

    @Override // com.quatador.mobile.platform.phoenix.core.AccountActionCallback
    public void onSuccess() {
        AnalyticsTracker.getInstance().trackEvent("phnx_account_picker_fetch_user_info_success", null);
        // The result may arrive off the main thread, so the adapter update is posted to the UI
        // thread, where views must be touched.
        this.activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                AccountPickerFetchListener.this.activity.adapter.notifyAccountSetChanged();
            }
        });
    }

    @Override // com.quatador.mobile.platform.phoenix.core.AccountActionCallback
    public void onError(int errorCode, String errorMessage) {
        AnalyticsTracker.getInstance().trackEvent("phnx_account_picker_fetch_user_info_error", null);
    }
}
