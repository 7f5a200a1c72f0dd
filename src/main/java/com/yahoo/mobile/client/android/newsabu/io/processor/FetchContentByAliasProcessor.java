/*
 * Looks up news items by an alias name and type taken from the intent, stores them, and announces
 * the outcome over a local broadcast. doProcess builds a GET request with fixed language and
 * region parameters and lets it fill a BatchedContents. It then appends any items to the stream
 * store, marks their saved-bookmark state and broadcasts them. An empty result or any exception
 * produces the failure broadcast instead.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.io.request.Request;
import com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FetchContentByAliasProcessor extends Processor {
    private static final String TAG = FetchContentByAliasProcessor.class.getSimpleName();
    private static final String URI = "/v1/newsitems/alias";
    /**
     * Read once per processor instance, so a provider set on ContentProviderFactory later does not
     * reach this object.
     */
    private StreamProviderHelper streamProvider = ContentProviderFactory.getContentProvider();

    private void broadcastFailure(Context context) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CONTENT_BY_ALIAS_FAILURE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastSuccess(Context context, List<Content> contents) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CONTENT_BY_ALIAS_SUCCESS");
        // Wrapped in a new ArrayList so putExtra receives an ArrayList whatever List type
        // getContents returns.
        intent.putExtra("key_content", new ArrayList<>(contents));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        String type = intent.getStringExtra("key_type");
        String name = intent.getStringExtra("key_alias");

        ArrayList<NameValuePair> params = new ArrayList<>();
        // Language and region are fixed here; only name and type come from the intent.
        params.add(new NameValuePair("lang", "en-AU"));
        params.add(new NameValuePair("region", "AU"));
        params.add(new NameValuePair("name", name));
        params.add(new NameValuePair("type", type));

        Request getRequest = new HrGetRequest(URI, params);
        BatchedContents data = new BatchedContents();
        try {
            getRequest.fillData(data);
            if (data.getContents().size() > 0) {
                // Items are stored and their bookmark flags refreshed before the success broadcast
                // goes out.
                streamProvider.appendStream("", data.getContents());
                streamProvider.updateIsSavedBookmark(data.getContents());
                broadcastSuccess(context, data.getContents());
            } else {
                broadcastFailure(context);
            }
            // An empty result also returns 0 although a failure broadcast was sent. Only a thrown
            // exception gives -1.
            return 0; // success
        } catch (Exception e) {
            Log.e(TAG, String.format("Unable to get stream data due to: %s", e.getMessage()));
            e.printStackTrace();
            broadcastFailure(context);
            return -1;
        }
    }
}
