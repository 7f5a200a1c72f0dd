package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.view.View;

/**
 * "Cancel" in the toggle-off confirmation dialog: closes it and puts the switch back to the
 * account's state, which the holder's change listener then ignores.
 */
public class CancelDialogListener implements View.OnClickListener {
    public final ManageAccountsAdapter.AccountViewHolder holder;
    public final Dialog dialog;

    public CancelDialogListener(ManageAccountsAdapter.AccountViewHolder holder, Dialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        holder.stateToggle.setChecked(holder.account.hasToken() && holder.account.isDeviceSessionValid());
    }
}
