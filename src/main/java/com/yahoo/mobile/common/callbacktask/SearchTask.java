/*
 * Paged search against the news server. Subclasses only name the API path, the query key, the JSON
 * result key and the log tag. doInBackground builds the URL from the first Param, fetches JSON
 * through JsonHttpClientFactory.getHrClient, turns each array element into a Content and keeps the
 * valid ones. The Value then hands the request and its results to onPostExecute on the main
 * thread.
 */
package com.yahoo.mobile.common.callbacktask;

import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.common.util.NewsLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the news server: GET apiPath?&lt;searchParamKey&gt;=key&amp;start=..&amp;count=..,
 * whose answer holds the found contents under the JSON data key. The contents (invalid ones
 * dropped) go to onPostExecute with the request; a failed search gives no values.
 */
public abstract class SearchTask extends AsyncTask<SearchTask.Param, Void, SearchTask.Value> {

    /**
     * Search term plus paging: start is the offset and count is the page size sent to the server.
     */
    public static class Param {
        private final String key;
        private final int start;
        private final int count;

        public Param(String key, int start, int count) {
            this.key = key;
            this.start = start;
            this.count = count;
        }

        public String getKey() {
            return key;
        }

        public int getStart() {
            return start;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * values is null when the search failed and empty when nothing matched.
     */
    public static class Value {
        private final Param param;
        private final List<Content> values;

        public Value(Param param, List<Content> values) {
            this.param = param;
            this.values = values;
        }

        public Param getParam() {
            return param;
        }

        public List<Content> getValues() {
            return values;
        }
    }

    public abstract String getTag();

    public abstract String getApiPath();

    public abstract String getSearchParamKey();

    public abstract String getJSONDataKey();

    @Override
    protected Value doInBackground(Param... params) {
        // Only the first Param is used; any further ones are ignored.
        Param param = params[0];
        // Values are URI-encoded, so key "tokyo news" with start 0 and count 20 gives
        // /v1/content_search?query=tokyo%20news&start=0&count=20.
        String path = Uri.parse(getApiPath()).buildUpon()
                .appendQueryParameter(getSearchParamKey(), param.getKey())
                .appendQueryParameter("start", String.valueOf(param.getStart()))
                .appendQueryParameter("count", String.valueOf(param.getCount()))
                .build().toString();
        try {
            JSONObject json = JsonHttpClientFactory.getHrClient().get(path);
            // A missing data key throws JSONException, which is handled below as a failed search.
            JSONArray array = json.getJSONArray(getJSONDataKey());
            List<Content> contents = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Content content = new Content();
                content.fillFromJson(array.getJSONObject(i));
                // Invalid contents are dropped, so the list can be shorter than the requested
                // count.
                if (content.isValid()) {
                    contents.add(content);
                }
            }
            return new Value(param, contents);
        } catch (Exception e) {
            NewsLog.e(getTag(), "search failed: " + e.getMessage());
            // Null values, not an empty list, mark the failure for onPostExecute.
            return new Value(param, null);
        }
    }

    /** Screens override this to show the results. */
    @Override
    public void onPostExecute(Value value) {
    }
}
