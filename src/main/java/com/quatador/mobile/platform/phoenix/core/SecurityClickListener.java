/*
 * Shared click handler for the security screen. Action 0 passes the tapped app lock switch to the
 * activity, and any other action closes the screen.
 */
package com.quatador.mobile.platform.phoenix.core;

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
        switch (action) {
            case 0: {
                // The clicked view must be the SwitchCompat itself, or the cast throws
                // ClassCastException.
                final SwitchCompat toggle = (SwitchCompat) view;

                activity.onAppLockToggled(toggle);
                break;
            }
            default:
                activity.finish();
                break;
        }

    }
}
