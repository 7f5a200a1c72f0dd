package com.yahoo.mobile.client.android.newsabu.fragment.controller;

import android.content.Intent;

/**
 * Returns true only when the intent was handled. fromResume separates onResume calls from
 * onNewIntent calls.
 */
public interface INotificationProcessor {
    /**
     * Process notification when onNewIntent and onResume.
     *
     * @param fromResume process notification from onResume.
     * @return whether the notification is processed.
     */
    boolean processNotification(Intent intent, boolean fromResume);
}
