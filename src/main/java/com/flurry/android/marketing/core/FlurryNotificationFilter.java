package com.flurry.android.marketing.core;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Takes the push messages whose data payload has a value at its path: the first path element is a
 * data key, each later one a key of the JSON object found so far. With an equal value set, the
 * value found must equal it.
 */
public final class FlurryNotificationFilter<T> {
    /** Handles a message that the filter took. */
    public interface FilterListener<T> {
        void onNotificationReceived(T message);
    }

    final List<String> path;
    final String equalValue;
    final FilterListener<T> listener;

    private FlurryNotificationFilter(List<String> path, String equalValue, FilterListener<T> listener) {
        this.path = path;
        this.equalValue = equalValue;
        this.listener = listener;
    }

    boolean matches(T message) {
        if (listener == null || !(message instanceof RemoteMessage)) {
            return false;
        }
        Map<String, String> data = ((RemoteMessage) message).getData();
        if (path.isEmpty()) {
            return false;
        }
        String value = data.get(path.get(0));
        for (int i = 1; i < path.size() && value != null; i++) {
            try {
                JSONObject object = new JSONObject(value);
                value = object.has(path.get(i)) ? object.getString(path.get(i)) : null;
            } catch (JSONException e) {
                value = null;
            }
        }
        return value != null && (equalValue == null || equalValue.equals(value));
    }

    public static final class Builder<T> {
        private final List<String> path = new ArrayList<>();
        private String equalValue;
        private FilterListener<T> listener;

        public Builder<T> withNextPath(String pathNode) {
            path.add(pathNode);
            return this;
        }

        public Builder<T> withEqual(String equalNode) {
            this.equalValue = equalNode;
            return this;
        }

        public Builder<T> withListener(FilterListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public FlurryNotificationFilter<T> build() {
            return new FlurryNotificationFilter<>(Collections.unmodifiableList(new ArrayList<>(path)), equalValue, listener);
        }
    }
}
