/*
 * Dismisses the given dialog and then finishes the web view activity, in that order, so the dialog
 * is no longer showing when its activity finishes.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;

public class DismissAndFinishRunnable implements Runnable {
    public final BaseWebViewActivity activity;
    public final Dialog dialog;

    public DismissAndFinishRunnable(BaseWebViewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.dialog.dismiss();
        this.activity.finish();
    }
}
