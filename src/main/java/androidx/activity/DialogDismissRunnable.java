package androidx.activity;

import android.app.Dialog;

/**
 * The program's merged lambda: a Runnable whose kind picks its body.
 * Kind 8 closes the ad feedback message dialog when its time is up.
 */
public final class DialogDismissRunnable implements Runnable {
    private final Object target;
    private final int kind;

    public DialogDismissRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 8) {
            Dialog dialog = (Dialog) target;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
