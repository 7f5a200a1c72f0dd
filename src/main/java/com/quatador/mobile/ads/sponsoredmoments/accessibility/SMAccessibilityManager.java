/*
 * Keeps a static flag saying whether Android accessibility services are on, read through one
 * lazily created shared instance. The constructor seeds the flag from AccessibilityManager and
 * registers a listener that rewrites it on every later state change.
 */
package com.quatador.mobile.ads.sponsoredmoments.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Class that helps in dealing with accessibility in Sponsored moments.
 */

public class SMAccessibilityManager {
    /**
     * Static, so every caller sees the same value; only the constructor and its listener write it.
     */
    public static boolean accessibilityEnabled;
    public static volatile SMAccessibilityManager instance;


    public SMAccessibilityManager(final Context context) {

        final AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessibilityEnabled = accessibilityManager.isEnabled();

        // Keep the cached state in sync when accessibility is switched on or off
        accessibilityManager.addAccessibilityStateChangeListener(enabled -> accessibilityEnabled = enabled);
    }

    public static SMAccessibilityManager getInstance(final Context context) {

        // Double-checked locking. The volatile field lets the first unlocked check see a fully
        // built instance. The context passed on later calls is ignored.
        if (instance == null) {

            synchronized (SMAccessibilityManager.class) {

                if (instance == null) {
                    instance = new SMAccessibilityManager(context);
                }
            }
        }

        return instance;
    }

    public boolean isAccessibilityEnabled() {
        return accessibilityEnabled;
    }

}
