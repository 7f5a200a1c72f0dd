package com.yahoo.mobile.client.android.yvideosdk.ui.lightbox.contextual.client;

/**
 * A contextual panel (description, related items) that an app registers with
 * YVideoSdk.registerContextualManagers for the lightbox.
 */
public interface ContextualManager {
}
