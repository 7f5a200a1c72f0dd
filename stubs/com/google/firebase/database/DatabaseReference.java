/* Stand-in for Firebase's realtime database: a location in the in-memory tree (see FirebaseDatabase). */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    private static long lastPushTime;
    private static int pushCounter;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A new child whose key sorts after every earlier pushed key. */
    public DatabaseReference push() {
        // Keys are a dash, 13-digit milliseconds and a 4-digit counter, not Firebase's
        // 20-character push IDs with random characters.
        long now = System.currentTimeMillis();
        synchronized (DatabaseReference.class) {
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
            return child(String.format("-%013d%04d", now, pushCounter));
        }
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        database.write(path, FirebaseDatabase.normalize(value));
    }

    public void setValue(Object value, final CompletionListener listener) {
        setValue(value);
        database.mainHandler.post(() -> listener.onComplete(null, DatabaseReference.this));
    }

    /**
     * doTransaction runs just once here, where Firebase may run it again after conflicts.
     */
    public void runTransaction(final Transaction.Handler handler) {
        MutableData data = new MutableData(database.read(path));
        Transaction.Result result = handler.doTransaction(data);
        if (result.committed) {
            setValue(data.getValue());
        }
        final DataSnapshot snapshot = new DataSnapshot(getKey(), database.read(path));
        database.mainHandler.post(() -> handler.onComplete(null, result.committed, snapshot));
    }
}
