package com.yahoo.mobile.client.android.yvideosdk.ui.lightbox;

/**
 * The lightbox's toolbar; its icons come from the IconControllers of the LightboxToolbarModule
 * registered with YVideoSdk.
 */
public class LightboxToolbar {

    /**
     * Controls one toolbar icon (pop-out, cast, ...).
     */
    public interface IconController {
    }
}
