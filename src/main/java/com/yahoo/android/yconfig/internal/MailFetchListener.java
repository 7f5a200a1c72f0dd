package com.yahoo.android.yconfig.internal;

/**
 * Told of the end of the config fetch of one mail account (MAIL_FORCE_REFRESH).
 */
public interface MailFetchListener {
    void onMailFetchFinished(String guid, boolean success);
}
