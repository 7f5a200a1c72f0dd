package com.quatador.mobile.platform.phoenix.core;

import android.widget.RadioGroup;

/** Forwards the app lock interval selection to the security activity */
public final class AppLockIntervalListener implements RadioGroup.OnCheckedChangeListener {
    public final SecurityActivity activity;


    public AppLockIntervalListener(SecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup ignored, int checkedId) {
        // Passes the checked radio button id as is. The group argument is not used.
        activity.onSelectAppLockInterval(checkedId);
    }
}
