/*
 * Fetches one page of the card stack list from the search endpoint and reports it through local
 * broadcasts. doProcess reads the page offset, an optional tag, the ordering key and the resize
 * flag from the intent and turns them into query parameters. It parses the JSON reply into a
 * CardStackList and broadcasts either success with the list or failure. Each reply intent carries
 * the offset so receivers can tell which page it belongs to.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.request.CardNewsRequest;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.CardStackList;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCardStackListProcessor extends Processor {
    private static final String TAG = "FetchCardStackListProcessor";
    private static final String URI = "/v1/abunews/cardstack_search";

    private void broadcastFailure(Context context, int startIndex) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS_LIST_FAILURE");
        intent.putExtra("key_offset", startIndex);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastSuccess(Context context, int startIndex,
                                  CardStackList responseData) throws JSONException {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS_LIST_SUCCESS");
        intent.putExtra("key_offset", startIndex);
        intent.putExtra("key_data", responseData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        // The offset defaults to 0, the first page, when the caller gives none; the resize flag
        // defaults to true.
        int startIndex = intent.getIntExtra("key_offset", 0);
        String tagName = intent.getStringExtra("key_tag");
        String orderBy = intent.getStringExtra("key_order_by_key");
        boolean needResize = intent.getBooleanExtra("key_resize", true);

        List<NameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new NameValuePair("start", String.valueOf(startIndex)));
        urlParams.add(new NameValuePair("region", "AU"));
        urlParams.add(new NameValuePair("promote", "-1"));
        // Sent as given, since no default applies when the order extra is absent.
        urlParams.add(new NameValuePair("order_by_key", orderBy));
        urlParams.add(new NameValuePair("sorting", "desc"));
        urlParams.add(new NameValuePair("need_resize", needResize ? "true" : "false"));
        urlParams.add(new NameValuePair("internal", "-1"));
        // The tag filter is added only when the extra is present and non-empty, because
        // StringUtils.isEmpty treats both null and "" as empty.
        if (!StringUtils.isEmpty(tagName)) {
            urlParams.add(new NameValuePair("tag", tagName));
        }

        // The request is built outside the try, so an exception from this constructor is not
        // caught here.
        CardNewsRequest request = new CardNewsRequest(URI, urlParams);
        try {
            JSONObject responseData = request.responseData();
            CardStackList card = new CardStackList();
            card.fillFromJson(responseData);
            // Unlike the single-stack fetch, there is no emptiness check, so an empty list still
            // counts as success.
            broadcastSuccess(context, startIndex, card);
            return 0;
        } catch (Exception e) {
            Log.e(TAG, String.format("Unable to get card news due to: %s", e.getMessage()));
        }
        broadcastFailure(context, startIndex);
        return -1;
    }
}
