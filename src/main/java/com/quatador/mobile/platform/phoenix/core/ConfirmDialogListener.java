package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.view.View;

/** "Turn off" in the toggle-off confirmation dialog: closes it and goes on with the toggle. */
public class ConfirmDialogListener implements View.OnClickListener {
    public final ManageAccountsAdapter.AccountViewHolder holder;
    public final Dialog dialog;
    public final int index;
    public final Runnable toggleCallback;

    public ConfirmDialogListener(ManageAccountsAdapter.AccountViewHolder holder, Dialog dialog, int index, Runnable toggleCallback) {
        this.holder = holder;
        this.dialog = dialog;
        this.index = index;
        this.toggleCallback = toggleCallback;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        holder.callback.onAccountToggled(index, holder.account, toggleCallback);
    }
}
