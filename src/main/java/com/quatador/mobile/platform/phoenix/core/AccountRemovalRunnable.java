package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

/** Execute removal UI and event on a UI Thread for the account removal listener */
public final class AccountRemovalRunnable implements Runnable {

    public final AccountRemovalListener revokeListener;

    public final boolean removeCurrent;

    public final String userName;

    public final int selectedImageIndex;


    public AccountRemovalRunnable(final AccountRemovalListener revokeListener, final boolean removeCurrent,
                                  final String userName, final int selectedImageIndex) {
        this.revokeListener = revokeListener;
        this.removeCurrent = removeCurrent;
        this.userName = userName;
        this.selectedImageIndex = selectedImageIndex;
    }

    @Override
    public final void run() {

        // dismiss progress UI
        revokeListener.activity.safeDismissProgressDialog();
        // mark the account list as changed since an account has been deleted
        revokeListener.activity.viewModel.setAccountChanged(true);

        // let the activity handle the removed account
        if (removeCurrent) {
            revokeListener.activity.markAccountRemoved(userName);
        }

        // remove the item at index from our view
        if (!revokeListener.activity.isFinishing()) {
            ManageAccountsActivity  activity = revokeListener.activity;
            ManageAccountsAdapter adapter = activity.mAdapter;
            // selectedImageIndex is one past the list index. For example, position 3 removes
            // accounts[2].
            int itemIndex = selectedImageIndex - 1;

            // Removes nothing when the shifted index falls outside the current list.
            if (adapter.accounts.size() > 0 &&
                    (itemIndex >= 0 && itemIndex < adapter.accounts.size())) {

                // Remove item from accounts
                adapter.accounts.remove(itemIndex);

                if (adapter.accounts.size() > 0) {
                    // Notifies with the unshifted position, not itemIndex. For example, position 3
                    // is notified after accounts[2] is removed.
                    adapter.notifyItemRemoved(selectedImageIndex);

                } else {
                    // When the last account is removed, the callback handles the empty list and no
                    // item removal is notified.
                    adapter.callback.onNoAccountsFound();

                }
            }
        }

        // Dispatch event to autoSign in manager
        ManageAccountsActivity activity = revokeListener.activity;

        Context context = activity.getApplicationContext();
        // Queued rather than run inline, so the auto sign-in update runs in a later UI thread
        // turn, after the list change above.
        activity.runOnUiThread(new DispatchRunnable(activity, context, userName, true));
    }
}
