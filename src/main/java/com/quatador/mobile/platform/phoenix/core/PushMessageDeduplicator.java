package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushMessageDeduplicator is responsible for
 * preventing duplicate push messages from being shown to and acted upon by the user
 */
public class PushMessageDeduplicator {
    private static final int MESSAGE_IDS_TYPE = 0;
    private static final int NOTIFICATION_IDS_TYPE = 1;
    private static final int NUM_TYPES = NOTIFICATION_IDS_TYPE + 1;
    /**
     * Only the most recent 25 ids are kept per type, so an older id can be reported as new again.
     */
    private static final int STORED_VALUES_LIMIT = 25;
    /**
     * Shared through getInstance and created with the first Context passed in.
     */
    public static PushMessageDeduplicator instance = null;
    public Set<String> [] dedupSets;
    public SharedPreferences prefs;

    public final String key(int type) {
        return "accountsdk_push_message_unique_id_list_" + type;
    }

    /**
     * Adds the id to the set of its type, which keeps the last STORED_VALUES_LIMIT ids in
     * insertion order, and writes the updated set to SharedPreferences.
     */
    public final void addId(int type, String id) {
        // A repeated id neither moves to the newest position nor rewrites SharedPreferences.
        Set<String> dedupSet = dedupSets[type];
        if (dedupSet.contains(id)) {
            // No need to write the unchanged set back to SharedPreferences.
            return;
        }
        // LinkedHashSet iterates in insertion order, so the first element is the oldest id.
        // Dropping it keeps the set at 25.
        if (dedupSet.size() == STORED_VALUES_LIMIT) {
            Iterator<String> it = dedupSet.iterator();
            if (it.hasNext()) {
                it.next();
                it.remove();
            }
        }
        dedupSet.add(id);
        SharedPreferences.Editor editor = this.prefs.edit();
        String key = key(type);
        JSONArray jsonArray = new JSONArray();
        for (String s: dedupSet) {
            jsonArray.put(s);
        }
        // The whole set is rewritten as a JSON array under the type's key. apply() writes
        // asynchronously.
        editor.putString(key, jsonArray.toString()).apply();
    }

    /**
     * Records a push message in the deduplicator
     * @param pushMessage the push message received by the device.
     */
    public void recordMessage(@NonNull JSONObject pushMessage) {
        JSONObject meta = pushMessage.optJSONObject("meta");
        if (meta != null) {
            // message_id takes priority. notification_id is recorded only when message_id is
            // missing or empty.
            String messageId = meta.optString("message_id");
            if (!messageId.isEmpty()) {
                addId(MESSAGE_IDS_TYPE, messageId);
            } else {
                String notificationId = meta.optString("notification_id");
                if (!notificationId.isEmpty()) {
                    addId(NOTIFICATION_IDS_TYPE, notificationId);
                }
            }
        }
    }

    public final boolean containsId(int type, @NonNull String id) {
        // An empty id never matches.
        return !id.isEmpty() && dedupSets[type].contains(id);
    }

    /**
     * Returns whether the push message is a duplicate and should not be sent to the user
     * @param pushMessage the push message received by the device.
     * @return true if the push message was already recorded
     */
    public boolean isDuplicate(@NonNull JSONObject pushMessage) {
        JSONObject meta = pushMessage.optJSONObject("meta");
        if (meta != null) {
            // Checks both types, so a message matches whichever id it was recorded under.
            return containsId(MESSAGE_IDS_TYPE, meta.optString("message_id"))
                    || containsId(NOTIFICATION_IDS_TYPE, meta.optString("notification_id"));
        }
        return false;
    }

    public PushMessageDeduplicator(@NonNull Context context) {
        this.prefs = context.getSharedPreferences("phoenixsdk_push_message_dedup", Context.MODE_PRIVATE);
        this.dedupSets = new Set[NUM_TYPES];
        for (int i: new int[] {MESSAGE_IDS_TYPE, NOTIFICATION_IDS_TYPE}) {
            if (!this.prefs.contains(key(i))) {
                this.dedupSets[i] = new LinkedHashSet<>(STORED_VALUES_LIMIT);
            } else {
                try {
                    // Reloads ids in their stored order, so eviction resumes with the oldest.
                    // Unreadable data starts that type empty.
                    JSONArray j = new JSONArray(prefs.getString(key(i), "[]"));
                    this.dedupSets[i] = new LinkedHashSet<>(STORED_VALUES_LIMIT);
                    for (int k = 0; k < j.length(); k++) {
                        this.dedupSets[i].add(j.optString(k));
                    }
                } catch (JSONException|ClassCastException e) {
                    Log.getStackTraceString(e);
                    this.dedupSets[i] = new LinkedHashSet<>(STORED_VALUES_LIMIT);
                }
            }
        }
    }

    public static synchronized PushMessageDeduplicator getInstance(@NonNull Context context) {
        if (PushMessageDeduplicator.instance == null) {
            PushMessageDeduplicator.instance = new PushMessageDeduplicator(context);
        }
        return PushMessageDeduplicator.instance;
    }
}
