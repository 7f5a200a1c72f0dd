/*
 * Click handler chosen by mode: 0 posts an OpenSettingsRunnable on the UI thread and requires
 * target to be a BaseWebViewActivity, while every other value dismisses the dialog and finishes
 * target.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final BaseAuthActivity target;
    public final Dialog dialog;

    public DialogClickListener(BaseAuthActivity target, Dialog dialog, int mode) {
        this.mode = mode;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
        case 0:
            target.runOnUiThread(new OpenSettingsRunnable((BaseWebViewActivity) target, dialog));
            break;
        default:
            dialog.dismiss();
            target.finish();
        }
    }
}
