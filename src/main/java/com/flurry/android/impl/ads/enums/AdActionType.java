package com.flurry.android.impl.ads.enums;

/** What an ad callback's command does. */
public enum AdActionType {
    AC_PROCESS_REDIRECT,
    AC_DIRECT_OPEN,
    AC_LOG_EVENT
}
