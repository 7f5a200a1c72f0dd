/* Stand-in for Firebase's realtime database: ordered, bounded views of a location and their listeners. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private String orderByChild;
    private Object startValue;
    private String startKey;
    private Object endValue;
    private String endKey;
    private int limitToLast;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderByChild = orderByChild;
        query.startValue = startValue;
        query.startKey = startKey;
        query.endValue = endValue;
        query.endKey = endKey;
        query.limitToLast = limitToLast;
        return query;
    }

    public Query orderByChild(String child) {
        Query query = copy();
        query.orderByChild = child;
        return query;
    }

    public Query startAt(double value, String key) {
        Query query = copy();
        query.startValue = value;
        query.startKey = key;
        return query;
    }

    public Query endAt(double value, String key) {
        Query query = copy();
        query.endValue = value;
        query.endKey = key;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.limitToLast = limit;
        return query;
    }

    public void addValueEventListener(ValueEventListener listener) {
        register(new Registration(listener, null, false));
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        register(new Registration(listener, null, true));
    }

    public void addChildEventListener(ChildEventListener listener) {
        register(new Registration(null, listener, false));
    }

    public void removeEventListener(ValueEventListener listener) {
        unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        unregister(listener);
    }

    private void register(Registration registration) {
        synchronized (database) {
            database.registrations.add(registration);
        }
        registration.changed();
    }

    /**
     * Drops the listener from every registration on the database, while Firebase removes it only
     * from this query.
     */
    private void unregister(Object listener) {
        synchronized (database) {
            database.registrations.removeIf(r -> r.valueListener == listener || r.childListener == listener);
        }
    }

    /** The data this query sees: the node's children in order, bounded and limited, or a leaf value. */
    @SuppressWarnings("unchecked")
    Object view() {
        Object value = database.read(path);
        if (!(value instanceof Map) || (orderByChild == null && limitToLast == 0)) {
            return value;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
        Comparator<Map.Entry<String, Object>> byKey = Map.Entry.comparingByKey();
        children.sort(orderByChild == null ? byKey : Comparator.<Map.Entry<String, Object>, Double>comparing(
                e -> sortValue(e.getValue())).thenComparing(byKey));
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            double sort = sortValue(child.getValue());
            if (startValue != null && compare(sort, child.getKey(), (Double) startValue, startKey) < 0) {
                continue;
            }
            if (endValue != null && compare(sort, child.getKey(), (Double) endValue, endKey) > 0) {
                continue;
            }
            result.put(child.getKey(), child.getValue());
        }
        if (limitToLast > 0) {
            List<String> keys = new ArrayList<>(result.keySet());
            for (String key : keys.subList(0, Math.max(0, keys.size() - limitToLast))) {
                result.remove(key);
            }
        }
        return result;
    }

    /**
     * Children whose ordered value is missing or not a number all sort as negative infinity, then
     * by key; Firebase puts null first, then booleans, numbers, strings and objects, in that
     * order.
     */
    private double sortValue(Object node) {
        Object value = orderByChild != null && node instanceof Map ? ((Map<?, ?>) node).get(orderByChild) : null;
        return value instanceof Number ? ((Number) value).doubleValue() : Double.NEGATIVE_INFINITY;
    }

    private static int compare(double value, String key, double bound, String boundKey) {
        int c = Double.compare(value, bound);
        return c != 0 || boundKey == null ? c : key.compareTo(boundKey);
    }

    /** One listener on this query: told of the whole value, or of children added, changed and removed. */
    class Registration {
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        private Map<String, Object> lastChildren = new LinkedHashMap<>();
        private Object lastValue;
        private boolean told;

        Registration(ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }

        @SuppressWarnings("unchecked")
        void changed() {
            final Object value = view();
            final String key = path.isEmpty() ? null : path.get(path.size() - 1);
            if (valueListener != null) {
                if (told && java.util.Objects.equals(value, lastValue)) {
                    return;
                }
                told = true;
                lastValue = copyOf(value);
                if (once) {
                    unregister(valueListener);
                }
                database.mainHandler.post(() -> valueListener.onDataChange(new DataSnapshot(key, value)));
                return;
            }
            // No onChildMoved or onCancelled is ever posted, even when an ordered child changes
            // place, which the Firebase client reports.
            Map<String, Object> now = value instanceof Map ? new LinkedHashMap<>((Map<String, Object>) value) : new LinkedHashMap<>();
            String previous = null;
            for (Map.Entry<String, Object> child : now.entrySet()) {
                final String prev = previous;
                final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                if (!lastChildren.containsKey(child.getKey())) {
                    database.mainHandler.post(() -> childListener.onChildAdded(snapshot, prev));
                } else if (!child.getValue().equals(lastChildren.get(child.getKey()))) {
                    database.mainHandler.post(() -> childListener.onChildChanged(snapshot, prev));
                }
                previous = child.getKey();
            }
            for (Map.Entry<String, Object> child : lastChildren.entrySet()) {
                if (!now.containsKey(child.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    database.mainHandler.post(() -> childListener.onChildRemoved(snapshot));
                }
            }
            lastChildren = (Map<String, Object>) copyOf(now);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object copyOf(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            copy.put(entry.getKey(), copyOf(entry.getValue()));
        }
        return copy;
    }
}
