/*
 * Finishes an account revoke on the manage accounts screen. It hides the progress dialog, marks
 * the account removed and runs the caller's continuation. It then queues a DispatchRunnable, which
 * clears the current account if it was the removed one and refreshes the list.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

/** An AccountRevokeListener implementation */
public class AccountRevokeCallback implements AccountRevokeListener {

    public final ManageAccountsActivity activity;

    public final IAccount account;

    public final Runnable onDone;

    public AccountRevokeCallback(ManageAccountsActivity activity, IAccount account, Runnable onDone) {
        this.activity = activity;
        this.account = account;
        this.onDone = onDone;
    }

    @Override
    public void onComplete() {

        // Hide the progress view.
        activity.safeDismissProgressDialog();
        // The account is marked removed before onDone runs, so the continuation already sees that
        // state.
        activity.markAccountRemoved(account.getUserName());

        // Run the continuation
        onDone.run();

        // Dispatch event to autoSign in manager
        String userName = account.getUserName();
        final Context context = this.activity.getApplicationContext();
        // The DispatchRunnable passes isNewActive true on to AutoSignInManager when it runs.
        activity.runOnUiThread(new DispatchRunnable(activity, context, userName, true));
    }

    @Override
    public void onUserConfirmationRequired(final Runnable continuation) {
        // Re-dispatch to the UI thread
        activity.runOnUiThread(new androidx.constraintlayout.motion.widget.PhoenixUiRunnable(this, continuation,
                16));
    }

}
