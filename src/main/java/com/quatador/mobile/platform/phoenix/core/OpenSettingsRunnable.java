/*
 * Runs when the user chooses to open Settings from a dialog: it launches the system Settings
 * screen in a new task, then dismisses the dialog and finishes the activity.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the device settings, then dismisses the dialog and finishes the activity
 */
public class OpenSettingsRunnable implements Runnable {
    public final BaseWebViewActivity activity;
    public final Dialog dialog;
    public OpenSettingsRunnable(BaseWebViewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK launches Settings in a task separate from this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Dismissing before finish avoids leaving the dialog's window attached to a finished
        // activity.
        dialog.dismiss();
        activity.finish();
    }
}
