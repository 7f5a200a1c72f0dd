/*
 * Click handler whose id selects one of three dialog button actions. The target, argument and
 * extra are cast per case, so each id must be built with matching objects. Case 0 dismisses the
 * dialog and signs in from the account picker with a login hint, case 1 leaves a web view to sign
 * in again, and any other id opens an intent from a floating notification.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.Objects;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final int id;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public DialogButtonClickListener(Object target, Object argument, Object extra, int id) {
        this.id = id;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.id) {
            case 0:
                AccountPickerActivity accountPickerActivity = (AccountPickerActivity) this.target;
                Dialog dialog = (Dialog) this.argument;
                String loginHint = (String) this.extra;
                Objects.requireNonNull(accountPickerActivity);
                dialog.dismiss();
                accountPickerActivity.onSignInWithLoginHint(loginHint);
                return;
            case 1:
                BaseWebViewActivity baseWebViewActivity = (BaseWebViewActivity) this.target;
                Dialog dialog2 = (Dialog) this.argument;
                String signInHint = (String) this.extra;
                Objects.requireNonNull(baseWebViewActivity);
                dialog2.dismiss();
                AnalyticsTracker.getInstance().trackEvent("phnx_webview_refresh_cookies_sign_in_start", baseWebViewActivity.getPageParams(null));
                // The sign-in intent carries the hint and the web view's screen name as origin
                // data, and 9002 is the request code the result returns with.
                Intent buildIntent = new Auth.SignIn().setLoginHint(signInHint).buildIntent(baseWebViewActivity);
                buildIntent.putExtra("com.quatador.mobile.platform.phoenix.core.OriginData", baseWebViewActivity.getScreenName());
                baseWebViewActivity.startActivityForResult(buildIntent, 9002);
                baseWebViewActivity.finish();
                return;
            default:
                TrapHelper fidoActivity = (TrapHelper) this.target;
                FloatingNotification floatingNotification = (FloatingNotification) this.argument;
                Intent intent = (Intent) this.extra;
                Objects.requireNonNull(fidoActivity);
                AnalyticsTracker.getInstance().trackEvent("phnx_fido_trap_enable_clicked", null);
                // The intent is only started while the notification still has an activity, and the
                // notification is dismissed either way.
                if (floatingNotification.getActivity() != null) {
                    floatingNotification.getActivity().startActivity(intent);
                }
                floatingNotification.dismiss();
                return;
        }
    }
}
