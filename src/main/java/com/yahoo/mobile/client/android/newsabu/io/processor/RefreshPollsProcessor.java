/*
 * Refreshes the poll list for a category by sending a YQL query through the yql endpoint. The
 * polls are stored in the content provider under that category id, and a success or failure
 * broadcast with no extras is sent. Only errors while fetching or parsing are caught here. An
 * error from putPolls propagates to Processor.process, which logs it, sends the unknown-error
 * broadcast and returns its initial CODE_SUCCESS. Unlike the other processors, the actions here
 * use the newsabu prefix.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.model.content.PollList;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class RefreshPollsProcessor extends Processor {
    private static final String TAG = RefreshPollsProcessor.class.getSimpleName();

    private static final String URI = "/v1/yql";

    /**
     * String.format fills in the category id and then the publisher. A missing category extra
     * appears as the text 'null'.
     */
    private static final String SQL = "select * from yahoo.abumedia.news.polls where category='%s' and publisher='%s'";

    private StreamProviderHelper streamProvider;

    public RefreshPollsProcessor(Context context) {
        streamProvider = ContentProviderFactory.getContentProvider();
    }

    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {


        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("q", String.format(SQL,
                intent.getStringExtra("key_category_id"), Processor.YQL_PUBLISHER)));
        // Requests JSON output in the "new" compatibility form from the yql endpoint.
        params.add(new NameValuePair("jsonCompat", "new"));
        params.add(new NameValuePair("format", "json"));

        HrGetRequest request = new HrGetRequest(URI, params);
        PollList l = new PollList();
        try {
            request.fillData(l);
        } catch (Exception e) {
            Log.e(TAG, String.format("Unable to get poll list due to: %s", e.getMessage()));
            broadcastFailure(context);
            return Processor.CODE_FAILURE;
        }
        // The category extra is read again here and is the same value that went into the query.
        streamProvider.putPolls(l.getPolls(), intent.getStringExtra("key_category_id"));
        broadcastSuccess(context);
        return Processor.CODE_SUCCESS;
    }

    /**
     * No extras are attached, so a receiver cannot tell from this broadcast which category was
     * refreshed.
     */
    private void broadcastSuccess(Context context) {
        Intent i = new Intent("com.yahoo.mobile.client.android.newsabu.action.ACTION_REFRESH_POLLS_SUCCESS");
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(i);
    }

    private void broadcastFailure(Context context) {
        Intent i = new Intent("com.yahoo.mobile.client.android.newsabu.action.ACTION_REFRESH_POLLS_FAILURE");
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(i);
    }
}
