/*
 * On dialog dismissal, suppresses the overlay it was built with and sets the
 * DebugOverlayShowHelper show flag to false: the same steps as the suppress click listener, but
 * without the Embrace click hook.
 */
package com.valsatec.mobile.client.android.opss.ui;

import android.content.DialogInterface;

import com.valsatec.mobile.client.android.opss.util.DebugOverlayShowHelper;

public final class SuppressOverlayDismissListener implements DialogInterface.OnDismissListener {
    public final OPSSViewOverlay overlay;

    public SuppressOverlayDismissListener(final OPSSViewOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        overlay.suppress();
        DebugOverlayShowHelper.setShouldShowOverlay(false);
    }
}
