/*
 * Carries out follow requests delivered as intents. It can add or remove a follow, remove follows
 * in a batch, change a follow's subscription flag, query follow status, and fetch paged lists of
 * followed TV channels, content providers and cap terms. Before dispatching, it hashes the
 * intent's user and wipes the locally stored follow tables when that hash differs from the one
 * kept in preferences. Each write first fetches a crumb and sends it as a request parameter, then
 * counts as a success only if the server's first result carries an "id". Fetches parse a
 * FollowFeed subtype and store each page through the shared StreamProviderHelper. Results go out
 * as local SUCCESS or FAILURE broadcasts.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import app.strings.StringHelper;
import app.strings.UriBuilders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.BookmarksRequest;
import com.yahoo.mobile.client.android.newsabu.io.request.FollowQueryRequest;
import com.yahoo.mobile.client.android.newsabu.io.request.FollowRequest;
import com.yahoo.mobile.client.android.newsabu.io.request.Request;
import com.yahoo.mobile.client.android.newsabu.model.FollowStatus;
import com.yahoo.mobile.client.android.newsabu.model.content.FollowFeed;
import com.yahoo.mobile.client.android.newsabu.model.content.FollowFeedProvider;
import com.yahoo.mobile.client.android.newsabu.model.content.FollowFeedTag;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.DeviceUtils;
import com.yahoo.mobile.common.util.JsonUtils;
import com.yahoo.mobile.common.util.NewsLog;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one StreamProviderHelper for the local follow tables. The only other state is the
 * last-visit time in SharedStore and the user hash in the "follows" preferences.
 */
public class FollowsProcessor extends Processor {

    private static final String TAG = FollowsProcessor.class.getSimpleName();

    /**
     * Sent as the "type" filter only by handleFetch, so the main follow list asks the search
     * endpoint for TV-channel follows only.
     */
    private static final String TYPE_TV = "tv-channel";

    private static final String URI_CRUMB = "/v1/curation/getcrumb";
    private static final String URI_FOLLOWS = "/v1/curation/user/follows";
    /**
     * Has a trailing slash because sendRemove joins the content id onto it to build a per-item
     * delete path.
     */
    private static final String URI_FOLLOWS_DELETE = "/v1/curation/user/follows/";
    /**
     * Same path as URI_FOLLOWS. The batch delete differs only in its parameters and the extra
     * argument given to FollowRequest.
     */
    private static final String URI_FOLLOWS_BATCH_DELETE = "/v1/curation/user/follows";
    private static final String URI_FOLLOWS_QUERY = "/v1/user/follows/confirmation";
    /**
     * Same path as URI_FOLLOWS again. The update differs only in its body and the extra argument
     * given to FollowRequest.
     */
    private static final String URI_FOLLOWS_UPDATE = "/v1/curation/user/follows";
    private static final String URI_FOLLOWS_SEARCH = "/v1/user/follows/search";
    private static final String URI_FOLLOWS_PROVIDER = "/v1/user/follows/list/content_provider";
    private static final String URI_FOLLOWS_TAG = "/v1/user/follows/list/cap_term";

    /**
     * Private preferences file holding the SHA-256 hex of the last user processed, so a change of
     * account can be detected across restarts.
     */
    private static final String PREF_NAME = "follows";
    private static final String PREF_KEY_USER = "user";

    /**
     * Page size for all three fetches, and also the end-of-list test. At offset 30, a page of 12
     * items gives key_is_end true and key_next_offset 45. A full page of 15 gives key_is_end
     * false.
     */
    private static final int FETCH_DEFAULT_COUNT = 15;
    /**
     * Sent as "max_video_unseen" by handleFetch only.
     */
    private static final int MAX_VIDEO_UNSEEN = 0;

    /**
     * Obtained once in the constructor. Every handler and clearDatabase write through this same
     * instance.
     */
    private final StreamProviderHelper streamProvider;

    public FollowsProcessor() {
        streamProvider = ContentProviderFactory.getContentProvider();
    }

    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        String action = intent.getAction();
        String user = intent.getStringExtra("key_user");
        // An empty or missing user is accepted only for the provider and tag fetches. Any other
        // action without a user is logged and returns -1 without sending a broadcast.
        if (StringUtils.isEmpty(user)) {
            if (!"com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER".equals(action) &&
                !"com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG".equals(action)) {
                NewsLog.e(TAG, "invalid request " + action +
                               " - no user");
                return -1;
            }
        } else {
            // Runs before dispatch, so a change of user clears the old user's tables before any
            // new data is written to them.
            processUser(context, user);
        }

        // Actions are matched by exact string. An action matching none of these branches falls
        // through to -1 with no broadcast.
        if ("com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_FOLLOW".equals(action)) {
            return handleAdd(context, intent);
        } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW".equals(action)) {
            return handleRemove(context, intent);
        } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH".equals(action) ||
                "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_PROVIDER_BATCH".equals(action) ||
                "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_TAG_BATCH".equals(action)) {
            return handleBatchRemove(context, intent);
        } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW".equals(action)) {
            return handleFetch(context, intent);
        } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_QUERY_FOLLOW_STATUS".equals(action)) {
            return handleQueryStatus(context, intent);
        } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_FOLLOW".equals(action)) {
            return handleUpdate(context, intent);
        } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER".equals(action)) {
            // The provider and tag fetch results are not returned. Both branches reach the final
            // -1 whatever the outcome; their outcome reaches listeners only through the broadcast.
            handleFetchProvider(context, intent);
        } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG".equals(action)) {
            handleFetchTag(context, intent);
        }

        return -1;
    }

    /**
     * Static, with the helper passed in, so it can be called without a processor instance.
     * Resetting last_visit_time to 0 means the next handleFetch sends last_visiting_time=0. The
     * three follow tables are then emptied.
     */
    public static void clearDatabase(StreamProviderHelper streamProvider) {
        //Reset last visit time
        SharedStore store = SharedStore.getInstance();
        store.setLong("last_visit_time", 0L);

        streamProvider.clearFollows();
        streamProvider.clearFollowProvider();
        streamProvider.clearFollowTag();
    }

    /**
     * Returns the raw response body of a GET on the crumb endpoint, or null on any exception.
     * Every write method treats null as failure and sends no follow request.
     */
    private String getCrumb() {
        String crumb = null;
        try {
            BookmarksRequest crumbReq = new BookmarksRequest(URI_CRUMB, null, BookmarksRequest.GET);
            crumb = crumbReq.getResponse();
        } catch (Exception e) {
            NewsLog.e(TAG, String.format("Unable to get crumb due to: %s", e.getMessage()));
            e.printStackTrace();
        }
        return crumb;
    }

    /**
     * Broadcasts SUCCESS or FAILURE with key_content_uuid echoed, even when the id is null. A null
     * intent returns -1 without any broadcast.
     */
    private int handleAdd(Context context, Intent intent) {
        if (intent != null) {
            final String id = intent.getStringExtra("key_content_uuid");

            if (addFollow(intent)) {
                sendLocalBroadcast(context, "com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_FOLLOW_SUCCESS", id);
                return 0;
            } else {
                sendLocalBroadcast(context, "com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_FOLLOW_FAILURE", id);
            }
        }

        return -1;
    }

    /**
     * The reply action is chosen from the request action. For example,
     * ACTION_REMOVE_FOLLOW_TAG_BATCH gives ..._BATCH_TAG_SUCCESS or ..._BATCH_TAG_FAILURE. These
     * broadcasts carry no extras.
     */
    private int handleBatchRemove(Context context, Intent intent) {
        if (intent != null) {

            String action = intent.getAction();

            if (removeBookmarkBatch(context, intent)) {
                if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH".equals(action)) {
                    sendLocalBroadcast(context,
                            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_SUCCESS");
                } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_PROVIDER_BATCH".equals(action)) {
                    sendLocalBroadcast(context,
                            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_PROVIDER_SUCCESS");
                } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_TAG_BATCH".equals(action)) {
                    sendLocalBroadcast(context,
                            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_TAG_SUCCESS");
                }
                return 0;
            } else {
                if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH".equals(action)) {
                    sendLocalBroadcast(context,
                            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_FAILURE");
                } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_PROVIDER_BATCH".equals(action)) {
                    sendLocalBroadcast(context,
                            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_PROVIDER_FAILURE");
                } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_TAG_BATCH".equals(action)) {
                    sendLocalBroadcast(context,
                            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_TAG_FAILURE");
                }
            }
        }

        return -1;
    }

    private int handleFetch(Context context, Intent intent) {
        // A missing key_offset means 0, which is treated as the first page and replaces the stored
        // list.
        int offset = intent.getIntExtra("key_offset", 0);

        List<NameValuePair> params = Processor.getBasicParams();
        params.add(new NameValuePair("offset", String.valueOf(offset)));
        params.add(new NameValuePair("count", String.valueOf(FETCH_DEFAULT_COUNT)));
        params.add(new NameValuePair("type", TYPE_TV));
        params.add(new NameValuePair("order", "desc"));
        params.add(new NameValuePair("max_video_unseen", String.valueOf(MAX_VIDEO_UNSEEN)));

        SharedStore store = SharedStore.getInstance();
        // Reads the stored last-visit time. It is 0 when the value was never set or after
        // clearDatabase reset it.
        params.add(new NameValuePair("last_visiting_time", String.valueOf(
                store.getLong("last_visit_time", 0L))));

        Request request = new FollowQueryRequest(URI_FOLLOWS_SEARCH, params, 1);
        FollowFeed follow = null;
        try {
            follow = new FollowFeed();
            // fillData parses the response into the feed. Any exception from the request or the
            // parsing nulls the feed, which routes to the failure broadcast.
            request.fillData(follow);
        } catch (Exception e) {
            NewsLog.e(TAG, StringHelper.newBuilder("Unable to fetch follow list because of ")
                    .append(e.getMessage()).toString());
            e.printStackTrace();
            follow = null;
        }

        // A feed whose list is null also counts as failure, so the table is left untouched.
        if (follow != null && follow.getFollows() != null) {
            //store this list
            if (offset == 0) {//empty DB and get new following list
                streamProvider.clearFollows();
            }
            streamProvider.putFollows(follow.getFollows());

            Intent succInt = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_SUCCESS");
            succInt.putExtra("key_offset", offset);
            // The parsed feed object itself is sent as key_data, next to the paging values, so
            // receivers need not reread the table.
            succInt.putExtra("key_data", follow);
            succInt.putExtra("key_is_end", follow.getFollows().size() < FETCH_DEFAULT_COUNT);
            succInt.putExtra("key_next_offset", offset + FETCH_DEFAULT_COUNT);
            LocalBroadcastManager.getInstance(context).sendBroadcast(succInt);
            return 0;
        } else {
            sendLocalBroadcast(context, "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_FAILURE");
        }

        return -1;
    }

    /**
     * Same flow as handleFetch, but it uses FollowFeedProvider and its own table, and sends only
     * offset and count beyond the basic parameters.
     */
    private int handleFetchProvider(Context context, Intent intent) {
        int offset = intent.getIntExtra("key_offset", 0);

        List<NameValuePair> params = Processor.getBasicParams();
        params.add(new NameValuePair("offset", String.valueOf(offset)));
        params.add(new NameValuePair("count", String.valueOf(FETCH_DEFAULT_COUNT)));
        Request request = new FollowQueryRequest(URI_FOLLOWS_PROVIDER, params, 1);
        FollowFeed follow = null;
        try {
            follow = new FollowFeedProvider();
            request.fillData(follow);
        } catch (Exception e) {
            NewsLog.e(TAG, StringHelper.newBuilder("Unable to fetch follow provider because of ")
                    .append(e.getMessage()).toString());
            follow = null;
        }

        if (follow != null && follow.getFollows() != null) {
            //store this list
            if (offset == 0) {//empty DB and get new following list
                streamProvider.clearFollowProvider();
            }
            streamProvider.putFollowProvider(follow.getFollows());

            Intent succInt = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER_SUCCESS");
            succInt.putExtra("key_offset", offset);
            succInt.putExtra("key_data", follow);
            succInt.putExtra("key_is_end", follow.getFollows().size() < FETCH_DEFAULT_COUNT);
            succInt.putExtra("key_next_offset", offset + FETCH_DEFAULT_COUNT);
            LocalBroadcastManager.getInstance(context).sendBroadcast(succInt);
            return 0;
        } else {
            sendLocalBroadcast(context,
                    "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER_FAILURE");
        }

        return -1;
    }

    /**
     * Same flow as handleFetchProvider, but it uses the cap-term endpoint, FollowFeedTag and the
     * tag table.
     */
    private int handleFetchTag(Context context, Intent intent) {
        int offset = intent.getIntExtra("key_offset", 0);

        List<NameValuePair> params = Processor.getBasicParams();
        params.add(new NameValuePair("offset", String.valueOf(offset)));
        params.add(new NameValuePair("count", String.valueOf(FETCH_DEFAULT_COUNT)));
        Request request = new FollowQueryRequest(URI_FOLLOWS_TAG, params, 1);
        FollowFeed follow = null;
        try {
            follow = new FollowFeedTag();
            request.fillData(follow);
        } catch (Exception e) {
            NewsLog.e(TAG, StringHelper.newBuilder("Unable to fetch follow provider because of ")
                    .append(e.getMessage()).toString());
            follow = null;
        }

        if (follow != null && follow.getFollows() != null) {
            //store this list
            if (offset == 0) {//empty DB and get new following list
                streamProvider.clearFollowTag();
            }
            streamProvider.putFollowTag(follow.getFollows());

            Intent succInt = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG_SUCCESS");
            succInt.putExtra("key_offset", offset);
            succInt.putExtra("key_data", follow);
            succInt.putExtra("key_is_end", follow.getFollows().size() < FETCH_DEFAULT_COUNT);
            succInt.putExtra("key_next_offset", offset + FETCH_DEFAULT_COUNT);
            LocalBroadcastManager.getInstance(context).sendBroadcast(succInt);
            return 0;
        } else {
            sendLocalBroadcast(context,
                    "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG_FAILURE");
        }

        return -1;
    }

    /**
     * Sends the content id, even if null, with no network check. On success, the broadcast carries
     * the followed and unfollowed id lists parsed into FollowStatus. Any request or parse
     * exception gives the failure broadcast.
     */
    private int handleQueryStatus(Context context, Intent intent) {
        final String id = intent.getStringExtra("key_content_uuid");

        List<NameValuePair> params = Processor.getBasicParams();
        params.add(new NameValuePair("id", id));
        Request request = new FollowQueryRequest(URI_FOLLOWS_QUERY, params, 1);
        FollowStatus follow = null;
        try {
            follow = new FollowStatus();
            request.fillData(follow);
        } catch (Exception e) {
            NewsLog.e(TAG, StringHelper.newBuilder("Unable to fetch follow list because of ")
                    .append(e.getMessage()).toString());
            e.printStackTrace();
            follow = null;
        }

        Intent callback = null;

        if (follow != null) {
            callback = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_QUERY_FOLLOW_STATUS_SUCCESS");
            callback.putStringArrayListExtra("key_followed", follow.getFollowList());
            callback.putStringArrayListExtra("key_unfollowed", follow.getUnFollowList());

            LocalBroadcastManager.getInstance(context).sendBroadcast(callback);
            return 0;
        } else {
            callback = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_QUERY_FOLLOW_STATUS_FAILURE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(callback);
        }

        return -1;
    }

    /**
     * Broadcasts SUCCESS or FAILURE with the content id echoed. A null intent returns -1 without
     * any broadcast.
     */
    private int handleRemove(Context context, Intent intent) {
        if (intent != null) {
            final String id = intent.getStringExtra("key_content_uuid");

            if (removeBookmark(context, intent)) {
                sendLocalBroadcast(context, "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_SUCCESS", id);
                return 0;
            } else {
                sendLocalBroadcast(context, "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_FAILURE", id);
            }

        }

        return -1;
    }

    /**
     * Needs a non-empty id and a connected network; otherwise it fails without a request.
     */
    private int handleUpdate(Context context, Intent intent) {
        final String id = intent.getStringExtra("key_content_uuid");
        final String title = intent.getStringExtra("key_content_title");
        final boolean isSubscribed = intent.getBooleanExtra("key_is_subscribed", false);

        boolean success = false;

        if (!StringUtils.isEmpty(id)) {
            if (DeviceUtils.isNetworkConnected(context)) {
                success = sendUpdate(id, isSubscribed);
            }
        }

        if (success) {
            // The local row changes only after the server confirms, so a failed request leaves the
            // stored subscription flag as it was.
            streamProvider.updateFollowSubscription(id, isSubscribed);
            sendLocalBroadcast(context, "com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_FOLLOW_SUCCESS",
                    id, title, isSubscribed);
            return 0;
        }

        // The failure broadcast echoes the same id, title and requested flag as the success one,
        // so receivers know which item and state the result refers to.
        sendLocalBroadcast(context, "com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_FOLLOW_FAILURE",
                id, title, isSubscribed);
        return -1;
    }

    /**
     * Checks the request before any network call. Id and type are required, and type "cap-term"
     * also requires key_cap_terms. For example, type "cap-term" with no term returns false without
     * a request. No connectivity check is made here.
     */
    private boolean addFollow(Intent intent) {
        boolean isOk = true;

        final String id = intent.getStringExtra("key_content_uuid");
        final String type = intent.getStringExtra("key_type");
        final String term = intent.getStringExtra("key_cap_terms");

        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(type)) {
            isOk = false;
        } else if ("cap-term".equals(type) && StringUtils.isEmpty(term)){
            isOk = false;
        } else {
            isOk = sendAdd(id, type, term);
        }

        return isOk;
    }

    /**
     * Expects a response shaped as insertedItem with an optional error and a result array. Any
     * non-null error means failure. Otherwise only the first result is checked for an "id". A
     * missing object or an empty array throws JSONException, which sendAdd catches as failure.
     */
    private boolean isAddFollowResultSuccess(JSONObject insertedItem) throws JSONException {
        JSONObject insertedItemObj = insertedItem.getJSONObject("insertedItem");
        String error = JsonUtils.getString(insertedItemObj, "error");

        if (error != null) {
            return false;
        }

        JSONArray result = insertedItemObj.getJSONArray("result");
        JSONObject resultObj = result.getJSONObject(0);
        return resultObj.has("id");
    }

    /**
     * The key is "deletedItem" for a single remove and "deletedItems" for a batch. Even in the
     * batch case, only the first result element decides success.
     */
    private boolean isRemoveFollowResultSuccess(JSONObject removedItem, String key) throws JSONException {
        JSONObject removedItemObj = removedItem.getJSONObject(key);
        String error = JsonUtils.getString(removedItemObj, "error");

        if (error != null) {
            return false;
        }

        JSONArray result = removedItemObj.getJSONArray("result");
        JSONObject resultObj = result.getJSONObject(0);
        return resultObj.has("id");
    }

    /**
     * Same check as the add and remove parsers, applied under "updatedItem".
     */
    private boolean isUpdateFollowResultSuccess(JSONObject updatedItem) throws JSONException {
        JSONObject updatedItemObj = updatedItem.getJSONObject("updatedItem");
        String error = JsonUtils.getString(updatedItemObj, "error");

        if (error != null) {
            return false;
        }

        JSONArray result = updatedItemObj.getJSONArray("result");
        JSONObject resultObj = result.getJSONObject(0);
        return resultObj.has("id");
    }

    private void processUser(Context context, String user) {
        // Only a hash of the user is stored. It is compared to the previous hash to detect an
        // account switch.
        String hashUser = sha256Hex(user);
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String preUser = pref.getString(PREF_KEY_USER, null);

        // The user is treated as new when no hash is stored or when a computed hash differs from
        // the stored one. With a stored hash but a null computed hash, nothing is cleared. For a
        // new user, all tables are cleared first, then the new hash is saved.
        boolean isNewUser = preUser == null || (hashUser != null && !preUser.equals(hashUser));

        if (isNewUser) {//need to clear all content
            clearDatabase(streamProvider);

            // apply() writes asynchronously. The in-memory value is updated right away, so the
            // next intent compares against the new hash.
            pref.edit().putString(PREF_KEY_USER, hashUser).apply();
        }
    }

    /**
     * An empty id or no network returns false before any crumb or delete request is made.
     */
    private boolean removeBookmark(Context context, Intent intent) {
        final String id = intent.getStringExtra("key_content_uuid");
        if (StringUtils.isEmpty(id)) {
            return false;
        }

        if (DeviceUtils.isNetworkConnected(context)) {
            return sendRemove(id);
        } else {
            return false;
        }
    }

    private boolean removeBookmarkBatch(Context context, Intent intent) {
        // Expects the ids as one comma-separated string, which sendBatchRemove splits.
        final String ids = intent.getStringExtra("key_content_ids");
        if (StringUtils.isEmpty(ids)) {
            return false;
        }

        if (DeviceUtils.isNetworkConnected(context)) {
            return sendBatchRemove(ids);
        } else {
            return false;
        }
    }

    private boolean sendAdd(String id, String type, String term) {
        JSONObject itemToAddJson = new JSONObject();

        try {
            itemToAddJson.put("id", id);
            itemToAddJson.put("type", type);
            // The region is always "AU" and new follows always start with is_subscribed false.
            // handleUpdate changes that flag later.
            itemToAddJson.put("region", "AU".toUpperCase());
            itemToAddJson.put("is_subscribed", false);

            // The term is attached only for cap-term follows, matching the extra check in
            // addFollow.
            if ("cap-term".equals(type)) {
                itemToAddJson.put("term", term);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Skips the request if a JSONException struck before any key was set, leaving the object
        // empty.
        if (itemToAddJson.length() > 0) {
            String crumb = getCrumb();

            if (crumb != null) {
                List<NameValuePair> params = Processor.getBasicParams();
                params.add(new NameValuePair("crumb", crumb));

                FollowRequest followReq = new FollowRequest(URI_FOLLOWS, params,
                        itemToAddJson);

                try {
                    JSONObject responseData = followReq.responseData();
                    boolean success = isAddFollowResultSuccess(responseData);

                    if (success) {
                        return true;
                    }

                } catch (Exception e) {
                    NewsLog.e(TAG, String.format("Unable to send add following item due to: %s", e.getMessage()));
                    e.printStackTrace();
                }

            }

        }

        return false;
    }

    private boolean sendRemove(String id) {
        String crumb = getCrumb();

        if (crumb != null) {
            List<NameValuePair> params = Processor.getBasicParams();
            params.add(new NameValuePair("crumb", crumb));

            NewsLog.d(TAG, "sendRemove "+id);

            // The id is joined onto the delete path, so each remove targets one item by URL
            // instead of by body.
            String path = UriBuilders.joinPath(URI_FOLLOWS_DELETE, id);
            FollowRequest followReq = new FollowRequest(path, params, 3);

            try {
                JSONObject responseData = followReq.responseData();
                // Success needs an "id" in the first element of deletedItem's result.
                boolean success = isRemoveFollowResultSuccess(responseData, "deletedItem");

                if (success) {
                    return true;
                }

            } catch (Exception e) {
                NewsLog.e(TAG, String.format("Unable to send remove following item due to: %s", e.getMessage()));
                e.printStackTrace();
            }
        }

        return false;
    }

    private boolean sendBatchRemove(String ids) {

        com.yahoo.mobile.client.android.newsabu.account.TaggedLogger.logConcatenated("sendBatchRemove ", ids, TAG);

        String crumb = getCrumb();
        // String.split on a non-empty string yields at least one element and drops trailing empty
        // strings. For example, "a,b," gives ["a","b"], while "a,,b" keeps an empty middle id.
        String[] separated = ids.split(",");
        if (crumb != null && separated.length > 0) {
            try {
                JSONArray idsJson = new JSONArray();
                for (String id: separated) {
                    idsJson.put(id);
                }

                if (idsJson.length() > 0) {
                    new JSONObject().put("id.json", idsJson);

                    List<NameValuePair> params = Processor.getBasicParams();
                    params.add(new NameValuePair("crumb", crumb));
                    // The ids go as one query parameter whose value is the JSON array text. For
                    // example, "a,b" becomes ["a","b"].
                    params.add(new NameValuePair("id.json", idsJson.toString()));

                    FollowRequest followReq = new FollowRequest(URI_FOLLOWS_BATCH_DELETE, params, 3);

                    JSONObject responseData = followReq.responseData();
                    boolean success = isRemoveFollowResultSuccess(responseData, "deletedItems");

                    if (success) {
                        return true;
                    }
                }

            } catch (Exception e) {
                // Any failure is logged and yields false: JSON building, the request, or response
                // parsing.
                NewsLog.e(TAG, "JSONObject error on create", e);
            }
        }

        return false;
    }

    /**
     * Sends only the id and the new is_subscribed value, with the crumb as a parameter.
     */
    private boolean sendUpdate(String id, boolean isSubscribed) {
        JSONObject itemToUpdateJson = new JSONObject();

        try {
            itemToUpdateJson.put("id", id);
            itemToUpdateJson.put("is_subscribed", isSubscribed);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (itemToUpdateJson.length() > 0) {
            String crumb = getCrumb();

            if (crumb != null) {
                List<NameValuePair> params = Processor.getBasicParams();
                params.add(new NameValuePair("crumb", crumb));

                FollowRequest followReq = new FollowRequest(URI_FOLLOWS_UPDATE, params,
                        itemToUpdateJson, 4);

                try {
                    JSONObject responseData = followReq.responseData();
                    boolean success = isUpdateFollowResultSuccess(responseData);

                    if (success) {
                        return true;
                    }

                } catch (Exception e) {
                    NewsLog.e(TAG, String.format("Unable to update following item due to: %s", e.getMessage()));
                    e.printStackTrace();
                }

            }

        }

        return false;
    }

    /**
     * Local broadcasts reach only receivers in this process registered with LocalBroadcastManager.
     */
    private static void sendLocalBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void sendLocalBroadcast(Context context, String action, String id) {
        Intent intent = new Intent(action);
        intent.putExtra("key_content_uuid", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void sendLocalBroadcast(Context context, String action,
                                           String id, String title, boolean isSubscribed) {
        Intent intent = new Intent(action);
        intent.putExtra("key_content_uuid", id);
        intent.putExtra("key_content_title", title);
        intent.putExtra("key_is_subscribed", isSubscribed);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns null for null or empty input, or if SHA-256 is unavailable.
     */
    private static String sha256Hex(String data) {
        if (StringUtils.isEmpty(data)) {
            return null;
        }

        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data.getBytes());
            byte[] digest = md.digest();

            // convert byte array to hex string
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xff turns a signed byte into 0 to 255 before formatting. Byte -1
                // becomes 255, giving "ff", and byte 10 gives "a", padded to "0a". Each of the 32
                // digest bytes thus adds exactly two digits, for 64 hex characters in all.
                String hex = Integer.toHexString(0xff & digest[i]);
                if (hex.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(hex);
            }

            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

}
