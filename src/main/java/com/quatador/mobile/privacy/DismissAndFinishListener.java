/*
 * Click listener that reports the click to the Embrace SDK hook, dismisses the given dialog and
 * then finishes the owning PrivacyLinkActivity.
 */
package com.quatador.mobile.privacy;

import android.app.Dialog;
import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

/**
 * {@link View.OnClickListener} that closes the dialog, and
 * finishes the {@link PrivacyLinkActivity}.
 */
public class DismissAndFinishListener implements View.OnClickListener {

    public final PrivacyLinkActivity activity;
    public final Dialog dialog;

    public DismissAndFinishListener(PrivacyLinkActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        dialog.dismiss();
        // Skips finish() when the activity is already finishing, so a repeat click does not finish
        // it a second time.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

}
