/*
 * Submits a poll vote as a YQL insert statement and turns the reply into a cached Poll and a local
 * broadcast. doProcess needs a non-negative choice from the intent; otherwise it broadcasts
 * failure without sending a request. An "expired" state caches the poll as expired. Any other
 * reply is parsed into a Poll, stored, and broadcast together with either the accepted choice or
 * the returned vote counts.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.HrPostRequest;
import com.yahoo.mobile.client.android.newsabu.model.content.Poll;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotePollProcessor extends Processor {
    private static final String TAG = "VotePollProcessor";

    private static final String URI = "/v1/yql";
    /**
     * The poll id goes into a quoted string literal after passing through quoteLiteral, and the
     * choice is formatted as an integer with %d.
     */
    private static final String SQL = "insert into yahoo.abumedia.news.votes (id, choices) values ('%s', '%d')";
    private static final String STR_VOTEDACCEPTED = "yes";

    private StreamProviderHelper streamProvider;

    public VotePollProcessor(Context context) {
        streamProvider = ContentProviderFactory.getContentProvider();
    }

    /**
     * Backslashes are doubled before quotes are escaped. If the steps were swapped, the backslash
     * added before each quote would then be doubled too. For example, a'b becomes a\'b and a\b
     * becomes a\\b.
     */
    private static String quoteLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void broadcastFailure(Context context) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newsabu.action.ACTION_VOTE_POLL_CHOICE_FAILURE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastSuccess(Context context, boolean propertyAcceptedVotes, int[] votes) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newsabu.action.ACTION_VOTE_POLL_CHOICE_SUCCESS");
        // On success the "key_content_ids" extra holds an int array, while the request intent uses
        // the same key for a single int choice.
        intent.putExtra("key_content_ids", votes);
        intent.putExtra("key_message", propertyAcceptedVotes);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        String uuid = intent.getStringExtra("key_content_uuid");
        // A missing choice defaults to -1, which skips the request and leads straight to the
        // failure broadcast.
        int choice = intent.getIntExtra("key_content_ids", -1);
        if (choice > -1) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("q",
                    String.format(SQL, quoteLiteral(uuid), choice)));
            params.add(new NameValuePair("jsonCompat", "new"));
            params.add(new NameValuePair("format", "json"));

            HrPostRequest request = new HrPostRequest(URI, params);
            try {
                JSONObject response = request.responseData();
                if (response.has("state")) {
                    // An expired poll is stored with the "expired" state and a count of 0, then
                    // reported as success with no vote data.
                    if (response.getString("state").equals("expired")) {
                        Poll poll = new Poll(uuid, "expired", 0);
                        streamProvider.updatePollVotes(poll);
                        broadcastSuccess(context, false, null);
                        return 0;
                    }
                }
                Poll poll = new Poll();
                poll.fillFromJson(response);
                streamProvider.updatePollVotes(poll);
                // A "voteAccepted" value of "yes" reports the submitted choice. Failing that, a
                // "votes" array is copied into ints, so [3, 5] becomes {3, 5}. With neither,
                // success is sent with no data.
                if (response.has("voteAccepted") &&
                        response.getString("voteAccepted").equals(STR_VOTEDACCEPTED)) {
                    broadcastSuccess(context, true, new int[] {choice});
                }
                else if (response.has("votes")) {
                    JSONArray votes = response.getJSONArray("votes");
                    int[] results = new int[votes.length()];
                    for (int i = 0; i < votes.length(); ++i) {
                        results[i] = votes.getInt(i);
                    }
                    broadcastSuccess(context, false, results);
                }
                else {
                    broadcastSuccess(context, false, null);
                }
                return 0;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, String.format("Unable to vote poll choices due to: %s", ex.getMessage()));
            }
        }
        broadcastFailure(context);
        return -1;
    }
}
