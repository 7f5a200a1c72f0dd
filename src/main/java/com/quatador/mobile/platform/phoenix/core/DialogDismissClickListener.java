/*
 * Dismisses its dialog on click. Ids 0, 1 and 2 only dismiss, while any other id also logs that
 * removing an account from the edit list was cancelled.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final int id;
    public final Dialog dialog;

    public DialogDismissClickListener(Dialog dialog, int id) {
        this.id = id;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // The id only matters for the default case; the first three cases behave the same.
        switch (this.id) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            default:
                AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_edit_accounts_remove_cancel", null);
                dialog.dismiss();
                return;
        }
    }
}
