package com.yahoo.mobile.client.android.yvideosdk.util;

/**
 * The video SDK's name for the player's window helpers (status bar height, view rectangles, ...):
 * the same static methods.
 */
public class WindowUtils extends com.dratemex.mobile.client.android.player.ui.widget.WindowUtils {
}
