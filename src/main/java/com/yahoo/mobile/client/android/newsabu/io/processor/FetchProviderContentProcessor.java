/*
 * Loads one page of a content provider's news items and reports it through a local broadcast.
 * doProcess reads the provider uuid and an offset from the intent, then requests
 * FETCH_DEFAULT_COUNT items starting at that offset. It parses the news_items array into a
 * BatchedContents, refreshes saved-bookmark flags, and broadcasts the batch with the offset the
 * next page should start at. Any request or parse error becomes a failure broadcast carrying the
 * same uuid and offset, so the receiver can tell which page failed.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.util.NewsLog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchProviderContentProcessor extends Processor {
    /**
     * Page size, used both as the count parameter and as the step added to the offset for the next
     * page.
     */
    private static final int FETCH_DEFAULT_COUNT = 20;
    private static final String TAG = FetchProviderContentProcessor.class.getSimpleName();
    private static final String URI = "/v1/content/provider_search";

    /**
     * The context argument is not kept; doProcess receives its own.
     */
    public FetchProviderContentProcessor(Context context) {
    }

    private void broadcastFailure(Context context, String providerUuid, int offset) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS_FAILURE");
        intent.putExtra("key_provider_uuid", providerUuid);
        intent.putExtra("key_offset", offset);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastSuccess(Context context, BatchedContents batchedContents,
            String providerUuid, int offset, int nextOffset) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS_SUCCESS");
        intent.putExtra("key_provider_uuid", providerUuid);
        intent.putExtra("key_offset", offset);
        intent.putExtra("key_next_offset", nextOffset);
        // The whole parsed batch travels as one extra.
        intent.putExtra("key_content", batchedContents);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        String providerUuid = intent.getStringExtra("key_provider_uuid");
        // A missing offset means the first page, starting at 0.
        int offset = intent.getIntExtra("key_offset", 0);

        ArrayList<NameValuePair> params = new ArrayList<>();
        putBasicParams(params);
        params.add(new NameValuePair("provider_uuid", providerUuid));
        params.add(new NameValuePair("start", String.valueOf(offset)));
        params.add(new NameValuePair("count", String.valueOf(FETCH_DEFAULT_COUNT)));
        HrGetRequest getRequest = new HrGetRequest(URI, params, false);

        BatchedContents batchedContents = new BatchedContents();
        try {
            JSONObject json = getRequest.responseData();
            batchedContents.fillFromJson(json, "news_items");
        } catch (Exception e) {
            NewsLog.e(TAG, "Exception during parsing provider's content", e);
            // Null is the failure marker the branch below tests, so any request or parse error
            // leads to the failure broadcast.
            batchedContents = null;
        }

        if (batchedContents != null) {
            // Bookmark flags are refreshed only for a non-empty page, but an empty page still
            // counts as success.
            if (!batchedContents.getContents().isEmpty()) {
                ContentProviderFactory.getContentProvider()
                        .updateIsSavedBookmark(batchedContents.getContents());
            }
            // The next offset is the requested offset plus the page size, whatever the number of
            // items returned. For example, offset 40 gives next offset 60 even if only 7 items
            // arrived.
            broadcastSuccess(context, batchedContents, providerUuid, offset,
                    offset + FETCH_DEFAULT_COUNT);
            return 0;
        } else {
            broadcastFailure(context, providerUuid, offset);
            return -1;
        }
    }

}
