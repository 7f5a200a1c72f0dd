/*
 * Closes the account switcher when the view it is attached to is tapped.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

/** On click listener that finishes the account switcher activity */
public class FinishOnClickListener implements View.OnClickListener {
    public final AccountSwitcherActivity activity;

    public FinishOnClickListener(final AccountSwitcherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // The Embrace SDK's pre-click hook runs first, while the activity is still open.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        activity.finish();
    }
}
