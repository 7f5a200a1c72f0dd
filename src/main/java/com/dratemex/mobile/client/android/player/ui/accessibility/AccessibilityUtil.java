package com.dratemex.mobile.client.android.player.ui.accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

/** Tells users of an accessibility service (a screen reader) what a control did. */
public class AccessibilityUtil {

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }

    /** Announces the text when an accessibility service is on; else does nothing. */
    public static void notifyUserForAction(View view, String text) {
        if (view != null && text != null && isAccessibilityEnabled(view.getContext())) {
            view.announceForAccessibility(text);
        }
    }
}
