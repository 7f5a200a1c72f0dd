/*
 * Reacts to the outcome of revoking an account from the manage accounts screen. On completion it
 * queues an AccountRemovalRunnable on the UI thread and logs a success event.
 */
package com.quatador.mobile.platform.phoenix.core;

/** Handles the events of an account removal started from the manage accounts screen. */
public class AccountRemovalListener implements AccountRevokeListener {

    public final ManageAccountsActivity activity;

    public final boolean removeCurrent;

    public final String userName;

    public final int position;

    public AccountRemovalListener(ManageAccountsActivity activity, final boolean removeCurrent,
                                  final String userName, final int position) {
        this.activity = activity;
        this.removeCurrent = removeCurrent;
        this.userName = userName;
        this.position = position;
    }

    @Override
    public void onComplete() {
        // position becomes the runnable's selectedImageIndex, which the runnable lowers by one to
        // find the list entry.
        activity.runOnUiThread(new AccountRemovalRunnable(this,
                this.removeCurrent, this.userName, this.position));

        // The success event is logged right after the UI work is queued, not after that work runs.
        AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_edit_accounts_remove_success", null);
    }

    /**
     * The continuation is passed on unchanged, wrapped together with this listener, to run on the
     * UI thread.
     */
    @Override
    public void onUserConfirmationRequired(final Runnable continuation) {
        // Re-dispatch to the UI thread

        activity.runOnUiThread(new androidx.browser.trusted.SignInDeferredStep(this, continuation,
                14));
    }
}
