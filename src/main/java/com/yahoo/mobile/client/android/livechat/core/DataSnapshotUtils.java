package com.yahoo.mobile.client.android.livechat.core;

import com.google.firebase.database.DataSnapshot;

/**
 * Typed reads of a snapshot's children: a missing or mistyped child gives null, or 0 for numbers.
 */
public final class DataSnapshotUtils {
    private DataSnapshotUtils() {
    }

    public static String getString(DataSnapshot snapshot, String key) {
        Object value = snapshot.child(key).getValue();
        return value instanceof String ? (String) value : null;
    }

    public static long getLong(DataSnapshot snapshot, String key) {
        Object value = snapshot.child(key).getValue();
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
