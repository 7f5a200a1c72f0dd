package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.view.View;

/**
 * "Continue" in the dialog for an account whose session is no longer valid: closes the dialog and
 * signs the account in again. Id 2 is the account info screen, id 3 manage accounts, whose
 * sign-in result comes back with request code 9000.
 */
public final class RetryClickListener implements View.OnClickListener {
    public final BaseAuthActivity activity;
    public final Dialog dialog;
    public final String userName;
    public final int id;

    public RetryClickListener(BaseAuthActivity activity, Dialog dialog, String userName, int id) {
        this.activity = activity;
        this.dialog = dialog;
        this.userName = userName;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (id == 3) {
            AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_sign_in_start", null);
            activity.startActivityForResult(new Auth.SignIn().setLoginHint(userName).buildIntent(activity), 9000);
        } else {
            AnalyticsTracker.getInstance().trackEvent("phnx_acc_info_sign_in_start", null);
            activity.startActivity(new Auth.SignIn().setLoginHint(userName).buildIntent(activity));
        }
    }
}
