/*
 * Returns a content's short share link, from an in-memory cache when it can and otherwise by
 * requesting it on a shared thread pool. The cache is read and written under its own lock because
 * both the fetch thread and callers touch it. Only successes are cached, so after a failure a
 * later call asks the server again.
 */
package com.yahoo.mobile.common.util;

import android.os.Handler;
import android.os.Looper;

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Short share links for contents, fetched from the news server and cached per content id.
 */
public class ShortenLinkManager {
    private static final String TAG = "ShortenLinkManager";
    /**
     * String.format fills in the content id and then the type, in that order.
     */
    private static final String PATH_SHORTEN_LINK = "/v1/shorten_link?uuid=%s&type=%s";

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    /** state is RESULT_OK with the short url, or RESULT_FAILED with null. */
    public interface FetchResultCallBack {
        void onResult(int state, String url);
    }

    private static ShortenLinkManager instance;
    private final Map<String, String> cache = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ShortenLinkManager getInttance() {
        if (instance == null) {
            instance = new ShortenLinkManager();
        }
        return instance;
    }

    public void fetchLink(final String contentId, final String contentType, final FetchResultCallBack callback) {
        final String cached;
        synchronized (cache) {
            cached = cache.get(contentId);
        }
        // A cache hit calls back at once on the caller's thread, before fetchLink returns.
        if (cached != null) {
            callback.onResult(RESULT_OK, cached);
            return;
        }
        ThreadPoolExecutorSingleton.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    JSONObject json = JsonHttpClientFactory.getHrClient()
                            .get(String.format(PATH_SHORTEN_LINK, contentId, contentType));
                    // A missing short_url field gives null, which is reported as a failure.
                    url = json.optString("short_url", null);
                } catch (Exception e) {
                    NewsLog.e(TAG, "fetchLink failed: " + e.getMessage());
                }
                final String result = url;
                if (result != null) {
                    synchronized (cache) {
                        cache.put(contentId, result);
                    }
                }
                // After a network fetch the callback always runs on the main thread, whether the
                // fetch worked or not.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result != null ? RESULT_OK : RESULT_FAILED, result);
                    }
                });
            }
        });
    }
}
