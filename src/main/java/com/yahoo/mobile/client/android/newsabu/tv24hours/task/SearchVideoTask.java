/*
 * Configures the shared search task for TV video search. Its four overrides return the log tag,
 * request path, query parameter name and response JSON key. This class sends no request itself.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import com.yahoo.mobile.common.callbacktask.SearchTask;

/**
 * SearchVideoTask is used to search TV videos.
 */
public class SearchVideoTask extends SearchTask {
    private static final String TAG = SearchVideoTask.class.getSimpleName();
    private static final String API_PATH = "/v1/tv/video_search";
    private static final String SEARCH_PARAM_KEY = "query";
    private static final String JSON_DATA_KEY = "tv_video_search_results";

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
