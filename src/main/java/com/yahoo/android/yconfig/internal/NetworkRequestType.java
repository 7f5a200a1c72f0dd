package com.yahoo.android.yconfig.internal;

/**
 * Why the config is fetched.
 */
public enum NetworkRequestType {
    SETUP,
    FORCE_REFRESH,
    CAUTIOUSLY_FORCE_REFRESH,
    MAIL_FORCE_REFRESH
}
