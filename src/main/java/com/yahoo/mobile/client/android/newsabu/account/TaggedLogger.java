package com.yahoo.mobile.client.android.newsabu.account;

import com.yahoo.mobile.common.util.NewsLog;

/** Debug log of a message made of a prefix and a value, under the caller's tag. */
public final class TaggedLogger {
    private TaggedLogger() {}

    public static void logConcatenated(String prefix, String value, String tag) {
        NewsLog.d(tag, prefix + value);
    }
}
