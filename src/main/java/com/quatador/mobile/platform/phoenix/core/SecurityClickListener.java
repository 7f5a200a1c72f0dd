package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

/** OnClickListener for navigation and app lock toggle */
public final class SecurityClickListener implements View.OnClickListener {
    public final int action;

    public final SecurityActivity activity;


    public SecurityClickListener(SecurityActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 is the app lock toggle and needs the clicked view to be a SwitchCompat. Any
        // other value finishes the activity.
        switch (action) {
            case 0: {
                final SecurityActivity activity = this.activity;
                final SwitchCompat toggle = (SwitchCompat) view;

                int REQUEST_NONE = SecurityActivity.REQUEST_NONE;
                activity.onAppLockToggled(toggle);
                break;
            }
            default:
                Activity CHANGE_PIN = this.activity;

                int REQUEST_NONE2 = SecurityActivity.REQUEST_NONE;
                CHANGE_PIN.finish();
                break;
        }

    }
}
