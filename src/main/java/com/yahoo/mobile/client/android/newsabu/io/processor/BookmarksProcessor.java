/*
 * Keeps a user's bookmarks in step between the local stream database and the bookmarks web
 * service. doProcess reads an intent's action and user. When the hashed user differs from the
 * stored one, it first clears local bookmarks and the pending queues. It then adds, removes, syncs
 * or pages through bookmarks and reports each outcome as a local broadcast. Add and remove
 * requests go to the local database and to SharedPreferences queues first, and are sent with the
 * other pending queue once the network is up; a queue is cleared only after the server accepts it.
 * The static fillBookmarkState path asks the server which contents are saved, corrects that answer
 * with the pending queues, and marks each content.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.account.TaggedLogger;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.BookmarksRequest;
import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.NewsFeed;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.util.DeviceUtils;
import com.yahoo.mobile.common.util.JsonUtils;
import com.yahoo.mobile.common.util.NewsLog;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles bookmark intents on the caller's thread with blocking network calls, so doProcess and
 * the helpers it reaches must not run on the main thread.
 */
public class BookmarksProcessor extends Processor {

    private static final String TAG = "BookmarksProcessor";

    /**
     * One endpoint serves adding (request with a JSON body), removing (DELETE) and querying saved
     * state (GET with uuid parameters).
     */
    private static final String URI_BOOKMARKS = "/v1/curation/user/bookmarks";
    private static final String URI_SEARCH = "/v1/user/bookmarks/search";
    private static final String URI_CRUMB = "/v1/curation/getcrumb";
    // store add and remove queue
    private static final String PREF_NAME = "bookmarks_queue";
    /**
     * Holds the SHA-256 hex of the last user, so processUser can spot a user switch.
     */
    private static final String PREF_KEY_USER = "user";
    private static final String PREF_KEY_ADD_QUEUE_ID_SET = "add_queue_id_set";
    /**
     * Holds a flat string of "id,type@" items, e.g. "a,article@b,video@", because a string set
     * cannot keep each id's type; it must hold the same ids as the add id set.
     */
    private static final String PREF_KEY_ADD_QUEUE_ID_TYPE_MAP = "add_queue_id_type_map";
    private static final String ID_TYPE_SEPARATOR = ",";
    private static final String ADD_QUEUE_SEPARATOR = "@";
    private static final String PREF_KEY_REMOVE_QUEUE_ID_SET = "remove_queue_id_set";
    // queue size at which queued add and remove requests are sent
    final private static int TRIGGER_SEND_SIZE = 1;

    /**
     * Sent as key_sync_failure_reason on sync and fetch failures: 0 means both queues failed or
     * there is no network, 1 only the remove queue failed, 2 only the add queue failed.
     */
    public static final int SYNC_RESULT_FAILURE = 0;
    public static final int SYNC_RESULT_REMOVE_FAILURE = 1;
    public static final int SYNC_RESULT_ADD_FAILURE = 2;
    private static final int SYNC_RESULT_SUCCESS = 3;

    private static final int FETCH_DEFAULT_COUNT = 20;

    /**
     * Local bookmark store; each add or remove writes here before anything is queued or sent, so
     * the UI reflects the change at once.
     */
    private final StreamProviderHelper streamProvider;

    public BookmarksProcessor() {
        streamProvider = ContentProviderFactory.getContentProvider();
    }

    @Override
    public int doProcess(Context context, @NonNull Intent intent) throws IOException, JSONException {
        // Stays -1 when the user extra is missing or the action matches none of the five known
        // actions.
        int status = -1;

        String action = intent.getAction();
        String user = intent.getStringExtra("key_user");

        if (StringUtils.isEmpty(user)) {
            NewsLog.e(TAG, "invalid request " + action + " - no user");
            return status;
        }

        // Must run before any handler, so queued requests of a previous user are dropped rather
        // than sent under the new user.
        processUser(context, user);

        if ("com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_BOOKMARK".equals(action)) {
            status = handleAdd(context, intent);
        } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK".equals(action)) {
            status = handleRemove(context, intent);
        } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_SYNC_BOOKMARK".equals(action)) {
            status = handleSync(context);
        } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK".equals(action)) {
            status = handleFetch(context, intent);
        } else if ("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_LIST".equals(action)) {
            status = handleRemoveList(context, intent);
        }

        return status;
    }

    /**
     * Leaves the stored user hash in place; processUser writes the new hash itself right after
     * calling this.
     */
    public static void clearDatabaseAndRequestQueue(Context context, StreamProviderHelper streamProviderHelper) {
        streamProviderHelper.clearBookmarks();

        // clear add & remove bookmark request queue when switching user
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        preferences.edit().remove(PREF_KEY_ADD_QUEUE_ID_SET)
                .remove(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP)
                .remove(PREF_KEY_REMOVE_QUEUE_ID_SET)
                .apply();
    }

    /**
     * Returns 0 and broadcasts success only when addBookmark reports the add reached the server; a
     * queued but unsent add still broadcasts failure.
     */
    private int handleAdd(Context ctx, Intent intent) {
        if (addBookmark(ctx, intent)) {
            sendLocalBroadcast(ctx, "com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_BOOKMARK_SUCCESS");
            return 0;
        } else {
            sendLocalBroadcast(ctx, "com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_BOOKMARK_FAILURE");
            return -1;
        }
    }

    private int handleRemove(Context ctx, Intent intent) {
        if (removeBookmark(ctx, intent)) {
            sendLocalBroadcast(ctx, "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_SUCCESS");
            return 0;
        } else {
            sendLocalBroadcast(ctx, "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_FAILURE");
            return -1;
        }
    }

    private int handleRemoveList(Context ctx, Intent intent) {
        if (removeBookmarkList(ctx, intent)) {
            sendLocalBroadcast(ctx, "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_LIST_SUCCESS");
            return 0;
        } else {
            sendLocalBroadcast(ctx, "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_LIST_FAILURE");
            return -1;
        }
    }

    /**
     * On failure the broadcast carries syncBookmark's code so receivers can tell which queue
     * failed.
     */
    private int handleSync(Context ctx) {
        int syncResult = syncBookmark(ctx);
        if (syncResult == SYNC_RESULT_SUCCESS) {
            sendLocalBroadcast(ctx, "com.yahoo.mobile.client.android.newstw.action.ACTION_SYNC_BOOKMARK_SUCCESS");
            return 0;
        } else {
            sendLocalBroadcast(ctx, "com.yahoo.mobile.client.android.newstw.action.ACTION_SYNC_BOOKMARK_FAILURE", "key_sync_failure_reason", syncResult);
            return -1;
        }
    }

    /**
     * Pending local changes are pushed first, so the server page reflects them; if that push
     * fails, no page is fetched.
     */
    private int handleFetch(Context ctx, Intent intent) {
        int syncResult = syncBookmark(ctx);
        if (syncResult != SYNC_RESULT_SUCCESS) {
            sendLocalBroadcast(ctx, "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK_FAILURE", "key_sync_failure_reason", syncResult);
            return -1;
        }

        int offset = intent.getIntExtra("key_offset", 0);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("offset", String.valueOf(offset)));
        params.add(new NameValuePair("count", String.valueOf(FETCH_DEFAULT_COUNT)));
        // The language and region sent with every fetch are fixed in the code, not taken from the
        // device.
        params.add(new NameValuePair("lang", "en-AU"));
        params.add(new NameValuePair("region", "AU"));
        params.add(new NameValuePair("resolve_nonhosted", "true"));

        int total = 0;
        int count = 0;
        NewsFeed newsFeed = new NewsFeed();
        try {
            JSONObject response = new HrGetRequest(URI_SEARCH, params, false)
                    .responseData();

            // Reads paging numbers from pagination_info.result[0]; any missing key throws and is
            // handled below as a failed fetch.
            JSONObject bookmarks = response.getJSONObject("pagination_info");
            JSONArray result = bookmarks.getJSONArray("result");
            JSONObject paginationResult = result.getJSONObject(0);
            total = paginationResult.getInt("total");
            count = paginationResult.getInt("count");
            // The server's offset replaces the requested one, so the database write and the
            // broadcast use the page the server actually returned.
            offset = paginationResult.getInt("offset");
            newsFeed.fillFromJson(response, false);
        } catch (Exception ex) {
            NewsLog.e(TAG, "Unable to fetch bookmark list because of " + ex.getMessage());
            ex.printStackTrace();
            newsFeed = null;
        }

        if (newsFeed == null || newsFeed.getContents() == null) {
            sendLocalBroadcast(ctx, "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK_FAILURE");
            return -1;
        }

        // Everything in the bookmark list is saved by definition, so each item is marked before it
        // is stored and broadcast.
        for (Content content : newsFeed.getContents()) {
            content.setIsSaved(true);
        }

        streamProvider.addBookmarks(newsFeed.getContents(), offset);

        Intent successIntent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK_SUCCESS");
        successIntent.putExtra("key_offset", offset);
        successIntent.putExtra("key_data", newsFeed);
        // End-of-list test, e.g. offset 40, count 5, total 45 gives 45 >= 45, so true; with offset
        // 20, count 20, total 45 it gives 40 < 45, so false.
        successIntent.putExtra("key_is_end", offset + count >= total);
        successIntent.putExtra("key_count", count);
        successIntent.putExtra("key_total", total);
        // Next page always starts FETCH_DEFAULT_COUNT past the returned offset, e.g. 20 becomes
        // 40, whatever count the page held.
        successIntent.putExtra("key_next_offset", offset + FETCH_DEFAULT_COUNT);

        LocalBroadcastManager.getInstance(ctx).sendBroadcast(successIntent);
        return 0;
    }

    /**
     * Fetches a fresh crumb for each send; the raw response text is the crumb, and null signals
     * any failure so callers skip the send.
     */
    private String getCrumb() {
        String crumb;
        try {
            BookmarksRequest crumbRequest = new BookmarksRequest(URI_CRUMB, null, BookmarksRequest.GET);
            crumb = crumbRequest.getResponse();
        } catch (Exception ex) {
            NewsLog.e(TAG, String.format("Unable to get crumb due to: %s", ex.getMessage()));
            ex.printStackTrace();
            return null;
        }

        return crumb;
    }

    /**
     * Stores and, when the trigger is reached, sends an add; returns true only when the add queue
     * was accepted by the server, or when the queue is still below the trigger.
     */
    private boolean addBookmark(Context context, @NonNull Intent intent) {
        // store this add bookmark request
        String contentId = intent.getStringExtra("key_content_uuid");
        String contentType = intent.getStringExtra("key_content_type");
        // Maps the client type to the server type; an unmapped type gives null and the request is
        // rejected below.
        contentType = convertType(contentType);

        if (StringUtils.isEmpty(contentId) || StringUtils.isEmpty(contentType)) {
            return false;
        }

        streamProvider.addBookmark(contentId);

        final SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        // Works on a copy because the set returned by SharedPreferences must not be changed in
        // place.
        Set<String> removeQueueIdSet = getPrefStringSetCopy(preferences, PREF_KEY_REMOVE_QUEUE_ID_SET);
        if (!removeQueueIdSet.isEmpty()) {
            // A pending remove of the same id is cancelled, so the two queues never ask for
            // opposite changes to one id.
            boolean removed = removeQueueIdSet.remove(contentId);
            if (removed) {
                editor.putStringSet(PREF_KEY_REMOVE_QUEUE_ID_SET, removeQueueIdSet).apply();
            }
        }
        int removQueueSize = removeQueueIdSet.size();

        Set<String> addQueueIdSet = getPrefStringSetCopy(preferences, PREF_KEY_ADD_QUEUE_ID_SET);
        String addQueueJSON = preferences.getString(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP, "");
        // An id already queued keeps its first type and is not appended again, so the id set and
        // the id-type string stay matched.
        if (addQueueIdSet.isEmpty() || !addQueueIdSet.contains(contentId)) {
            addQueueIdSet.add(contentId);
            addQueueJSON += composeAddIdTypeMapQueueItem(contentId, contentType);
            editor.putStringSet(PREF_KEY_ADD_QUEUE_ID_SET, addQueueIdSet)
                    .putString(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP, addQueueJSON)
                    .apply();
        }
        // With the trigger at 1, the add set holds at least this id, so the sum is at least 1 and
        // the method goes on to send.
        if (addQueueIdSet.size() + removQueueSize < TRIGGER_SEND_SIZE) {
            return true;
        }

        Map<String, String> queueMap = convertAddIdTypeMapQueueToMap(addQueueJSON);

        // Offline, the request stays queued for a later sync while the caller is told it failed.
        if (!DeviceUtils.isNetworkConnected(context)) {
            return false;
        }

        // send queued add bookmark requests
        boolean success = sendAdd(queueMap);
        // The add queue is dropped only when the server accepted it; on failure both add keys stay
        // for the next try.
        if (success) {
            editor.remove(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP).remove(PREF_KEY_ADD_QUEUE_ID_SET).apply();
        }

        // The pending remove queue is sent in the same pass, but its result does not change the
        // returned value.
        if (removQueueSize > 0) {
            boolean removeSuccess = sendRemove(removeQueueIdSet);
            if (removeSuccess) {
                editor.remove(PREF_KEY_REMOVE_QUEUE_ID_SET).apply();
            }

        }
        return success;
    }

    /**
     * Mirror of addBookmark: stores and, when triggered, sends a remove, cancelling any pending
     * add of the same id; returns the remove send's result.
     */
    private boolean removeBookmark(Context context, @NonNull Intent intent) {
        // store this remove bookmark request, first removing from add bookmark request if necessary
        String contentId = intent.getStringExtra("key_content_uuid");

        if (StringUtils.isEmpty(contentId)) {
            return false;
        }

        streamProvider.removeBookmark(contentId);

        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> addQueueIdSet = getPrefStringSetCopy(preferences, PREF_KEY_ADD_QUEUE_ID_SET);
        if (!addQueueIdSet.isEmpty()) {
            boolean removed = addQueueIdSet.remove(contentId);
            if (removed) {
                editor.putStringSet(PREF_KEY_ADD_QUEUE_ID_SET, addQueueIdSet);

                String addQueueJSON = preferences.getString(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP, "");
                // Cuts this id's item out of the id-type string, from the id through the next "@".
                // E.g. in "a,article@b,video@" removing b: start 10, end 17, length 8, leaving
                // "a,article@".
                int startIndex = addQueueJSON.indexOf(contentId);
                if (startIndex >= 0) {
                    int endIndex = addQueueJSON.indexOf(ADD_QUEUE_SEPARATOR, startIndex);
                    int toRemoveLen = endIndex - startIndex + ADD_QUEUE_SEPARATOR.length();
                    addQueueJSON = addQueueJSON.substring(0, startIndex) + addQueueJSON.substring(startIndex + toRemoveLen);
                    editor.putString(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP, addQueueJSON);
                }

                editor.apply();
            }
        }
        int addQueueSize = addQueueIdSet.size();

        Set<String> removeQueueIdSet = getPrefStringSetCopy(preferences, PREF_KEY_REMOVE_QUEUE_ID_SET);
        // Adding an id already in the remove set changes nothing, so no write is made.
        if (removeQueueIdSet.isEmpty() || !removeQueueIdSet.contains(contentId)) {
            removeQueueIdSet.add(contentId);
            editor.putStringSet(PREF_KEY_REMOVE_QUEUE_ID_SET, removeQueueIdSet).apply();
        }
        if (removeQueueIdSet.size() + addQueueSize < TRIGGER_SEND_SIZE) {
            return true;
        }

        if (!DeviceUtils.isNetworkConnected(context)) {
            return false;
        }

        // The remove queue is sent first and decides the return value; a pending add queue is sent
        // afterwards only if the stored id-type string still has items.
        boolean success = sendRemove(removeQueueIdSet);
        if (success) {
            editor.remove(PREF_KEY_REMOVE_QUEUE_ID_SET).apply();
        }

        if (addQueueSize > 0) {
            String addQueueJSON = preferences.getString(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP, "");
            if (!addQueueJSON.isEmpty()) {
                Map<String, String> queueMap = convertAddIdTypeMapQueueToMap(addQueueJSON);
                if (queueMap != null && !queueMap.isEmpty()) {
                    boolean addSuccess = sendAdd(queueMap);
                    if (addSuccess) {
                        editor.remove(PREF_KEY_ADD_QUEUE_ID_SET).remove(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP).apply();
                    }
                }
            }
        }

        return success;
    }

    /**
     * Like removeBookmark, but for a comma-separated list of ids in one request; the add queue's
     * id-type string is rebuilt from a map, not spliced.
     */
    private boolean removeBookmarkList(Context context, @NonNull Intent intent) {
        // store this remove bookmark request, first removing from add bookmark request if necessary
        String contentId = intent.getStringExtra("key_content_ids");

        if (StringUtils.isEmpty(contentId)) {
            return false;
        }

        // Splits on "," as the id list separator, the same character used inside add queue items.
        String arr[] = contentId.split(",");
        List<String> contentIds = Arrays.asList(arr);

        streamProvider.removeBookmarks(arr);

        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> addQueueIdSet = getPrefStringSetCopy(preferences, PREF_KEY_ADD_QUEUE_ID_SET);
        if (!addQueueIdSet.isEmpty()) {
            boolean removed = addQueueIdSet.removeAll(contentIds);
            if (removed) {
                editor.putStringSet(PREF_KEY_ADD_QUEUE_ID_SET, addQueueIdSet);

                String addQueueJSON = preferences.getString(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP, "");
                Map<String, String> queueMap = convertAddIdTypeMapQueueToMap(addQueueJSON);
                // Ids not in the map are ignored by remove, so ids that were never queued for
                // adding do no harm.
                for (String id : contentIds) {
                    queueMap.remove(id);
                }

                // Items are rebuilt in HashMap order, which can differ from the order they were
                // queued; only membership is used later.
                StringBuilder rebuildQueueJSON = new StringBuilder();
                for (Map.Entry<String, String> entry : queueMap.entrySet()) {
                    String newItem = composeAddIdTypeMapQueueItem(entry.getKey(), entry.getValue());
                    rebuildQueueJSON.append(newItem);
                }
                editor.putString(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP, rebuildQueueJSON.toString());

                editor.apply();
            }
        }
        int addQueueSize = addQueueIdSet.size();

        Set<String> removeQueueIdSet = getPrefStringSetCopy(preferences, PREF_KEY_REMOVE_QUEUE_ID_SET);
        // addAll returns true only if at least one id was new, so a list of ids that are all
        // already queued causes no write.
        if (removeQueueIdSet.addAll(contentIds)) {
            editor.putStringSet(PREF_KEY_REMOVE_QUEUE_ID_SET, removeQueueIdSet).apply();
        }

        if (removeQueueIdSet.size() + addQueueSize < TRIGGER_SEND_SIZE) {
            return true;
        }

        if (!DeviceUtils.isNetworkConnected(context)) {
            return false;
        }

        boolean success = sendRemove(removeQueueIdSet);
        if (success) {
            editor.remove(PREF_KEY_REMOVE_QUEUE_ID_SET).apply();
        }

        if (addQueueSize > 0) {
            String addQueueJSON = preferences.getString(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP, "");
            if (!addQueueJSON.isEmpty()) {
                Map<String, String> queueMap = convertAddIdTypeMapQueueToMap(addQueueJSON);
                if (queueMap != null && !queueMap.isEmpty()) {
                    boolean addSuccess = sendAdd(queueMap);
                    if (addSuccess) {
                        editor.remove(PREF_KEY_ADD_QUEUE_ID_SET).remove(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP).apply();
                    }
                }
            }
        }

        return success;
    }

    /**
     * Returns a changeable HashSet copy, or an empty one when the key is missing, so callers can
     * edit it and write it back.
     */
    @NonNull
    private static Set<String> getPrefStringSetCopy(SharedPreferences preferences, String key) {
        Set<String> copy = preferences.getStringSet(key, null);
        return (copy != null) ? new HashSet<>(copy) : new HashSet<String>();
    }

    /**
     * Builds a JSON array of {uuid, internal: 1, type} objects, one per queued id, and posts it
     * with a crumb parameter. Returns false for an empty map before any crumb is requested, and
     * false on a crumb, network or parse failure.
     */
    private boolean sendAdd(Map<String, String> queueMap) {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, String> entry : queueMap.entrySet()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uuid", entry.getKey());
                jsonObject.put("internal", 1);
                jsonObject.put("type", entry.getValue());
                NewsLog.d(TAG, "sendAdd " + entry.getKey());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonArray.length() <= 0) {
            return false;
        }

        String crumb = getCrumb();
        if (crumb == null) {
            return false;
        }

        List<NameValuePair> bookmarksParams = new ArrayList<>();
        bookmarksParams.add(new NameValuePair("crumb", crumb));
        BookmarksRequest bookmarkRequest = new BookmarksRequest(URI_BOOKMARKS, bookmarksParams, jsonArray);
        final boolean succeeded;
        try {
            JSONObject response = bookmarkRequest.responseData();
            succeeded = isBookmarkResultSuccess(response);
        } catch (Exception ex) {
            NewsLog.e(TAG, String.format("Unable to send add bookmark due to: %s", ex.getMessage()));
            ex.printStackTrace();
            return false;
        }

        if (!succeeded) {
            return false;
        }
        return true;
    }

    /**
     * Sends a single DELETE with a crumb and one repeated uuid parameter per id; returns false
     * when no crumb is fetched, the request throws, or the server reports a failure.
     */
    private boolean sendRemove(final Collection<String> contentIds) {
        String crumb = getCrumb();
        if (crumb == null) {
            return false;
        }
        List<NameValuePair> removeParams = new ArrayList<>();
        removeParams.add(new NameValuePair("crumb", crumb));
        for (String contentId : contentIds) {
            removeParams.add(new NameValuePair("uuid", contentId));
            TaggedLogger.logConcatenated("sendRemove ", contentId, TAG);
        }

        BookmarksRequest bookmarkRemoveRequest = new BookmarksRequest(URI_BOOKMARKS, removeParams, BookmarksRequest.DELETE);
        final boolean succeeded;
        try {
            JSONObject response = bookmarkRemoveRequest.responseData();
            succeeded = isBookmarkResultSuccess(response);
        } catch (Exception ex) {
            NewsLog.e(TAG, String.format("Unable to send remove bookmark due to: %s", ex.getMessage()));
            ex.printStackTrace();
            return false;
        }

        if (!succeeded) {
            return false;
        }
        return true;
    }

    /**
     * A non-null top-level error means failure; otherwise only the first entry of bookmarks.result
     * is checked, and any fail_reason key in it marks failure. Missing keys throw JSONException to
     * the caller.
     */
    private static boolean isBookmarkResultSuccess(@NonNull JSONObject response) throws JSONException {
        JSONObject responseObject = response.getJSONObject("bookmarks");
        String globalError = JsonUtils.getString(responseObject, "error");
        if (globalError != null) {
            //TODO: handle global error
            return false;
        } else {
            JSONObject bookmarksResult = responseObject.getJSONArray("result").getJSONObject(0);
            return !bookmarksResult.has("fail_reason");
        }
    }


    /**
     * Sends both pending queues, add first, and reports the combined outcome. A queue counts as
     * succeeded when it was empty; a non-empty add set whose id-type string maps to nothing counts
     * as failed.
     */
    private int syncBookmark(Context context) {
        if (!DeviceUtils.isNetworkConnected(context)) {
            return SYNC_RESULT_FAILURE;
        }

        boolean addSucceed = true;
        boolean removeSucceed = true;
        boolean changed = false;
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // The set from SharedPreferences is only read here and passed on to sendRemove, never
        // changed, so no copy is made.
        Set<String> addQueueIdSet = preferences.getStringSet(PREF_KEY_ADD_QUEUE_ID_SET, null);
        if (addQueueIdSet != null && !addQueueIdSet.isEmpty()) {
            boolean addSuccess = false;
            String addQueueJSON = preferences.getString(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP, "");
            Map<String, String> queueMap = convertAddIdTypeMapQueueToMap(addQueueJSON);
            if (!queueMap.isEmpty()) {
                addSuccess = sendAdd(queueMap);
            }

            if (addSuccess) {
                changed = true;
                editor.remove(PREF_KEY_ADD_QUEUE_ID_SET).remove(PREF_KEY_ADD_QUEUE_ID_TYPE_MAP);
            } else {
                addSucceed = false;
            }
        }

        Set<String> removeQueueIdSet = preferences.getStringSet(PREF_KEY_REMOVE_QUEUE_ID_SET, null);
        if (removeQueueIdSet != null && !removeQueueIdSet.isEmpty()) {
            boolean removeSuccess = sendRemove(removeQueueIdSet);
            if (removeSuccess) {
                changed = true;
                editor.remove(PREF_KEY_REMOVE_QUEUE_ID_SET);
            } else {
                removeSucceed = false;
            }
        }

        // Removals are committed once, after both sends, and only if at least one queue was
        // accepted.
        if (changed) {
            editor.apply();
        }

        // E.g. add accepted and remove rejected gives SYNC_RESULT_REMOVE_FAILURE (1); both
        // rejected give SYNC_RESULT_FAILURE (0).
        if (addSucceed && removeSucceed) {
            return SYNC_RESULT_SUCCESS;
        }
        if (addSucceed) {
            return SYNC_RESULT_REMOVE_FAILURE;
        }
        if (removeSucceed) {
            return SYNC_RESULT_ADD_FAILURE;
        }
        return SYNC_RESULT_FAILURE;
    }

    /**
     * Compares by hash, so the raw user id is never written to preferences.
     */
    private void processUser(Context context, String user) {
        // convert to hash value
        String userHash = sha256Hex(user);

        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        // switch user
        String prevUser = preferences.getString(PREF_KEY_USER, null);
        // A first run with no stored user also clears, so bookmarks left by an unknown user are
        // dropped.
        if (prevUser == null || (userHash != null && !prevUser.equals(userHash))) {
            clearDatabaseAndRequestQueue(context, streamProvider);
            // update user
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREF_KEY_USER, userHash).apply();
        }
    }

    /**
     * Returns the SHA-256 of the string's bytes in the platform default charset as 64 lowercase
     * hex digits, or null for an empty input or a missing algorithm.
     */
    @Nullable
    private static String sha256Hex(String original) {
        if (StringUtils.isEmpty(original)) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(original.getBytes());
            byte[] mdbytes = md.digest();

            //convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mdbytes.length; i++) {
                String hex = Integer.toHexString(0xff & mdbytes[i]);
                // Pads single-digit bytes, e.g. 0x0a gives "a" and is written as "0a", so every
                // byte takes exactly two characters.
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Translates client content types to the type names sent to the server; anything else,
     * including empty, maps to null.
     */
    @Nullable
    private static String convertType(String candidate) {
        if (StringUtils.isEmpty(candidate)) {
            return null;
        }
        switch (candidate) {
            case "story":
                return "article";
            case "cardnews":
                return "cardstack";
            case "cavideo":
                return "video";
            case "slideshow":
                return "slideshow";
            default:
                return null;
        }
    }

    /**
     * E.g. ("abc", "article") gives "abc,article@"; neither id nor type may contain "," or "@", or
     * parsing splits in the wrong place.
     */
    private static String composeAddIdTypeMapQueueItem(@NonNull String id, @NonNull String type) {
        return id + ID_TYPE_SEPARATOR + type + ADD_QUEUE_SEPARATOR;
    }

    /**
     * Splits on "@" into items and each item on ","; a repeated id keeps its last type, and the
     * trailing "@" leaves no empty item because split drops trailing empty strings.
     */
    private static Map<String, String> convertAddIdTypeMapQueueToMap(String candidate) {
        Map<String, String> map = new HashMap<>();
        String[] splitOuter = candidate.split(ADD_QUEUE_SEPARATOR);
        for (String str : splitOuter) {
            String[] splitInner = str.split(ID_TYPE_SEPARATOR);
            map.put(splitInner[0], splitInner[1]);
        }
        return map;
    }

    private static void sendLocalBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void sendLocalBroadcast(Context context, String action, String key, int value) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Starts an async check of saved state for the given contents; nothing runs, and no callback
     * or broadcast happens, for a null context or a null or empty list.
     */
    public static void fillBookmarkState(Context context, List<Content> contents) {
        fillBookmarkState(context, contents, (BookmarkStateCallback) null);
    }

    public static void fillBookmarkState(Context context, List<Content> contents, @Nullable BookmarkStateCallback callback) {
        if (context != null && contents != null && !contents.isEmpty()) {
            final Context appContext = context.getApplicationContext();
            // Runs on the shared thread pool, so it can run alongside other AsyncTasks instead of
            // waiting in the serial queue.
            FillBookmarkStateTask task = new FillBookmarkStateTask(appContext, contents, callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs queryBookmarkState off the main thread, then hands the result to the optional callback
     * and to a local broadcast.
     */
    public static class FillBookmarkStateTask extends AsyncTask<Void, Void, BookmarkQueryResult> {
        private Context context;
        private BookmarkStateCallback callback;
        private List<Content> contents;

        /**
         * Copies the list so later changes to the caller's list do not affect the items being
         * checked; the Content objects themselves are shared and are updated in place.
         */
        private FillBookmarkStateTask(Context context, List<Content> contents, @Nullable BookmarkStateCallback callback) {
            this.context = context.getApplicationContext();
            this.contents = new ArrayList<>();
            this.contents.addAll(contents);
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            if (callback != null) {
                callback.init();
            }
        }

        /**
         * Hashes the signed-in account's GUID the same way processUser does, so the queue
         * correction below applies only when it matches the stored user.
         */
        @Override
        public BookmarkQueryResult doInBackground(Void... params) {
            String userHash = null;
            final IAccount account = HomerunAccountManager.getInstance().getAccount();
            if (account != null) {
                final String user = account.getGUID();
                if (!StringUtils.isEmpty(user)) {
                    userHash = computeSha256Hex(user);
                }
            }

            // No account or an empty GUID ends the task with a null result, and that null is what
            // onPostExecute delivers.
            if (userHash == null) {
                return null;
            }

            return queryBookmarkState(context, contents, userHash);
        }

        @Override
        public void onPostExecute(BookmarkQueryResult result) {
            if (callback != null) {
                callback.onBookmarkResultFilled(result);
            }
            // Broadcast even when the result is null, so listeners must handle an intent whose
            // key_data is null.
            Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_BOOKMARK_STATE_UPDATED");
            intent.putExtra("key_data", result);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * init runs on the main thread before the query; onBookmarkResultFilled runs on the main
     * thread after it.
     */
    public interface BookmarkStateCallback {
        void init();

        void onBookmarkResultFilled(@NonNull BookmarkQueryResult result);
    }

    /**
     * Saved and unsaved id sets from one query; an id in neither set has unknown state, for
     * example after a failed request.
     */
    public static class BookmarkQueryResult implements Parcelable {
        @IntDef({STATE_UNKNOWN, STATE_SAVED, STATE_UNSAVED})
        @Retention(RetentionPolicy.SOURCE)
        public @interface SaveState {
        }

        public static final int STATE_UNKNOWN = 0;
        public static final int STATE_SAVED = 1;
        public static final int STATE_UNSAVED = 2;

        private final HashSet<String> savedIds;
        private final HashSet<String> unsavedIds;

        private BookmarkQueryResult(HashSet<String> savedIds, HashSet<String> unsavedIds) {
            this.savedIds = savedIds;
            this.unsavedIds = unsavedIds;
        }

        /**
         * The saved set is checked first, so an id found in both sets reads as saved; null sets
         * and unlisted ids give STATE_UNKNOWN.
         */
        @SaveState
        public int getState(String uuid) {
            if (savedIds != null && savedIds.contains(uuid)) {
                return STATE_SAVED;
            }
            if (unsavedIds != null && unsavedIds.contains(uuid)) {
                return STATE_UNSAVED;
            }
            return STATE_UNKNOWN;
        }

        /**
         * The write order must match the read order in the Parcel constructor: saved set first,
         * then unsaved.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(this.savedIds);
            dest.writeSerializable(this.unsavedIds);
        }

        public BookmarkQueryResult(Parcel in) {
            this.savedIds = (HashSet<String>) in.readSerializable();
            this.unsavedIds = (HashSet<String>) in.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BookmarkQueryResult> CREATOR = new Creator<BookmarkQueryResult>() {
            @Override
            public BookmarkQueryResult createFromParcel(Parcel source) {
                return new BookmarkQueryResult(source);
            }

            @Override
            public BookmarkQueryResult[] newArray(int size) {
                return new BookmarkQueryResult[size];
            }
        };
    }

    /**
     * Blocking network call; it must run off the main thread and also changes each Content's saved
     * flag in place.
     */
    public static BookmarkQueryResult queryBookmarkState(Context ctx, List<Content> underlyingContents, String userHash) {
        return fillBookmarkState(ctx, underlyingContents, userHash);
    }

    /**
     * Asks the server which of the contents are bookmarked, corrects the answer with this user's
     * pending queues, sets each Content's saved flag, and returns both id sets.
     */
    private static BookmarkQueryResult fillBookmarkState(Context ctx, List<Content> underlyingContents, String userHash) {
        HashMap<String, Content> uuidToContent = new HashMap<>();
        for (Content content : underlyingContents) {
            // Contents sharing a uuid collapse to the last one, so only that object's flag is
            // updated.
            uuidToContent.put(content.getUuid(), content);
        }

        HashSet<String> savedIds = new HashSet<>();
        // Every item starts as unsaved. Only ids the server returns are moved to saved. A request
        // that throws leaves the unsaved set empty, so those items stay unknown.
        HashSet<String> unsavedIds = new HashSet<>(uuidToContent.keySet());

        List<NameValuePair> bookmarksSearchParams = new ArrayList<>();
        for (String contentId : unsavedIds) {
            bookmarksSearchParams.add(new NameValuePair("uuid", contentId));
        }
        // Requests only the uuid field, since only membership in the result matters.
        bookmarksSearchParams.add(new NameValuePair("fields", "uuid"));
        BookmarksRequest bookmarkSearchRequest = new BookmarksRequest(URI_BOOKMARKS, bookmarksSearchParams, BookmarksRequest.GET);
        try {
            JSONObject response = bookmarkSearchRequest.responseData();
            // A response reporting failure leaves every id in the unsaved set, unlike an
            // exception, which leaves them unknown.
            if (BookmarksProcessor.isBookmarkResultSuccess(response)) {
                JSONObject bookmarks = response.getJSONObject("bookmarks");
                JSONArray result = bookmarks.getJSONArray("result");
                int savedCount = result.length();
                for (int i = 0; i < savedCount; i++) {
                    JSONObject singleResult = result.getJSONObject(i);
                    String uuid = singleResult.getString("uuid");
                    savedIds.add(uuid);
                    unsavedIds.remove(uuid);
                }
            }
        } catch (Exception e) {
            NewsLog.e(TAG, "Unable to query bookmark state because of " + e.getMessage());
            e.printStackTrace();
            unsavedIds.clear();
        }

        SharedPreferences preferences = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String prevUser = preferences.getString(PREF_KEY_USER, null);
        // Queues belong to the stored user, so they are applied only when that user matches the
        // one queried.
        if (prevUser != null && prevUser.equals(userHash)) {
            // The query (for the current user) result should be corrected based on add/remove bookmark queue
            Set<String> removeQueue = preferences.getStringSet(PREF_KEY_REMOVE_QUEUE_ID_SET, null);
            if (removeQueue != null && !removeQueue.isEmpty()) {
                // The remove queue is applied before the add queue, so an id found in both ends up
                // saved.
                for (String removeId : removeQueue) {
                    savedIds.remove(removeId);
                    unsavedIds.add(removeId);
                }
            }

            Set<String> addQueue = preferences.getStringSet(PREF_KEY_ADD_QUEUE_ID_SET, null);
            if (addQueue != null && !addQueue.isEmpty()) {
                for (String addId : addQueue) {
                    savedIds.add(addId);
                    unsavedIds.remove(addId);
                }
            }
        }

        // Queued ids that are not among the contents stay in the sets but find no Content here, so
        // no flag is set for them.
        for (String savedId : savedIds) {
            Content content = uuidToContent.get(savedId);
            if (content != null) {
                content.setIsSaved(true);
            }
        }
        for (String unsavedId : unsavedIds) {
            Content content = uuidToContent.get(unsavedId);
            if (content != null) {
                content.setIsSaved(false);
            }
        }

        return new BookmarkQueryResult(savedIds, unsavedIds);
    }

    /**
     * Public entry to the same hash processUser stores, so outside callers can build the userHash
     * that queryBookmarkState compares.
     */
    public static String computeSha256Hex(String original) {
        return sha256Hex(original);
    }

}
