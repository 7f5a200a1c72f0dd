/*
 * Fetches the vote counts for one poll, identified by a content uuid from the intent, by sending a
 * YQL query in a GET request. The counts are reported through a local broadcast. On success the
 * votes array from the response is copied into an int array and sent with the success action. A
 * response without votes, or any exception, falls through to the failure broadcast and -1.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPollVotesProcessor extends Processor {

    private static final String TAG = FetchPollVotesProcessor.class.getSimpleName();
    private static final String URI = "/v1/yql";
    /**
     * Query template whose single %s receives the content uuid inside single quotes.
     */
    private static final String SQL = "select * from yahoo.abumedia.news.votes where id='%s'";
    private StreamProviderHelper streamProvider = ContentProviderFactory.getContentProvider();

    /**
     * The context argument is not kept; broadcasts use the context passed to doProcess.
     */
    public FetchPollVotesProcessor(Context context) {
    }

    private void broadcastFailure(Context context) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_POLL_VOTES_FAILURE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastSuccess(Context context, int[] votes) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_POLL_VOTES_SUCCESS");
        // Receivers read the counts back as an int array under this key, in the same order as the
        // response array.
        intent.putExtra("key_content_ids", votes);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        String uuid = intent.getStringExtra("key_content_uuid");

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("q", String.format(SQL, uuid)));
        params.add(new NameValuePair("jsonCompat", "new"));
        params.add(new NameValuePair("format", "json"));

        HrGetRequest getRequest = new HrGetRequest(URI, params);
        try {
            JSONObject data = getRequest.responseData();
            // A response without a votes key throws nothing; control leaves the try and reaches
            // the failure broadcast below.
            if (data.has("votes")) {
                JSONArray votes = data.getJSONArray("votes");
                int[] voteNumbers = new int[votes.length()];
                int size = votes.length();
                // An element that cannot be read as an int throws JSONException and ends in
                // failure. For example, votes [3,5] gives {3, 5}.
                for (int i = 0; i < size; i++) {
                    voteNumbers[i] = votes.getInt(i);
                }
                broadcastSuccess(context, voteNumbers);
                return 0;
            }
        } catch (Exception e) {
            // Only logged here; the shared failure broadcast after the try handles this path and
            // the missing-votes path alike.
            Log.e(TAG, String.format("Unable to get poll votes due to: %s", e.getMessage()));
        }
        broadcastFailure(context);
        return -1;
    }
}
