/*
 * Fetches one card stack for a content UUID from the card news service and reports the outcome
 * through local broadcasts. doProcess builds the request path and query, parses the JSON reply
 * into a CardStack, and sends either a success intent carrying the stack or a failure intent. Both
 * intents carry the same UUID so receivers can match each reply to its request.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.request.CardNewsRequest;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.CardStack;
import com.yahoo.mobile.common.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchCardNewsProcessor extends Processor {

    private static final String TAG = "FetchCardNewsProcessor";
    /**
     * Format pattern whose placeholder takes the content UUID, so a UUID of "abc" gives
     * /v1/abunews/cardstack/abc.
     */
    private static final String URI = "/v1/abunews/cardstack/%s";

    /**
     * The failure intent carries only the UUID and no data.
     */
    private void broadcastFailure(Context context, String contentUuid) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS_FAILURE");
        intent.putExtra("key_content_uuid", contentUuid);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastSuccess(Context context, String contentUuid,
                                  CardStack responseData) throws JSONException {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS_SUCCESS");
        intent.putExtra("key_content_uuid", contentUuid);
        intent.putExtra("key_data", responseData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public int doProcess(Context context, Intent intent) {
        String contentUuid = intent.getStringExtra("key_content_uuid");
        List<NameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new NameValuePair("lite", "false"));
        urlParams.add(new NameValuePair("need_resize", "true"));

        // A missing UUID extra is null, and String.format writes it into the path as the text
        // "null".
        CardNewsRequest request = new CardNewsRequest(String.format(URI, contentUuid), urlParams);
        try {
            JSONObject responseData = request.responseData();
            CardStack card = new CardStack();
            card.fillFromJson(responseData);
            // An empty stack counts as failure: control leaves the try and reaches the failure
            // broadcast and -1.
            if (!card.isEmpty()) {
                broadcastSuccess(context, contentUuid, card);
                return 0;
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Unable to get card news due to: %s", e.getMessage()));
        }
        broadcastFailure(context, contentUuid);
        return -1;
    }
}
