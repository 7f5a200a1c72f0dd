/*
 * Handles the confirming click in an account-removal dialog. It closes the dialog, shows the
 * activity's progress dialog and queues the account's removal on the shared thread pool, with an
 * AccountRemovalListener built to report back to the activity.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.view.View;

import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.util.Objects;

/**
 * A OnClickListener to confirm to remove auth manager managed account
 */
public final class AccountRemoveClickListener implements View.OnClickListener {
    public final ManageAccountsActivity activity;
    public final int index;
    public final IAccount account;
    public final Dialog dialog;

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(activity);
        dialog.dismiss();
        String userName = account.getUserName();
        // The account must be a PhoenixAccount or this cast throws; whether it holds a token
        // decides whether removal also revokes it.
        boolean shouldRevokeToken = ((PhoenixAccount)account).hasToken();
        AccountRemovalListener accountRemovalListener = new AccountRemovalListener(activity, shouldRevokeToken, userName, index);
        activity.showProgressDialog();
        ThreadPoolExecutorSingleton.getInstance().execute(new CallbackPoster(activity, account, accountRemovalListener, 1));
    }

    public AccountRemoveClickListener(ManageAccountsActivity activity, int index, IAccount account, Dialog dialog) {
        this.activity = activity;
        this.index = index;
        this.account = account;
        this.dialog = dialog;
    }
}
