package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.util.Map;

/**
 * "Continue" in the invalid account alert: closes it and starts sign-in for that account, logging
 * the start with the alert's analytics params.
 */
public final class InvalidAccountClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Map<String, Object> params;
    public final String accountId;
    public final Activity activity;

    public InvalidAccountClickListener(Dialog dialog, Map<String, Object> params, String accountId, Activity activity) {
        this.dialog = dialog;
        this.params = params;
        this.accountId = accountId;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AnalyticsTracker.getInstance().trackEvent("phnx_sign_in_start", params);
        activity.startActivity(new Auth.SignIn().setLoginHint(accountId).buildIntent(activity));
    }
}
