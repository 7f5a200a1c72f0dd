/*
 * Click handler that dismisses a dialog and, when finishActivity is set, also finishes the
 * activity.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class DismissAndFinishListener implements View.OnClickListener {

    public final Dialog dialog;
    public final boolean finishActivity;
    public final Activity activity;

    public DismissAndFinishListener(Dialog dialog, boolean finishActivity, Activity activity) {
        this.dialog = dialog;
        this.finishActivity = finishActivity;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();

        // The isFinishing check skips finish on an activity that is already closing.
        if (finishActivity && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
