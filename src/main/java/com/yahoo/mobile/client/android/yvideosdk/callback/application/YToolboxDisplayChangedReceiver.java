/*
 * Display listener that reacts only to changes of an existing display. It calls onDisplayOff on
 * each managed toolbox whose context shows on the changed display once that display is off; added
 * and removed displays are ignored.
 */
package com.yahoo.mobile.client.android.yvideosdk.callback.application;

import android.hardware.display.DisplayManager;
import android.view.Display;

import com.yahoo.mobile.client.android.yvideosdk.YVideoToolbox;

/**
 * Pauses the managed players when a display they may show on turns off.
 */
public class YToolboxDisplayChangedReceiver implements DisplayManager.DisplayListener {

    private final Iterable<YVideoToolbox> players;

    public YToolboxDisplayChangedReceiver(Iterable<YVideoToolbox> players) {
        this.players = players;
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        for (YVideoToolbox toolbox : players) {
            Display display = toolbox.getContext().getDisplay();
            // A context with no display is skipped. Only STATE_OFF triggers the call, so any other
            // display state does nothing.
            if (display != null && display.getDisplayId() == displayId && display.getState() == Display.STATE_OFF) {
                toolbox.onDisplayOff();
            }
        }
    }
}
