/*
 * Content search: it supplies SearchTask's hooks so the request goes to /v1/content_search with
 * the term under "query", and results are read from the "content_search_results" array.
 */
package com.yahoo.mobile.common.callbacktask;

/**
 * SearchContentTask searches news contents.
 */
public class SearchContentTask extends SearchTask {
    /**
     * Tag that SearchTask uses to log failed searches.
     */
    private static final String TAG = SearchContentTask.class.getSimpleName();
    private static final String API_PATH = "/v1/content_search";
    private static final String SEARCH_PARAM_KEY = "query";
    private static final String JSON_DATA_KEY = "content_search_results";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getApiPath() {
        return API_PATH;
    }

    @Override
    public String getSearchParamKey() {
        return SEARCH_PARAM_KEY;
    }

    @Override
    public String getJSONDataKey() {
        return JSON_DATA_KEY;
    }
}
