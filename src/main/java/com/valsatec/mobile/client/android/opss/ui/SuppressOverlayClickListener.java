/*
 * Handles a tap by passing it to the Embrace click hook, then suppressing the overlay it was built
 * with and setting the shared DebugOverlayShowHelper show flag to false.
 */
package com.valsatec.mobile.client.android.opss.ui;

import android.view.View;

import com.valsatec.mobile.client.android.opss.util.DebugOverlayShowHelper;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class SuppressOverlayClickListener implements View.OnClickListener {
    public final OPSSViewOverlay overlay;

    public SuppressOverlayClickListener(final OPSSViewOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        overlay.suppress();
        // These are the same two steps the dialog dismiss listener runs.
        DebugOverlayShowHelper.setShouldShowOverlay(false);
    }
}
