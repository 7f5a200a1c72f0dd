/*
 * Performs one deferred UI action on its target, chosen by actionType. The actions are: error -21
 * to a crumb or token response, a redraw of the account info screen, a refresh of the manage
 * accounts list, or, for any other type, hiding an account's current tick and showing a short
 * snackbar.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class ActionRunnable implements Runnable {

    public final int actionType;
    public final Object target;

    public ActionRunnable(Object target, int actionType) {
        this.actionType = actionType;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target is cast to the type its action expects, so pairing a type with the wrong
        // target throws ClassCastException when run.
        switch (actionType) {
            case 0:
                ((OnFetchTpaCrumbResponse) target).onError(-21);
                return;
            case 1:
                ((OnGetTokenResponse) target).onError(-21);
                return;
            case 2:
                final AccountInfoCallback accountInfoCallback = (AccountInfoCallback) this.target;
                // The progress dialog is dismissed before the account details are redrawn.
                accountInfoCallback.activity.safeDismissProgressDialog();
                accountInfoCallback.activity.updateAccountDetails();
                return;
            case 3:
                final ManageAccountsCallback manageAccountsCallback = (ManageAccountsCallback) this.target;
                manageAccountsCallback.activity.mAdapter.refresh();
                return;
            default:
                final ManageAccountsAdapter.AccountViewHolder viewHolder = (ManageAccountsAdapter.AccountViewHolder) this.target;
                viewHolder.currentAccountTick.setVisibility(View.GONE);
                final Snackbar snackbar = Snackbar.make(viewHolder.coordinatorLayout,
                        R.string.phoenix_manage_accounts_disable_message,
                        Snackbar.LENGTH_SHORT);
                final View view = snackbar.getView();
                // The snackbar's own background is replaced with a drawable resource before it is
                // shown.
                view.setBackground(viewHolder.itemView.getContext().getResources()
                        .getDrawable(R.drawable.phoenix_disable_account_snackbar_bg_));
                snackbar.show();
        }
    }

}
