/*
 * Forwards the yes and no actions of auth notifications to AccountKeyAuthService as background
 * work; intents with any other action are ignored.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver for handling the yes/no responses to auth notifications.
 */
public class NotificationReceiver extends BroadcastReceiver {
    public static final String INTENT_ACTION_YES = "com.yahoo.android.account.auth.yes";
    public static final String INTENT_ACTION_NO = "com.yahoo.android.account.auth.no";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (INTENT_ACTION_YES.equals(intent.getAction())
                || INTENT_ACTION_NO.equals(intent.getAction())) {
            // The same intent, retargeted at the service class, is enqueued as the work item.
            intent.setClass(context, AccountKeyAuthService.class);
            AccountKeyAuthService.enqueueWork(context, intent);
        }
    }
}
