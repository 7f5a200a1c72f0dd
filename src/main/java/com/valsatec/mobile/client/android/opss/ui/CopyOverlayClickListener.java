/*
 * Handles a tap by first passing the listener and view to the Embrace click hook, then calling the
 * overlay's static copy-to-clipboard accessor on the overlay passed in at construction.
 */
package com.valsatec.mobile.client.android.opss.ui;

import android.view.View;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class CopyOverlayClickListener implements View.OnClickListener {
    public final OPSSViewOverlay overlay;

    public CopyOverlayClickListener(final OPSSViewOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View v) {
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        OPSSViewOverlay._access$copyToClipboard(overlay);
    }
}
