/*
 * Fetches one page of contents for a single tag from the tags search endpoint and parses its
 * "news_items" array into a BatchedContents. The page starts at the offset given in the intent,
 * and the success broadcast carries the next offset, so a receiver can ask for the following page.
 * Any error raised while reading or parsing the response is caught, logged and turned into a
 * failure broadcast with CODE_FAILURE. On success, the saved-bookmark flags of the fetched items
 * are updated through the shared content provider before the result is broadcast.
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

public class FetchTagContentProcessor extends Processor {

    /**
     * Relative endpoint path, handed to HrGetRequest.
     */
    private static final String URI = "/v1/content/tags_search";

    /**
     * Page size. It is sent as "count" and also added to the offset to get the next offset, so the
     * two always stay in step.
     */
    private static final int FETCH_DEFAULT_COUNT = 20;


    private static final String TAG = FetchTagContentProcessor.class.getSimpleName();


    /**
     * The context is ignored and no state is kept, so each doProcess call depends only on its
     * intent.
     */
    public FetchTagContentProcessor(Context context) {

    }


    @Override
    public int doProcess(
            Context context,
            Intent intent) throws IOException, JSONException {

        // 0. fetch extras
        String tag = intent.getStringExtra("key_tag");
        // A missing offset extra means 0, which is the first page.
        int offset = intent.getIntExtra("key_offset", 0);

        // 1. prepare params
        ArrayList<NameValuePair> params = new ArrayList<>();
        putBasicParams(params);
        // The tag is wrapped into a one-element JSON array by string concatenation. For example,
        // tag sport gives ["sport"], and a missing tag gives ["null"].
        params.add(new NameValuePair("tags.json", "[\"" + tag + "\"]"));
        params.add(new NameValuePair("start", String.valueOf(offset)));
        params.add(new NameValuePair("count", String.valueOf(FETCH_DEFAULT_COUNT)));

        // 2. request json
        HrGetRequest request = new HrGetRequest(URI, params, false);

        // 3. parse json
        BatchedContents contents = new BatchedContents();
        // The try covers the network read as well as parsing, so either kind of failure ends in
        // the failure broadcast instead of an exception.
        try {

            contents.fillFromJson(request.responseData(), "news_items");

        } catch (Exception e) {
            NewsLog.e(TAG, "Exception during parsing tag's content", e);
            // Null marks the failure for step 4.
            contents = null;
        }

        // 4. broadcast result
        if (contents != null) {
            // update bookmark if any
            if (!contents.getContents().isEmpty()) {
                // Skipped for an empty page, so the provider is only called when there are items
                // whose saved-bookmark flag can change.
                ContentProviderFactory.getContentProvider().updateIsSavedBookmark(contents.getContents());
            }
            // The next offset does not depend on how many items came back. For example, offset 40
            // gives 60 even if only 5 items were returned.
            broadcastSuccess(context, contents, tag, offset, offset + FETCH_DEFAULT_COUNT);
            return Processor.CODE_SUCCESS;
        } else {
            // The tag and offset are echoed back so the receiver can tell which page request
            // failed.
            broadcastFailure(context, tag, offset);
            return Processor.CODE_FAILURE;
        }
    }

    private void broadcastSuccess(Context context, BatchedContents content, String tag, int offset, int next) {
        Intent i = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_TAG_CONTENTS_SUCCESS");
        i.putExtra("key_tag", tag);
        i.putExtra("key_offset", offset);
        i.putExtra("key_next_offset", next);
        i.putExtra("key_content", content);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(i);
    }

    private void broadcastFailure(Context context, String tag, int offset) {
        Intent i = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_TAG_CONTENTS_FAILURE");
        i.putExtra("key_tag", tag);
        i.putExtra("key_offset", offset);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(i);

    }
}
