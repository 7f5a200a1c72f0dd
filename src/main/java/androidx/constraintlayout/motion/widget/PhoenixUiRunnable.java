/*
 * Runs one of several sign-in UI steps picked by id. Target and argument are cast to whatever that
 * id expects, so the constructor's argument order has to match the id. Id 15 loads a URL on the
 * activity reached through a cookie-refresh callback, and id 16 builds and shows a two-button
 * confirmation dialog. Any other id treats target as a toggle callback and refreshes its
 * activity's account list.
 */
package androidx.constraintlayout.motion.widget;

import android.app.Dialog;

import com.quatador.mobile.platform.phoenix.core.AccountRevokeCallback;
import com.quatador.mobile.platform.phoenix.core.CookieRefreshCallback;
import com.quatador.mobile.platform.phoenix.core.CustomDialogHelper;
import com.quatador.mobile.platform.phoenix.core.ManageAccountsActivity;
import com.quatador.mobile.platform.phoenix.core.R;

import ads.ui.clicks.ActionClickListener;

/**
 * The sign-in library's UI-thread steps, chosen by id: 15 loads the page whose cookies were just
 * refreshed, 16 asks the user to confirm a revoke the server held back (turn off goes on with the
 * continuation, cancel leaves the account on), 17 shows a re-enabled account.
 */
public final class PhoenixUiRunnable implements Runnable {

    private final Object target;
    private final Object argument;
    private final int id;

    public PhoenixUiRunnable(Object target, Object argument, int id) {
        this.target = target;
        this.argument = argument;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 15:
                ((CookieRefreshCallback) target).webViewClient.activity.loadUrl((String) argument);
                return;
            // Turn off gets the continuation held in argument (action 6) and cancel gets the
            // revoke callback (action 7); both listeners are given the dialog.
            case 16:
                AccountRevokeCallback revokeCallback = (AccountRevokeCallback) target;
                ManageAccountsActivity activity = revokeCallback.activity;
                Dialog dialog = new Dialog(activity);
                CustomDialogHelper.generateTwoVerticalButtonDialog(dialog,
                        activity.getString(R.string.phoenix_toggle_off_account_dialog_title),
                        activity.getString(R.string.phoenix_toggle_off_account_dialog_desc),
                        activity.getString(R.string.phoenix_toggle_off_account_dialog_button),
                        new ActionClickListener(dialog, argument, 6),
                        activity.getString(R.string.phoenix_cancel),
                        new ActionClickListener(revokeCallback, dialog, 7));
                // Neither back nor a tap outside closes the dialog, so the user has to pick one of
                // its two buttons.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            default:
                ManageAccountsActivity owner = ((ManageAccountsActivity.ToggleCallback) target).owner;
                // The progress dialog is closed before the list refresh shows the account's new
                // state.
                owner.safeDismissProgressDialog();
                owner.mAdapter.refresh();
        }
    }
}
