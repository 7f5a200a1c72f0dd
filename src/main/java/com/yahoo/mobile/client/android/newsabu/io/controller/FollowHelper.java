package com.yahoo.mobile.client.android.newsabu.io.controller;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.FollowQueryRequest;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.FollowStateObserver;
import com.yahoo.mobile.common.callbacktask.Callback;
import com.yahoo.mobile.common.callbacktask.CallbackTask;
import com.yahoo.mobile.common.callbacktask.Result;
import com.yahoo.mobile.common.http.NameValuePair;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The helper class for following actions
 */
public class FollowHelper implements HomerunAccountManager.AccountStateListener {
    private static final String TAG = "FollowHelper";
    /**
     * One minute in milliseconds (1 * 60 * 1000 = 60,000). A cached follow state stays fresh for
     * this long after it was last confirmed.
     */
    private static final long TIME_UPDATE_MILI = 1 * 60 * 1000;

    public static final String TYPE_CAP_TERM = "cap-term";
    public static final String TYPE_CONTENT_PROVIDER = "content-provider";
    public static final String TYPE_UCARD_AUTHOR = "ucard-author";
    public static final String TYPE_CHANNEL = "tv-channel";

    /**
     * Following type permitted
     */
    @StringDef({TYPE_CAP_TERM,
            TYPE_CONTENT_PROVIDER,
            TYPE_UCARD_AUTHOR,
            TYPE_CHANNEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * The interface for listening follow state changed
     */
    public interface FollowStateListener {
        void onFollowChanged(List<String> followed, List<String> unfollowed);
    }

    /**
     * The interface for listening the request callback from requestFollow and requestUnFollow
     */
    public interface RequestCallback {
        void onSuccess(String uuid, boolean followed);

        void onFail(String uuid);
    }

    /**
     * The entity for follow state changed
     */
    public static class Info implements FollowStateObserver {
        /**
         * Holds the expiry instant on the SystemClock.elapsedRealtime() clock, not the time of the
         * update. A value of 0, set on logout, makes the entry expired at once.
         */
        private String uuid;
        private boolean follow;
        private long timestamp;

        @Override
        public boolean isFollow() {
            return follow;
        }

        @Override
        public String getObservingId() {
            return uuid;
        }

        @Override
        public void setFollow(boolean state) {
            this.follow = state;
        }
    }

    /**
     * Lazily created singleton. release() clears it, so the next getInstance builds a new helper
     * with empty caches and registers the receivers again.
     */
    private static FollowHelper instance;
    private Context context;
    private Map<String, Info> uuidInfoMap;
    private StreamController streamController;
    private LocalBroadcastManager broadcastManager;
    /**
     * A Handler built without a Looper binds to the thread that constructs the helper, so that
     * thread must have a Looper. Batched status queries run there.
     */
    private Handler handler = new Handler();
    /**
     * Uuids waiting for the next batched flush. addStatusRequest keeps this list free of
     * duplicates.
     */
    private List<String> queryStatusList = new LinkedList<>();

    private List<FollowStateListener> stateListeners;
    private Map<String, List<RequestCallback>> requestCallbacksMap;

    /**
     * Holds at most 50 ids, because LruCache counts one per entry by default. The least recently
     * used count is evicted first.
     */
    private LruCache<String, Integer> countCache = new LruCache<>(50);

    private BroadcastReceiver followUnFollowRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listeners left, the helper tears itself down instead of handling the result.
            // Pending RequestCallbacks are then never invoked.
            if (stateListeners.size() == 0) {
                release();
                return;
            }

            String action = intent.getAction();
            String targetUuid = intent.getStringExtra("key_content_uuid");

            if (targetUuid == null) {
                return;
            }

            // Removed before dispatch so each callback fires once. A later requestFollow or
            // requestUnFollow for this uuid sends a new request.
            List<RequestCallback> requestCallbacks = requestCallbacksMap.remove(targetUuid);

            // Only the two success actions update state. Every other registered action is treated
            // as a failure.
            if ("com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_FOLLOW_SUCCESS".equals(action)
                    || "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_SUCCESS".equals(action)) {
                boolean addFollow = "com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_FOLLOW_SUCCESS"
                        .equals(action);
                // call callback
                if (requestCallbacks != null && requestCallbacks.size() > 0) {
                    for (RequestCallback callback : requestCallbacks) {
                        callback.onSuccess(targetUuid, addFollow);
                    }
                }

                Info info = uuidInfoMap.get(targetUuid);

                if (info == null) {
                    info = new Info();
                    info.uuid = targetUuid;
                    uuidInfoMap.put(targetUuid, info);
                }

                info.follow = addFollow;
                // Expiry is one minute from now. At elapsedRealtime 10,000 the entry stays fresh
                // until 70,000.
                info.timestamp = SystemClock.elapsedRealtime() + TIME_UPDATE_MILI;

                List<String> uuids = new ArrayList<>();
                uuids.add(targetUuid);

                // The side that did not change is passed as null, so listeners must accept null
                // lists.
                if (addFollow) {
                    notifyListeners(uuids, null);
                } else {
                    notifyListeners(null, uuids);
                }
            } else {
                // A failure leaves uuidInfoMap untouched and does not notify state listeners.
                if (requestCallbacks != null && requestCallbacks.size() > 0) {
                    for (RequestCallback callback : requestCallbacks) {
                        callback.onFail(targetUuid);
                    }
                }
            }
        }
    };

    private BroadcastReceiver queryFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (stateListeners.size() == 0) {
                release();
                return;
            }


            String action = intent.getAction();

            // The failure action is registered but gets no handling beyond the listener check
            // above.
            if ("com.yahoo.mobile.client.android.newstw.action.ACTION_QUERY_FOLLOW_STATUS_SUCCESS".equals(action)) {
                List<String> followed = intent.getStringArrayListExtra("key_followed");
                List<String> unfollowed = intent.getStringArrayListExtra("key_unfollowed");

                // If either list is missing, the whole helper is released, not just this result
                // ignored.
                if (followed == null || unfollowed == null) {
                    release();
                    return;
                }

                Info info;
                List<String> addedUuids = new ArrayList<>();
                List<String> removeUuids = new ArrayList<>();

                for (String following : followed) {
                    info = uuidInfoMap.get(following);

                    // Only uuids whose state actually changed are reported. Every uuid returned by
                    // the query still gets its expiry pushed forward.
                    if (info == null || !info.follow) {
                        if (info == null) {
                            info = new Info();
                            info.uuid = following;
                            uuidInfoMap.put(following, info);
                        }

                        info.follow = true;
                        addedUuids.add(following);
                    }
                    info.timestamp = SystemClock.elapsedRealtime() + TIME_UPDATE_MILI;
                }

                for (String following : unfollowed) {
                    info = uuidInfoMap.get(following);

                    if (info == null || info.follow) {
                        if (info == null) {
                            info = new Info();
                            info.uuid = following;
                            uuidInfoMap.put(following, info);
                        }

                        info.follow = false;
                        removeUuids.add(following);
                    }
                    info.timestamp = SystemClock.elapsedRealtime() + TIME_UPDATE_MILI;
                }

                // Listeners are notified even when both lists are empty.
                notifyListeners(addedUuids, removeUuids);
            }
        }
    };
    /**
     * Non-null while a flush is scheduled. This keeps at most one delayed query pending at a time.
     */
    private Runnable queryChannelsRunnable;

    public static FollowHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FollowHelper(context);
        }

        return instance;
    }

    private FollowHelper(Context context) {
        // The application context is kept, so this long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
        this.broadcastManager = LocalBroadcastManager.getInstance(this.context);
        // A concurrent map, because it may be read from more than one thread.
        this.uuidInfoMap = new ConcurrentHashMap<>();
        this.streamController = StreamControllerFactory.getStreamController();
        this.stateListeners = new LinkedList<>();
        this.requestCallbacksMap = new HashMap<>();

        // release() undoes both of these registrations.
        HomerunAccountManager.getInstance().addListener(this);
        registerReceivers();
    }

    private void notifyListeners(List<String> followed, List<String> unfollowed) {
        for (FollowStateListener listener : stateListeners) {
            listener.onFollowChanged(followed, unfollowed);
        }
    }

    /**
     * The first call schedules a flush 300 ms later. Calls within that window only add uuids, so
     * they share one queryFollowStatus request.
     */
    private void addStatusRequest(List<String> uuids) {
        for (String uuid : uuids) {
            if (!queryStatusList.contains(uuid)) {
                queryStatusList.add(uuid);
            }
        }

        if (queryChannelsRunnable == null) {
            queryChannelsRunnable = new Runnable() {
                @Override
                public void run() {
                    if (queryStatusList.size() > 0) {
                        streamController.queryFollowStatus(queryStatusList);
                        // The list is replaced rather than cleared, so the list handed to
                        // queryFollowStatus is not changed afterwards.
                        queryStatusList = new LinkedList<>();
                    }

                    queryChannelsRunnable = null;
                }
            };
            handler.postDelayed(queryChannelsRunnable, 300);
        }
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_FOLLOW_SUCCESS");
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_FOLLOW_FAILURE");
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_SUCCESS");
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_FAILURE");
        broadcastManager.registerReceiver(followUnFollowRequestReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_QUERY_FOLLOW_STATUS_SUCCESS");
        filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_QUERY_FOLLOW_STATUS_FAILURE");
        broadcastManager.registerReceiver(queryFollowReceiver, filter);
    }

    /**
     * After this, this object gets no broadcasts or account events. A flush that is already
     * scheduled still runs.
     */
    private void release() {
        HomerunAccountManager.getInstance().removeListener(this);
        unRegisterReceivers();
        FollowHelper.instance = null;
    }

    private void unRegisterReceivers() {
        broadcastManager.unregisterReceiver(followUnFollowRequestReceiver);
        broadcastManager.unregisterReceiver(queryFollowReceiver);
    }

    /**
     * Add the stateListener. If it is already registered, it is moved to the end of the list.
     */
    public void addStateListener(FollowStateListener stateListener) {
        // Removing first prevents duplicate registrations; re-adding moves the listener to the
        // end.
        stateListeners.remove(stateListener);
        stateListeners.add(stateListener);
    }

    /**
     * Get follower count of certain id from caching. It will NOT request new update.
     *
     * @param id follower's id.
     * @return the follower count. -1 if no cached or invalid input.
     */
    public int getFollowerCount(String id) {
        // Covers both null and empty ids.
        if (StringUtils.isEmpty(id)) {
            return -1;
        }
        Integer followerCount = countCache.get(id);
        return followerCount != null ? followerCount : -1;
    }

    /**
     * Implementation for AccountStateListener. Re-queries the follow state of all items
     * in uuidInfoMap.
     *
     * @param credential user's credential.
     */
    @Override
    public void onLogin(String credential) {
        // Re-queries every known uuid in a single direct call, without the 300 ms batching.
        List<String> uuids = new ArrayList<>(uuidInfoMap.keySet());
        streamController.queryFollowStatus(uuids);
    }

    /**
     * Implementation for AccountStateListener. The follow state will be reset and
     * the listeners notified for all items in uuidInfoMap.
     */
    @Override
    public void onLogout() {
        // Bound to the main looper, where the broadcast receivers also run, so the reset and the
        // notification happen on that thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final List<String> unfollows = new ArrayList<>();

                        for (Info info : uuidInfoMap.values()) {
                            info.follow = false;
                            info.timestamp = 0;
                            unfollows.add(info.uuid);
                        }

                        notifyListeners(null, unfollows);
                    }
                });
            }
        });
    }

    /**
     * Query the follow state. The uuid will be put in the queryStatusList if it's not in
     * uuidInfoMap or its follow state has expired. The queryStatusList will be
     * flushed after a 300 milliseconds delay by calling
     * {@link com.yahoo.mobile.client.android.newsabu.io.controller.StreamController#queryFollowStatus}.
     *
     * @param uuid the target id to query
     * @return The cached {@link Info} of the uuid, or null if it is not cached or the user
     * is not logged in.
     */
    public Info queryStatus(String uuid) {
        // When logged out, nothing is looked up or requested.
        if (!HomerunAccountManager.getInstance().isUserLoggedIn()) {
            return null;
        }

        Info info = uuidInfoMap.get(uuid);

        // An entry whose expiry instant has passed is re-queued but still returned with its old
        // state.
        if (info == null || info.timestamp < SystemClock.elapsedRealtime()) {
            List<String> uuids = new ArrayList<>();
            uuids.add(uuid);
            addStatusRequest(uuids);
        }

        return info;
    }

    /**
     * Query the follow state, it is the batch API of {@link #queryStatus(String)}.
     * If uuidInfoMap is empty, all uuids are queried at once. Otherwise a uuid will be put in the
     * queryStatusList if it's not in uuidInfoMap or its follow state has expired. The
     * queryStatusList will be flushed after a 300 milliseconds delay by calling
     * {@link com.yahoo.mobile.client.android.newsabu.io.controller.StreamController#queryFollowStatus}.
     *
     * @param uuids the target id to query
     * @return The list containing the cached {@link Info} of uuids which hit the uuidInfoMap
     * cache. An empty list if none is cached or the user is not logged in.
     */
    public List<Info> queryStatus(List<String> uuids) {
        List<Info> infos = new ArrayList<>();
        if (!HomerunAccountManager.getInstance().isUserLoggedIn()) {
            return infos;
        }

        // With an empty cache, every uuid is queried immediately, bypassing queryStatusList and
        // the delay.
        if (uuidInfoMap.size() == 0) {
            streamController.queryFollowStatus(uuids);
        } else {
            Info info;
            List<String> requestIds = new ArrayList<>();
            long currentTime = SystemClock.elapsedRealtime();

            for (String id : uuids) {
                info = uuidInfoMap.get(id);

                if (info == null) {
                    requestIds.add(id);
                } else {
                    // Expired entries are both returned, with stale state, and re-queued.
                    if (currentTime > info.timestamp) {
                        requestIds.add(id);
                    }
                    infos.add(info);
                }
            }

            // May be empty. A flush is still scheduled but sends nothing if no uuids are pending.
            addStatusRequest(requestIds);
        }

        return infos;
    }

    /**
     * Update the follower count to follower count caching. If count < 0 or invalid id, the
     * caching won't be updated.
     *
     * @param id    follower's id.
     * @param count the total follower count.
     */
    public void updateFollowerCount(String id, int count) {
        // A count of 0 is cached; negative counts and empty ids are ignored.
        if (!StringUtils.isEmpty(id) && count >= 0) {
            countCache.put(id, count);
        }
    }

    /**
     * Remove the stateListener. The helper is released when no listener remains.
     */
    public void removeStateListener(FollowStateListener stateListener) {
        // Removing the last listener releases the helper, so callers must use getInstance again
        // afterwards.
        stateListeners.remove(stateListener);
        if (stateListeners.size() == 0) {
            release();
        }
    }

    /**
     * Request the follower count from network. It will also cache the result in {@link #countCache}.
     * <br>
     * To acquire the cached follower count, please use:
     * {@link com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper#getFollowerCount(String)}
     *
     * @param id     target follower id
     * @param result the callback to listen if the count is retrieved or failure.
     */
    @SuppressLint("StaticFieldLeak")
    public void getFollowerCount(@NonNull final String id, Callback<Integer> result) {
        new CallbackTask<Integer>("getFollowerCount", result) {
            private static final String URI_FOLLOWS_COUNT = "/v1/follows/count";

            @Override
            public Result<Integer> doInBackground() throws Throwable {
                List<NameValuePair> urlParams = new ArrayList<>();
                urlParams.add(new NameValuePair("id", id));

                FollowQueryRequest request = new FollowQueryRequest(
                        URI_FOLLOWS_COUNT, urlParams, 1);

                // Expects the response shape following_count.result[0].count. A missing key makes
                // the JSON call throw out of doInBackground.
                int count = request.responseData().getJSONObject("following_count")
                        .getJSONArray("result").getJSONObject(0).getInt("count");
                // Also fills the cache that getFollowerCount(String) reads, from the background
                // thread.
                updateFollowerCount(id, count);

                return resultSuccess(count);
            }
        }.execute();
    }

    /**
     * Request the user to follow. The callback is notified with onSuccess() if followed
     * or onFail() if the follow failed.
     *
     * @param uuid     the target id to follow
     * @param type     the type of uuid, like {@link com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper#TYPE_CAP_TERM},
     *                 {@link com.yahoo.mobile.client.android.newsabu.io.controller.FollowHelper#TYPE_CONTENT_PROVIDER}, etc
     * @param extId    optional extra id for the request
     * @param callback the callback for the request result
     */
    public void requestFollow(String uuid, @Type String type, @Nullable String extId, RequestCallback callback) {
        // Only the first request for a uuid reaches the network; later calls attach a callback and
        // their type and extId are ignored. Follow and unfollow share this map, so an unfollow
        // made while a follow is pending is not sent and gets the follow's result.
        List<RequestCallback> callbacks = requestCallbacksMap.get(uuid);

        if (callbacks == null) {
            callbacks = new ArrayList<>();
            streamController.addFollow(uuid, type, extId);
            requestCallbacksMap.put(uuid, callbacks);
        }

        callbacks.add(callback);
    }

    /**
     * Request the user to follow a channel. The callback is notified with onSuccess() if followed
     * or onFail() if the follow failed.
     *
     * @param uuid     the target id to follow
     * @param callback the callback for the request result
     */
    public void requestFollowChannel(String uuid, RequestCallback callback) {
        // A channel follow always uses TYPE_CHANNEL with no extra id.
        requestFollow(uuid, TYPE_CHANNEL, null, callback);
    }

    /**
     * Request the user to unfollow. The callback is notified with onSuccess() if unfollowed
     * or onFail() if the unfollow failed.
     *
     * @param uuid     the target observingId to unfollow
     * @param callback the callback for the request result
     */
    public void requestUnFollow(String uuid, RequestCallback callback) {
        // Shares the pending map with requestFollow. If any request for this uuid is outstanding,
        // no removeFollow is sent and the callback waits for that result.
        List<RequestCallback> callbacks = requestCallbacksMap.get(uuid);

        if (callbacks == null) {
            callbacks = new ArrayList<>();
            streamController.removeFollow(uuid);
            requestCallbacksMap.put(uuid, callbacks);
        }

        callbacks.add(callback);
    }
}
