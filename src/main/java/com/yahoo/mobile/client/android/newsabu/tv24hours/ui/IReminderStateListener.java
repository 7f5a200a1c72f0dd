/*
 * Callback reporting that a reminder was submitted or cancelled for a uuid.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.ui;

public interface IReminderStateListener {
    void onStateChange(String uuid, boolean isSubmit);
}
