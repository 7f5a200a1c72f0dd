package com.yahoo.uda.yi13n;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The page parameters of one logged event: key-value pairs, in the order added.
 */
public class PageParams {
    /** Longest value that is kept; validate() drops longer ones. */
    public static final int MAX_VALUE_LENGTH = 300;

    public final Map<String, Object> params = new LinkedHashMap<>();

    public PageParams() {
    }

    public PageParams addPair(String key, Object value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    /** Drops pairs whose key is empty or whose value is too long. */
    public void validate() {
        params.entrySet().removeIf(entry -> entry.getKey().isEmpty()
                || String.valueOf(entry.getValue()).length() > MAX_VALUE_LENGTH);
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException ignored) {
            }
        }
        return json;
    }
}
