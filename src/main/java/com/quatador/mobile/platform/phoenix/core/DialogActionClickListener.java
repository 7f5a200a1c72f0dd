/*
 * Handles a dialog button click by dismissing the dialog and finishing the activity that owns it.
 * Action type 0 posts DismissAndFinishRunnable to the activity's UI thread. Type 1 and the default
 * case both dismiss and finish directly on the clicking thread.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.util.Objects;

public final class DialogActionClickListener implements View.OnClickListener {
    public final int actionType;
    public final BaseWebViewActivity target;
    public final Dialog dialog;

    public DialogActionClickListener(BaseWebViewActivity target, Dialog dialog, int actionType) {
        this.actionType = actionType;
        this.target = target;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        switch (this.actionType) {
            case 0:
                BaseWebViewActivity activity = this.target;
                Dialog currentDialog = this.dialog;
                // requireNonNull fails fast with a NullPointerException when the target activity
                // is null, before the dialog is touched.
                Objects.requireNonNull(activity);
                activity.runOnUiThread(new DismissAndFinishRunnable(activity, currentDialog));
                return;
            case 1:
                activity = this.target;
                currentDialog = this.dialog;
                Objects.requireNonNull(activity);
                currentDialog.dismiss();
                activity.finish();
                break;
            default:
                activity = this.target;
                currentDialog = this.dialog;
                Objects.requireNonNull(activity);
                currentDialog.dismiss();
                activity.finish();
        }

    }
}
