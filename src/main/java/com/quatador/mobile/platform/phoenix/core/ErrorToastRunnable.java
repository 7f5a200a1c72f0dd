/*
 * When run, shows a dialog on the view's context saying the account cannot be used, with a
 * try-again message.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.view.View;

public final class ErrorToastRunnable implements Runnable {

    public final int type;
    public final View view;

    public ErrorToastRunnable(View view, int type) {
        this.type = type;
        this.view = view;
    }

    @Override
    public final void run() {
        // Both branches show the same dialog, so type does not change the outcome.
        switch (type) {
            case 0:
                // Strings are looked up from the view's context at run time rather than when the
                // runnable is built.
                AccountErrorHelper.showTitledMessageDialog(view.getContext(), view.getContext().getString(R.string.phoenix_unable_to_use_this_account), view.getContext().getString(R.string.phoenix_try_again_error));
                return;
            default:
                AccountErrorHelper.showTitledMessageDialog(view.getContext(), view.getContext().getString(R.string.phoenix_unable_to_use_this_account), view.getContext().getString(R.string.phoenix_try_again_error));
                return;
        }
    }
}
