/*
 * Loads the newsfeed stream for a Category from the versioned stream endpoint, stores its contents
 * with putStream and updates their saved-bookmark flags. It then broadcasts the whole feed. The
 * key_refresh extra only chooses which success action is sent, refresh or new stories; a failure
 * always uses the refresh-failure action. Fetch and parse errors are caught and reported as
 * failure. The category extra must be present, since its methods are called before any check.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.NewsFeed;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.util.NewsLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class RefreshStreamProcessor extends Processor {
    private static final String TAG = RefreshStreamProcessor.class.getSimpleName();

    /**
     * %s is replaced by the category id. For example, id "sports" gives
     * "/v2/newsfeed/stream/sports".
     */
    private static final String URI_STREAM = "/v2/newsfeed/stream/%s";

    private StreamProviderHelper streamProvider;

    public RefreshStreamProcessor(Context context) {
        streamProvider = ContentProviderFactory.getContentProvider();
    }


    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        // Must be present: getParameters and getId are called on it below with no null check.
        Category category = intent.getParcelableExtra("key_category_obj");
        // If the extra is absent this is false, which selects the new-stories success action.
        boolean replace = intent.getBooleanExtra("key_refresh", false);

        ArrayList<NameValuePair> params = new ArrayList<>();
        putBasicParams(params);

        params.add(new NameValuePair("resolve_nonhosted", Boolean.toString(true)));
        HrGetRequest request;
        // StringUtils.isEmpty is true for null and "". The constructor taking the extra parameter
        // string is used only when there is something to add.
        String additionalParam = CategoryParamUtil.create(category.getParameters());
        if (StringUtils.isEmpty(additionalParam)) {
            request = new HrGetRequest(String.format(URI_STREAM, category.getId()), params);
        } else {
            request = new HrGetRequest(String.format(URI_STREAM, category.getId()), params, additionalParam);
        }
        NewsFeed feed = new NewsFeed();
        // Covers the network read and the parse; any failure sends the failure broadcast and
        // returns CODE_FAILURE.
        try {
            feed.fillFromJson(request.responseData());
        } catch (Exception e) {
            NewsLog.e(TAG, String.format("Unable to get stream data due to: %s", e.getMessage()));
            broadcastFailure(context, category);
            e.printStackTrace();
            return Processor.CODE_FAILURE;
        }

        List<Content> contents = feed.getContents();

        // A null or empty content list skips storage, but the feed is still broadcast as a
        // success.
        if (contents != null && !contents.isEmpty()) {
            // putStream is used here, whereas inflating more items uses appendStream. The bookmark
            // update runs after the contents are stored.
            streamProvider.putStream(category.getId(), contents);
            streamProvider.updateIsSavedBookmark(contents);
        }

        broadcastSuccess(context, replace, category, feed);
        return Processor.CODE_SUCCESS;
    }


    private void broadcastSuccess(Context context, boolean replace, Category category, NewsFeed feed) {
        // true means a full refresh and false means new stories were fetched. Both carry the same
        // extras.
        String action = replace
                ? "com.yahoo.mobile.client.android.newstw.action.ACTION_REFRESH_STREAM_SUCCESS"
                : "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_NEW_STORIES_SUCCESS";
        Intent i = new Intent(action);
        i.putExtra("key_category_obj", category);
        i.putExtra("key_content", feed);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(i);
    }

    /**
     * Carries only the category, so the receiver can tell which stream failed, whichever mode was
     * requested.
     */
    private void broadcastFailure(Context context, Category category) {
        Intent i = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_REFRESH_STREAM_FAILURE");
        i.putExtra("key_category_obj", category);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(i);
    }
}
