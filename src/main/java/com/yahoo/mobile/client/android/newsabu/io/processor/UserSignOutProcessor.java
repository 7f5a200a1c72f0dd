/*
 * Clears the data tied to the signed-in user: bookmarks together with their request queue,
 * follows, and the "myfollow" stream. Each clear runs in its own try block, so one failing clear
 * does not stop the next one.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.util.NewsLog;

import java.io.IOException;

import org.json.JSONException;

public class UserSignOutProcessor extends Processor {
    private static final String TAG = "UserSignOutProcessor";

    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        StreamProviderHelper streamProvider = ContentProviderFactory.getContentProvider();

        try {
            BookmarksProcessor.clearDatabaseAndRequestQueue(context, streamProvider);
        } catch (Exception ex) {
            NewsLog.e(TAG, "Exception during clear bookmarks");
            ex.printStackTrace();
        }
        try {
            FollowsProcessor.clearDatabase(streamProvider);
        } catch (Exception ex) {
            NewsLog.e(TAG, "Exception during clear follows");
            ex.printStackTrace();
        }
        try {
            streamProvider.clearStream("myfollow");
        } catch (Exception ex) {
            NewsLog.e(TAG, "Exception during clear myFollow");
            ex.printStackTrace();
        }
        // The processor always returns 0 and sends no broadcast, even when a clear step failed and
        // was only logged.
        return 0;
    }
}
