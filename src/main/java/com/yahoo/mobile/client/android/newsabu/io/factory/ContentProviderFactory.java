/*
 * Lazily builds one StreamProviderHelperImpl on the first get and returns that same instance
 * afterwards. Processors that copy it into a field at construction keep the copy they got.
 */
package com.yahoo.mobile.client.android.newsabu.io.factory;

import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelperImpl;

public class ContentProviderFactory {

    private static StreamProviderHelper contentProvider;

    public static StreamProviderHelper getContentProvider() {
        if (contentProvider == null) {
            contentProvider = new StreamProviderHelperImpl();
        }
        return contentProvider;
    }

    /**
     * Replaces the shared helper for later get calls. Passing null makes the next get build a
     * fresh StreamProviderHelperImpl.
     */
    public static void setContentProvider(StreamProviderHelper contentProvider) {
        ContentProviderFactory.contentProvider = contentProvider;
    }
}
