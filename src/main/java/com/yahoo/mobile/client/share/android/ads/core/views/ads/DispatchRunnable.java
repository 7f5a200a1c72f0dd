/*
 * Runs one of two calls when executed: kind 0 updates an ExpandableAdView's timer display for an
 * Ad, and every other kind passes a NotificationPayload to
 * MessageSubscribeManager.handleReceivedPayload with target as the manager.
 */
package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;
import com.yahoo.mobile.client.android.newsabu.notification.NotificationPayload;
import com.yahoo.mobile.client.share.android.ads.Ad;

// Runnable shared by several callers; kind selects which call is made on target with argument.
public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(final Object target, final Object argument, final int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0: {
                ((ExpandableAdView)target).updateTimerDisplay((Ad)argument);
                break;
            }
            // Every kind other than 0 lands here, so target and argument must be a
            // MessageSubscribeManager and a NotificationPayload, or the casts throw
            // ClassCastException.
            default: {
                MessageSubscribeManager.handleReceivedPayload((MessageSubscribeManager)target,
                        (NotificationPayload)argument);
                break;
            }
        }
    }
}
