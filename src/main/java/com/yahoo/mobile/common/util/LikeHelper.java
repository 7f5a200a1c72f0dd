/*
 * Tracks a user's like on content targets and keeps a small in-memory cache of like states in step
 * with the server. Reads run as CallbackTasks on the shared requestExecutor and fill
 * likeStateCache. sendLikeRequest debounces writes: it schedules a PostLikeTask one second later,
 * records it in pendingTasks by target so that a reversing tap can cancel it, and publishes an
 * optimistic latestLikeRequest. PostLikeTask checks the cache, creates or updates the rating,
 * caches the result and posts any callback to the main thread. The cache is emptied on every login
 * and logout.
 */
package com.yahoo.mobile.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.account.ICookieManager;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.common.callbacktask.Callback;
import com.yahoo.mobile.common.callbacktask.CallbackTask;
import com.yahoo.mobile.common.callbacktask.Result;
import com.yahoo.mobile.common.http.JsonHttpClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LikeHelper {

    private static final String TAG = "LikeHelper";

    /**
     * Holds at most one queued post per target id. sendLikeRequest replaces entries, and
     * PostLikeTask.logFinish removes one only when the stored future is that task's own.
     */
    public static Map<String, PendingLikeTask> pendingTasks = new ConcurrentHashMap<>();
    /**
     * Three threads shared by the fetch tasks and the delayed post tasks.
     */
    public static final ScheduledExecutorService requestExecutor = Executors.newScheduledThreadPool(3);
    /**
     * Keeps at most five target states and evicts the least recently used.
     * getYouCardLikeStateFromCache treats entries older than one minute as missing.
     */
    public static final LruCache<String, LikeState> likeStateCache = new LruCache<>(5);
    /**
     * Optimistic state from the most recent sendLikeRequest, set before the server call runs.
     * getLatestLikeRequest reads it, and syncLatestLikeRequestToCache copies it into the cache.
     */
    public static LikeState latestLikeRequest = null;

    static {
        // Registered once, when the class is first loaded. Cached states belong to one account, so
        // a login or logout drops them all.
        HomerunAccountManager.getInstance().addListener(new HomerunAccountManager.AccountStateListener() {
            @Override
            public void onLogout() {
                if (likeStateCache.size() > 0) {
                    likeStateCache.evictAll();
                }
            }

            @Override
            public void onLogin(String accountName) {
                if (likeStateCache.size() > 0) {
                    likeStateCache.evictAll();
                }
            }
        });
    }

    public static void clearLatestLikeRequest() {
        latestLikeRequest = null;
    }

    /**
     * Looks up the logged-in user's like flags for several targets in one request. The map's
     * values are like counts the caller already has, and the task empties the map.
     */
    public static void fetchCardStackListLikeState(@NonNull Map<String, Integer> likeCountList,
                                                   @NonNull Callback<Map<String, LikeState>> callback) {

        new FetchCardStackListLikeState(likeCountList, callback).executeOnExecutor(requestExecutor);
    }

    public static void fetchYouCardLikeState(@NonNull String targetId,
                                             @NonNull Callback<LikeState> callback) {
        new FetchLikeStateTask(targetId, callback).executeOnExecutor(requestExecutor);
    }

    /**
     * @return The latest like request, may not be executed yet.
     */
    public static LikeState getLatestLikeRequest() {
        return latestLikeRequest;
    }

    /**
     * @return A currently valid state of like request or null if not found or expired.
     */
    @Nullable
    public static LikeState getYouCardLikeStateFromCache(@NonNull String targetId) {
        LikeState cachedState = likeStateCache.get(targetId);
        if (cachedState != null) {
            // elapsedRealtime is the same clock LikeState stamps with, and wall-clock changes
            // don't affect it. Example: a state stamped at 10,000 ms and read at 75,000 ms is 65 s
            // old, so it is removed and null is returned.
            long timeDiff = SystemClock.elapsedRealtime() - cachedState.timestamp;
            if (timeDiff > 60 * 1000) { // 1 minute
                likeStateCache.remove(targetId);
                cachedState = null;
            }
        }
        return cachedState;
    }

    public static void sendLikeRequest(@NonNull LikeState likeRequest, boolean isLike,
                                       @Nullable Callback<LikeState> callback) {
        // Add like request into the pending queue.
        String targetId = likeRequest.targetId;
        String ratingId = likeRequest.ratingId;
        boolean isFirstRequest = (ratingId == null);

        PendingLikeTask lastTask = pendingTasks.get(targetId);
        if (lastTask != null) {
            // A repeated tap in the same direction is dropped, so the task already queued keeps
            // its original one-second delay.
            if (isLike == lastTask.isLike) {
                NewsLog.d(TAG, "Skip, same with previous task [" + targetId + "]:" + isLike);
                return;
            }

            ScheduledFuture<LikeState> lastFuture = lastTask.future;
            // Cancelling a task that has not started keeps it from ever running, so
            // like-then-unlike within one second sends nothing for the first tap. cancel(true)
            // also interrupts a task that is already running.
            if (!lastFuture.isCancelled() && !lastFuture.isDone()) {
                NewsLog.d(TAG, "Cancel previous task [" + targetId + "]:" + lastTask.isLike);
                lastFuture.cancel(true);
            }
        }

        // Queue post like task.
        PostLikeTask postTask = new PostLikeTask(likeRequest, isLike, callback);
        // The one-second delay is the window in which a reversing tap can still cancel this post.
        ScheduledFuture<LikeState> taskFuture =
                requestExecutor.schedule(postTask, 1000, TimeUnit.MILLISECONDS);
        // The task needs its own future so that logFinish can tell whether pendingTasks still
        // points at it. The field is volatile because call runs on an executor thread.
        postTask.future = taskFuture;
        NewsLog.d(TAG, "Queue task [" + targetId + "]:" + isLike);
        pendingTasks.put(targetId, new PendingLikeTask(isFirstRequest, isLike, taskFuture));

        // Override the latest like request with updated info.
        String updatedRatingId = likeRequest.ratingId;
        int updatedCount = likeRequest.count;
        // Example: count 4 liked gives 5, count 4 unliked gives 3, and count 0 unliked stays 0, so
        // the optimistic count never goes below zero.
        if (isLike) {
            updatedCount++;
        } else if (updatedCount >= 1) {
            updatedCount--;
        } else {
            updatedCount = 0;
        }
        // The rating id stays the one passed in. The id the server assigns reaches the cache only
        // when PostLikeTask finishes.
        latestLikeRequest = new LikeState(targetId, updatedRatingId, isLike, updatedCount);
    }

    /**
     * Writes the latest like request into the cache if a state for its target is cached.
     */
    public static void syncLatestLikeRequestToCache() {
        if (latestLikeRequest == null) {
            return;
        }

        String targetId = latestLikeRequest.targetId;
        // Goes through the expiry check, so a state older than one minute is removed and not
        // replaced.
        LikeState cachedState = getYouCardLikeStateFromCache(targetId);
        // A new LikeState takes a fresh timestamp, which restarts its one-minute lifetime in the
        // cache.
        LikeState completeState = new LikeState(targetId, latestLikeRequest.ratingId,
                latestLikeRequest.isLike, latestLikeRequest.count);

        // Replace the state in cache if one is cached.
        if (cachedState != null && latestLikeRequest.targetId.equals(targetId)) {
            likeStateCache.remove(cachedState.targetId);
            likeStateCache.put(targetId, completeState);
        }
    }

    /**
     * Record of the queued post for one target. Its direction is compared against new taps, and
     * its future is used for cancelling and for the ownership check in logFinish.
     */
    public static class PendingLikeTask {
        public boolean isLike;
        public ScheduledFuture<LikeState> future;

        public PendingLikeTask(boolean platform, boolean isLike, ScheduledFuture<LikeState> future) {
            this.isLike = isLike;
            this.future = future;
        }
    }

    public static class FetchLikeStateTask extends CallbackTask<LikeState> {

        public String targetId;

        public FetchLikeStateTask(String targetId, Callback<LikeState> callback) {
            super("FetchLikeState", callback);
            this.targetId = targetId;
        }

        @Override
        public Result<LikeState> doInBackground() throws Throwable {
            HomerunAccountManager accountMgr = HomerunAccountManager.getInstance();
            boolean isLogIn = accountMgr.isUserLoggedIn();
            boolean isLike = false;
            int count = 0;
            String ratingId = null;

            // The user's own rating is looked up only when logged in. Otherwise the state keeps
            // isLike false and a null rating id.
            if (isLogIn) {
                ICookieManager cookieMgr = accountMgr.getCookieManager();
                JsonHttpClient authClient = JsonHttpClientFactory.get(8);
                // Cookies are validated before being copied to the client, so the request carries
                // the current session cookies.
                cookieMgr.ensureCookiesValidate();
                authClient.setCookies(cookieMgr.getCookies());

                String url = String.format("/v1/api/midas/ratings?applicationId=106&targetType=2000&targetIds=%s",
                        targetId);
                JSONArray rateArr = authClient.get(url).getJSONArray("ratings");
                // Only the first rating entry is read, and a nonzero rating1 counts as a like.
                if (rateArr.length() != 0) {
                    JSONObject rateObj = rateArr.getJSONObject(0);
                    ratingId = rateObj.getString("id");

                    JSONObject ratingValObj = rateObj.getJSONObject("ratingValues");
                    isLike = ratingValObj.getInt("rating1") != 0;
                }
            }

            // The total count comes from a client without cookies, so it is fetched whether or not
            // the user is logged in.
            JsonHttpClient client = new JsonHttpClient("api.example");
            client.init(HomerunApplication.getUserAgent());

            String url = String.format("/v1/api/midas/ratingHistograms?applicationId=106&targetType=2000&targetId=%s",
                    targetId);
            JSONObject histogram = client.get(url);
            // optJSONObject yields null when the histogram has no rating1 entry, which leaves
            // count at 0.
            JSONObject rate1 = histogram.optJSONObject("rating1");
            if (rate1 != null) {
                count = rate1.getInt("sum");
            }

            LikeState likeState = new LikeState(targetId, ratingId, isLike, count);
            // getYouCardLikeStateFromCache and PostLikeTask read the state cached here.
            likeStateCache.put(targetId, likeState);
            return resultSuccess(likeState);
        }
    }

    public static class FetchCardStackListLikeState extends CallbackTask<Map<String, LikeState>> {
        public Map<String, Integer> likeCountList;

        public FetchCardStackListLikeState(Map<String, Integer> likeCountList,
                                           Callback<Map<String, LikeState>> callback) {
            super("FetchYouCardListLikeState", callback);

            this.likeCountList = likeCountList;
        }

        @Override
        public Result<Map<String, LikeState>> doInBackground() throws Throwable {
            Map<String, LikeState> likeStateMap = new HashMap<>();

            HomerunAccountManager accountMgr = HomerunAccountManager.getInstance();
            // When logged out, the task returns an empty map and leaves likeCountList untouched.
            boolean isLogIn = accountMgr.isUserLoggedIn();
            // Only fetch logged in like state
            if (isLogIn) {
                JsonHttpClient authClient =
                        JsonHttpClientFactory.get(8);
                ICookieManager cookieMgr = accountMgr.getCookieManager();
                cookieMgr.ensureCookiesValidate();
                authClient.setCookies(cookieMgr.getCookies());

                // All target ids go into one comma-joined query, and the server may return entries
                // for only some of them.
                String url = String.format("/v1/api/midas/ratings?applicationId=106&targetType=2000&targetIds=%s",
                        StringUtils.join(likeCountList.keySet().iterator(), ","));
                JSONObject rateJson = authClient.get(url);
                JSONArray rateArr = rateJson.getJSONArray("ratings");

                int rateCnt = rateArr.length();
                for (int i = 0; i < rateCnt; ++i) {
                    JSONObject rateObj = rateArr.getJSONObject(i);
                    String targetId = rateObj.getString("targetId");
                    String ratingId = rateObj.getString("id");

                    JSONObject ratingValObj = rateObj.getJSONObject("ratingValues");
                    boolean isLike = ratingValObj.getInt("rating1") != 0;
                    // Counts are not fetched; each is taken from the caller's map, defaulting to 0
                    // when the returned target was not asked for.
                    Integer likeCountTmp = likeCountList.get(targetId);
                    int count = likeCountTmp == null ? 0 : likeCountTmp;
                    LikeState likeState = new LikeState(targetId, ratingId, isLike, count);
                    likeStateMap.put(targetId, likeState);
                    // Removing each matched id leaves only the targets the server did not return,
                    // which are handled below.
                    likeCountList.remove(targetId);
                    likeStateCache.put(targetId, likeState);
                }
                // Targets without a server rating count as not liked, with a null rating id, and
                // are not cached. Example: asking for a and b when only a comes back gives a from
                // the server and b as not liked with its given count.
                if (likeCountList.size() > 0) {
                    for (String key : likeCountList.keySet()) {
                        int count = likeCountList.get(key);
                        likeStateMap.put(key, new LikeState(key, null, false, count));
                    }
                    likeCountList.clear();
                }
            }
            return resultSuccess(likeStateMap);

        }
    }

    public static class PostLikeTask implements Callable<LikeState> {

        public LikeState state;
        public boolean like;
        public Callback<LikeState> callback;
        volatile ScheduledFuture<LikeState> future;

        public PostLikeTask(@NonNull LikeState likeRequest, boolean isLike,
                            @Nullable Callback<LikeState> callback) {

            this.state = likeRequest;
            this.like = isLike;
            this.callback = callback;
        }

        @Override
        public LikeState call() throws Exception {
            String targetId = state.targetId;
            String ratingId = state.ratingId;
            int count = state.count;
            LikeState updatedLikeState = null;
            // Logged-out posts end without touching the server or the cache, and the callback is
            // not invoked.
            boolean isLogIn = HomerunAccountManager.getInstance().isUserLoggedIn();

            if (!isLogIn) {
                // No update on cache
                logFinish("Not login");
                return null;
            }

            // A fresh cached state wins over the request. If it already has the wanted direction,
            // nothing is sent. Otherwise its rating id, the one stored by the last successful post
            // or fetch, replaces the request's.
            LikeState lastState = getYouCardLikeStateFromCache(targetId);
            if (lastState != null) {
                if (lastState.isLike == like) {
                    logFinish("Same result with last state");
                    return null;
                }

                // Get the ratingId from last saved state
                ratingId = lastState.ratingId;
            }

            // Without a rating id there is nothing to update, so an unlike is dropped and a like
            // creates a new rating through postRating.
            boolean isFirstPost = (ratingId == null);
            if (isFirstPost && !like) {
                logFinish("First post should not dislike");
                return null;
            }

            Result<LikeState> result;
            try {
                JsonHttpClient authClient = JsonHttpClientFactory.get(8);
                ICookieManager cookieMgr = HomerunAccountManager.getInstance().getCookieManager();
                cookieMgr.ensureCookiesValidate();
                authClient.setCookies(cookieMgr.getCookies());

                // A crumb is fetched first and URL-encoded, because both write requests pass it as
                // a query parameter.
                String rawCrumb = authClient.getRaw("/v1/curation/getcrumb");
                String cookie = URLEncoder.encode(rawCrumb, "UTF-8");
                String reqUrl;

                JSONObject rateJson;
                if (isFirstPost) {
                    rateJson = postRating(authClient, targetId, cookie, like);
                } else {
                    // An existing rating is updated with PUT, which sets rating1 to 1 for a like
                    // or 0 for an unlike.
                    int rate = (like ? 1 : 0);
                    String postJson = String.format(Locale.US,
                            "{\"ratingValues\":{\"rating1\":%d}}", rate);

                    reqUrl = String.format(
                            "/v1/api/midas/ratings/%s?applicationId=106&crumb=%s",
                            ratingId, cookie);
                    String response = authClient.putJson(reqUrl, postJson);
                    rateJson = new JSONObject(response);
                }

                ratingId = rateJson.getString("id");
                // The count changes only when the direction differs from the request's original
                // state. Example: count 7, not liked, with like true becomes 8.
                if (state.isLike && !like) {
                    count--;
                } else if (!state.isLike && like) {
                    count++;
                }

                updatedLikeState = new LikeState(targetId, ratingId, like, count);
                likeStateCache.put(targetId, updatedLikeState);
                result = Result.createSuccessResult("Like", updatedLikeState);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                result = Result.createFailureResult("Like", throwable.getMessage());
            }

            if (callback != null) {
                final Callback<LikeState> resultCallback = callback;
                final Result<LikeState> finalResult = result;
                // The callback is delivered on the main thread through its Looper, not on the
                // executor thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> resultCallback.onResult(finalResult));
            }
            logFinish("DONE");

            return updatedLikeState;
        }

        /**
         * Every return path of call ends here, which frees the target's slot in pendingTasks if
         * the slot still holds this task.
         */
        public final void logFinish(String reason) {
            NewsLog.d(TAG, "Finish task [" + state.targetId + "]:" + like + " - " + reason);
            PendingLikeTask pending = pendingTasks.get(state.targetId);
            if (pending != null && pending.future == future) {
                pendingTasks.remove(state.targetId, pending);
            }
        }

        @NonNull
        public final JSONObject postRating(JsonHttpClient authClient, String targetId,
                                           String cookie, boolean isLike) throws Throwable {
            // The device's local address is sent in the ipAddresses field of the new rating.
            String publicIP = ConnectivityUtil.getLocalIpAddress();
            int ratingInt = isLike ? 1 : 0;

            // Locale.US keeps the %d value in ASCII digits.
            String postJson = String.format(Locale.US, "{" +
                            "\"applicationId\":\"106\"," +
                            "\"targetType\":2000," +
                            "\"targetId\":\"%s\"," +
                            "\"ipAddresses\":[\"%s\"]," +
                            "\"ratingValues\":{\"rating1\":%d}" +
                            "}",
                    targetId, publicIP, ratingInt);
            String reqUrl = String.format("/v1/api/midas/ratings?crumb=%s", cookie);
            String response = authClient.postJson(reqUrl, postJson);
            return new JSONObject(response);
        }
    }

    /**
     * Immutable snapshot of one target's like state. The timestamp is taken from elapsedRealtime
     * at construction and drives the cache's one-minute expiry.
     */
    public static class LikeState {
        public final String targetId;
        @Nullable
        public final String ratingId;
        public final boolean isLike;
        public final int count;
        public final long timestamp;

        public LikeState(String targetId, @Nullable String ratingId, boolean isLike, int count) {
            this.targetId = targetId;
            this.ratingId = ratingId;
            this.isLike = isLike;
            this.count = count;
            timestamp = SystemClock.elapsedRealtime();
        }

        @Override
        public String toString() {
            return "LikeState{" +
                    "targetId='" + targetId + '\'' +
                    ", ratingId='" + ratingId + '\'' +
                    ", isLike=" + isLike +
                    ", count=" + count +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }
}
